package webassets;

/** Serves one path prefix of the asset host through its handler. */
public final class WebPathHandler {
    public final String path;
    public final String authority = "appassets.androidplatform.net";
    public final AssetPathHandler handler;

    public WebPathHandler(String path, AssetPathHandler handler) {
        this.path = path;
        this.handler = handler;
    }
}
