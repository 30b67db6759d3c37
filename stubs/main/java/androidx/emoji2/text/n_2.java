// Stand-in for the AndroidX emoji2 background metadata loading task (library internal, not on any served package): only the members the project's code touches.
package androidx.emoji2.text;

public class n_2 implements Runnable {
    public final bridge.CompatBridge loader;
    public final c3.b_2 callback;
    public final java.util.concurrent.ThreadPoolExecutor executor;
    public final int mode;

    public n_2(bridge.CompatBridge loader, c3.b_2 callback, java.util.concurrent.ThreadPoolExecutor executor, int mode) {
        this.loader = loader;
        this.callback = callback;
        this.executor = executor;
        this.mode = mode;
    }

    @Override
    public void run() {
        executor.shutdown();
    }
}
