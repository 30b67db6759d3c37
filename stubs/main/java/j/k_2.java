// Stand-in for the AndroidX AppCompat menu builder callback interface (library internal, not on any served package): only the members the project's code touches.
package j;

public interface k_2 {
    void dismissMenu(j.m_2 menu);

    boolean hasActiveMenuItem(j.m_2 menu, android.view.MenuItem menuItem);
}
