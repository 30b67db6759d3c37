// Stand-in for the AndroidX AppCompat cascading menu info (library internal, not on any served package): only the members the project's code touches.
package j;

public class f_2 {
    public j.m_2 b;
}
