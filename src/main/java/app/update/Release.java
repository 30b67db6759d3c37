/*
 * Immutable description of an app update: version, minimum supported version, change list,
 * download URL, checksum and size. A static initializer splits a fixed comma list into the set
 * allowedHosts and sets baseUri; an error there fails class loading. requiresUpdate checks the
 * minimum supported version against a fixed number, and withMinSupportedVersionCode copies a
 * release with only that field changed.
 */
package app.update;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class Release {
    public static final Set<String> allowedHosts;
    public static final URI baseUri;
    public final long versionCode;
    public final String versionName;
    public final long minSupportedVersionCode;
    public final List changes;
    public final String url;
    public final String sha256;
    public final long size;

    static {
        try {
            // Splits on commas by hand; unlike String.split, empty segments, including trailing
            // ones, are kept as empty strings. Three entries give a three-element list.
            String hosts = "app.photobox.example,photobox.example,web.pictureshop.example";
            String separator = String.valueOf(',');
            int start = 0;
            int index = hosts.indexOf(separator, 0);
            List list;
            // With no separator at all, the result is a one-element list holding the whole string.
            if (index != -1) {
                ArrayList parts = new ArrayList<>(10);
                list = parts;
                do {
                    parts.add(hosts.subSequence(start, index).toString());
                    // The next segment starts just past the separator, so a comma at index i makes
                    // start i+1.
                    start = separator.length() + index;
                    index = hosts.indexOf(separator, start);
                } while (index != -1);
                parts.add(hosts.subSequence(start, hosts.length()).toString());
            } else {
                list = CollectionsKt.listOf(hosts);
            }
            // Converting to a set collapses duplicate hosts into one.
            allowedHosts = CollectionsKt.toSet(list);
            baseUri = new URI("https://app.photobox.example");
        } catch (Throwable e) {
            // URISyntaxException is a checked exception; rethrowing it here makes class
            // initialization fail.
            throw sneakyThrow(e);
        }
    }

    /**
     * Every other field is passed by reference, so the list and strings are shared with the
     * original.
     */
    public static final Release withMinSupportedVersionCode(Release release, long l) {
        return new Release(release.versionCode, release.versionName, l, release.changes, release.url, release.sha256, release.size);
    }

    /**
     * Parameter order: versionCode, versionName, minSupportedVersionCode, changes, url, sha256,
     * size.
     */
    public Release(long l, String string, long l2, List list, String string3, String string4, long l3) {
        this.versionCode = l;
        this.versionName = string;
        this.minSupportedVersionCode = l2;
        this.changes = list;
        this.url = string3;
        this.sha256 = string4;
        this.size = l3;
    }

    public final boolean requiresUpdate() {
        // True only when the minimum exceeds 5; e.g. 6 gives true and 5 gives false.
        return 5L < this.minSupportedVersionCode;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Release)) {
            return false;
        }
        Release release = (Release)object;
        // Compares all seven fields; the changes lists are compared element by element.
        if (this.versionCode != release.versionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.versionName, release.versionName)) {
            return false;
        }
        if (this.minSupportedVersionCode != release.minSupportedVersionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.changes, release.changes)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, release.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sha256, release.sha256)) {
            return false;
        }
        if (this.size != release.size) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(this.versionCode);
        // hashCode expects every object field to be non-null, while equals accepts nulls.
        result = result * 31 + this.versionName.hashCode();
        result = result * 31 + Long.hashCode(this.minSupportedVersionCode);
        result = result * 31 + this.changes.hashCode();
        result = result * 31 + this.url.hashCode();
        result = result * 31 + this.sha256.hashCode();
        return result * 31 + Long.hashCode(this.size);
    }

    @Override
    public final String toString() {
        return "Release(versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", minSupportedVersionCode=" + this.minSupportedVersionCode + ", changes=" + this.changes + ", url=" + this.url + ", sha256=" + this.sha256 + ", size=" + this.size + ")";
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
