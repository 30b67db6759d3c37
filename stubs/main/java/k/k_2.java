// Stand-in for the AndroidX AppCompat base menu presenter (library internal, not on any served package): only the members the project's code touches.
package k;

public class k_2 {
    public j.m_2 h;
    public j.x_2 j;
}
