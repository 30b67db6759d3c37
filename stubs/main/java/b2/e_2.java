// Stand-in for the AndroidX core API 31 ContentInfo.Builder helpers (library internal, not on any served package): only the members the project's code touches.
package b2;

import android.view.ContentInfo;

public class e_2 {
    public static ContentInfo.Builder e(android.content.ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void j(ContentInfo.Builder b, int flags) {
        b.setFlags(flags);
    }

    public static void k(ContentInfo.Builder b, android.net.Uri uri) {
        b.setLinkUri(uri);
    }

    public static void l(ContentInfo.Builder b, android.os.Bundle extras) {
        b.setExtras(extras);
    }
}
