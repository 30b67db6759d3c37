package webassets;

import java.util.WeakHashMap;

/** The WebView providers already made, per WebView, where the provider allows caching them. */
public final class ProviderCache {
    public static boolean enabled = true;
    public static final WeakHashMap providers = new WeakHashMap();

    private ProviderCache() {
    }
}
