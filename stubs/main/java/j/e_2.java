// Stand-in for the AndroidX AppCompat cascading menu delayed item task (library internal, not on any served package): only the members the project's code touches.
package j;

public class e_2 implements Runnable {
    public final bridge.CompatBridge owner;
    public final j.f_2 next;
    public final j.o_2 item;
    public final j.m_2 menu;

    public e_2(bridge.CompatBridge owner, j.f_2 next, j.o_2 item, j.m_2 menu) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
    }
}
