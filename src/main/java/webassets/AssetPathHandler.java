package webassets;

import bridge.CompatBridge;

import ir.jalvorix.frame.MainActivity;

/** Opens the app's bundled assets; the bridge's delegate is the activity. */
public final class AssetPathHandler {
    public final CompatBridge assetBridge;

    public AssetPathHandler(MainActivity activity) {
        // kind 12: the asset opener
        this.assetBridge = new CompatBridge(12, activity);
    }
}
