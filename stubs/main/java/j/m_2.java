// Stand-in for the AndroidX AppCompat menu builder (library internal, not on any served package): only the members the project's code touches.
package j;

public class m_2 {
    public j.m_2 k() {
        return this;
    }

    public void c(boolean flag) {
    }
}
