/*
 * Keeps the WebView on bundled content: navigations on the asset host stay in the WebView, and any
 * other link goes to the activity's external opener. Requests to the asset host are matched
 * against the loader's route list and served from the app's assets; unmatched ones get an empty
 * 403. Other http or https requests also get 403, and only non-web schemes fall through to the
 * WebView's default handling. A lost renderer recreates the activity.
 */
package app.update;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.webkit.WebViewClientCompat;

import bridge.CompatBridge;

import ir.jalvorix.frame.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import webassets.AssetPathHandler;
import webassets.WebPathHandler;

public final class AssetWebViewClient
extends WebViewClientCompat {
    public final CompatBridge assetLoader;
    public final MainActivity activity;

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri uri = webResourceRequest.getUrl();
        // Returning false lets the WebView load the page itself; returning true means this client
        // took over the navigation.
        if (Intrinsics.areEqual(uri.getHost(), "appassets.androidplatform.net")) {
            return false;
        }
        this.activity.openExternalLink(uri);
        return true;
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        // Recreating rebuilds the WebView; returning true tells the system the app handled the
        // loss.
        this.activity.recreate();
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        Uri uri = webResourceRequest.getUrl();
        boolean isAssetHost = Intrinsics.areEqual(uri.getHost(), "appassets.androidplatform.net");
        // Empty header map used by both 403 responses.
        Map headers = MapsKt.emptyMap();
        WebResourceResponse response = null;
        if (isAssetHost) {
            // The loader's delegate is its route list. Routes are tried in order, and the first
            // matching one answers, even if its asset then fails to open.
            ArrayList routes = (ArrayList) this.assetLoader.delegate;
            int size = routes.size();
            int index = 0;
            while (index < size) {
                WebPathHandler route = (WebPathHandler) routes.get(index);
                index++;
                String prefix = route.path;
                AssetPathHandler handler;
                // only https requests on the route's authority and path prefix are served
                if (uri.getScheme().equals("http")
                        || !uri.getScheme().equals("http") && !uri.getScheme().equals("https")
                        || !uri.getAuthority().equals(route.authority) || !uri.getPath().startsWith(prefix)) {
                    handler = null;
                } else {
                    handler = route.handler;
                }
                if (handler == null) {
                    continue;
                }
                // Removes the first match of the route prefix; replaceFirst treats the prefix as a
                // regular expression.
                String path = uri.getPath().replaceFirst(prefix, "");
                try {
                    CompatBridge loader = handler.assetBridge;
                    String assetPath;
                    // AssetManager paths are relative, so one leading slash is dropped, while a
                    // bare "/" is kept. E.g. prefix /assets leaves /css/a.css, which is opened as
                    // css/a.css.
                    if (path.length() > 1 && path.charAt(0) == '/') {
                        assetPath = path.substring(1);
                    } else {
                        assetPath = path;
                    }
                    InputStream stream = ((MainActivity) loader.delegate).getAssets().open(assetPath, AssetManager.ACCESS_STREAMING);
                    // Files ending in .svgz are gzip-compressed, so they are inflated before the
                    // WebView reads them; the MIME type is taken from the path.
                    InputStream content = assetPath.endsWith(".svgz") ? new GZIPInputStream(stream) : stream;
                    String mimeType = CompatBridge.getMimeType(path);
                    response = new WebResourceResponse(mimeType, null, content);
                } catch (IOException e) {
                    // A failed open still ends the route loop, with an empty response; later
                    // routes and the 403 are not tried.
                    Log.e("WebViewAssetLoader", "Error opening asset path: " + path, e);
                    response = new WebResourceResponse(null, null, null);
                }
                break;
            }
            if (response == null) {
                // No route matched, so the request is refused with an empty 403 body.
                response = new WebResourceResponse("text/plain", "utf-8", 403, "Blocked", headers, new ByteArrayInputStream(new byte[0]));
            }
            return response;
        }
        // Non-web schemes return null so the WebView handles them itself; web requests to any
        // other host are refused.
        if (!Intrinsics.areEqual(uri.getScheme(), "http") && !Intrinsics.areEqual(uri.getScheme(), "https")) {
            return null;
        }
        return new WebResourceResponse("text/plain", "utf-8", 403, "Blocked", headers, new ByteArrayInputStream(new byte[0]));
    }

    public AssetWebViewClient(CompatBridge assetLoader, MainActivity activity) {
        super();
        this.assetLoader = assetLoader;
        this.activity = activity;
    }
}
