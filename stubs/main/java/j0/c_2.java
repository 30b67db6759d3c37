// Stand-in for the AndroidX core ContentInfoCompat builder interface (library internal, not on any served package): only the members the project's code touches.
package j0;

public interface c_2 {
    j0.f_2 build();

    void setLinkUri(android.net.Uri uri);

    void setExtras(android.os.Bundle bundle);

    void setFlags(int flags);

    void setSourceCompat(int value);

    void setLinkFlags(int value);
}
