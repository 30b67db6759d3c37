// Stand-in for an AndroidX AppCompat cancel listener interface (library internal, not on any served package): only the members the project's code touches.
package k;

public interface f2_2 {
    void onCancel();
}
