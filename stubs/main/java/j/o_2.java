// Stand-in for the AndroidX AppCompat menu item implementation (library internal, not on any served package): only the members the project's code touches.
package j;

public class o_2 {
    public boolean o() {
        return false;
    }
}
