// Stand-in for the AndroidX AppCompat menu item hover listener interface (library internal, not on any served package): only the members the project's code touches.
package k;

public interface y0_2 {
    void cancelMenuCallbacks(j.m_2 menu, android.view.MenuItem menuItem);

    void scheduleMenuItem(j.m_2 menu, j.o_2 item);
}
