// Stand-in for the AndroidX AppCompat menu presenter callback interface (library internal, not on any served package): only the members the project's code touches.
package j;

public interface x_2 {
    void onMenuModeChange(j.m_2 menu, boolean allMenusAreClosing);

    boolean onSubMenuSelected(j.m_2 menu);
}
