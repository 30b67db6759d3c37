package app.update;

/**
 * Where the app was installed from, in the order getStoreName expects. id is the installer's
 * package name (null for a direct install).
 */
public enum InstallStore {
    GOOGLE_PLAY("com.android.vending", "market://details?id=", "https://play.google.com/store/apps/details?id=", "play"),
    CAFE_BAZAAR("com.farsitel.bazaar", "bazaar://details?id=", "https://cafebazaar.ir/app/", "bazaar"),
    MYKET("ir.mservices.market", "myket://details?id=", "https://myket.ir/app/", "myket"),
    DIRECT(null, null, null, "direct");

    public final String id;
    public final String marketScheme;
    public final String listingUrl;
    public final String channel;

    InstallStore(String id, String marketScheme, String listingUrl, String channel) {
        this.id = id;
        this.marketScheme = marketScheme;
        this.listingUrl = listingUrl;
        this.channel = channel;
    }
}
