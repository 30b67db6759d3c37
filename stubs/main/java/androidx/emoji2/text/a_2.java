// Stand-in for the AndroidX emoji2 named thread factory (library internal, not on any served package): only the members the project's code touches.
package androidx.emoji2.text;

public class a_2 implements java.util.concurrent.ThreadFactory {
    public final String name;

    public a_2(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
