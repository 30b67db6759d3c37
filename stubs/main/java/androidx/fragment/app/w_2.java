// Stand-in for the AndroidX fragment manager (library internal, not on any served package): only the members the project's code touches.
package androidx.fragment.app;

public class w_2 {
    public androidx.fragment.app.w_2 o;
    public androidx.fragment.app.w_2 L;
    public final java.util.concurrent.CopyOnWriteArrayList<androidx.fragment.app.d0_2> c = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void L() {
    }
}
