// Stand-in for an AndroidX fragment cancellation target (library internal, not on any served package): only the members the project's code touches.
package androidx.fragment.app;

public class v0_2 {
    public void a() {
    }
}
