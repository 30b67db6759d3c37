// Stand-in for the AndroidX AppCompat ActionMenuView (library internal, not on any served package): only the members the project's code touches.
package androidx.appcompat.widget;

public class ActionMenuView {
    public k.v2_2 z;
    public k.n_2 E;
}
