// Stand-in for the AndroidX AppCompat toolbar menu callback (library internal, not on any served package): only the members the project's code touches.
package k;

public class v2_2 implements k.n_2 {
    public androidx.fragment.app.w_2 f;

    public void j(j.m_2 menu) {
    }
}
