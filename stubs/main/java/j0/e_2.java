// Stand-in for the AndroidX core ContentInfoCompat compat interface (library internal, not on any served package): only the members the project's code touches.
package j0;

public interface e_2 {
    android.content.ClipData getClip2();

    int getFlags2();

    int getSource2();

    android.view.ContentInfo unwrapContentInfo();
}
