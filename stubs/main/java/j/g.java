// Stand-in for the AndroidX AppCompat cascading menu popup (library internal, not on any served package): only the members the project's code touches.
package j;

public class g {
    public final android.os.Handler k_3 = new android.os.Handler(android.os.Looper.getMainLooper());
    public final java.util.ArrayList m = new java.util.ArrayList();
}
