package util;

import android.os.Build;
import android.view.View;
import android.view.Window;

import app.update.Release;

import bridge.FeatureFlags;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Small helpers of the activity and the updater. */
public final class Sets {
    private Sets() {
    }

    /** With fits false the content is laid out edge to edge, under the system bars. */
    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(fits);
            return;
        }
        window.getDecorView().setSystemUiVisibility(fits ? 0
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /** Whether the WebView provider offers the named feature of FeatureFlags. */
    public static boolean isFeatureSupported(String feature) {
        return FeatureFlags.valueOf(feature).isSupported();
    }

    /**
     * Reads a release from the update manifest. The url is resolved against Release.baseUri and
     * must be https on an allowed host; sha256 is 64 lowercase hex digits and size positive.
     * Anything else throws.
     */
    public static Release parseRelease(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("changes");
        List<String> changes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            changes.add(array.getString(i));
        }
        URI url = Release.baseUri.resolve(json.getString("url"));
        String sha256 = json.getString("sha256");
        long size = json.getLong("size");
        if (!"https".equals(url.getScheme()) || !Release.allowedHosts.contains(url.getHost())) {
            throw new IllegalArgumentException("url");
        }
        if (!sha256.matches("[0-9a-f]{64}") || size <= 0) {
            throw new IllegalArgumentException("sha256 or size");
        }
        return new Release(json.getLong("versionCode"), json.getString("versionName"),
                json.getLong("minSupportedVersionCode"), changes, url.toString(), sha256, size);
    }

    /** ASCII digits become Persian digits (U+06F0 to U+06F9); other characters stay. */
    public static String localizeDigits(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            builder.append(ch >= '0' && ch <= '9' ? (char) (ch + 1728) : ch);
        }
        return builder.toString();
    }
}
