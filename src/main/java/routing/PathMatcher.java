package routing;

import webassets.AssetPathHandler;

/** A path prefix and the handler that serves it. */
public final class PathMatcher {
    public final String path;
    public final AssetPathHandler handler;

    public PathMatcher(String path, AssetPathHandler handler) {
        this.path = path;
        this.handler = handler;
    }
}
