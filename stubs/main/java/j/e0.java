// Stand-in for the AndroidX AppCompat sub-menu builder (library internal, not on any served package): only the members the project's code touches.
package j;

public class e0 extends j.m_2 {
    public j.m_2 z;
    public Object A;
}
