// Stand-in for the AndroidX core ContentInfoCompat (library internal, not on any served package): only the members the project's code touches.
package j0;

public class f_2 {
    public final bridge.CompatBridge compat;

    public f_2(bridge.CompatBridge compat) {
        this.compat = compat;
    }
}
