/*
 * Routes the WebView's JavaScript alert and confirm dialogs to the activity's native dialog, and
 * its file-input requests to an activity result launcher. The pending file callback is stored on
 * the activity, where the launcher's result handler later delivers and clears it.
 */
package app.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ir.jalvorix.frame.MainActivity;

public final class AppWebChromeClient
extends WebChromeClient {
    public final MainActivity activity;

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        // Returning true tells the WebView that this client handles the page dialog, so the
        // activity's dialog must complete the JsResult.
        MainActivity.showJsAlert(this.activity, message, null, result);
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        // Takes the same path as alerts, with an extra label string passed for the confirm case.
        MainActivity.showJsAlert(this.activity, message, "\u0644\u063a\u0648", result);
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback callback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Only one chooser can be pending, so an earlier callback is answered with null before
        // being replaced, and that request completes with no files.
        if (this.activity.fileCallback != null) {
            this.activity.fileCallback.onReceiveValue(null);
        }
        this.activity.fileCallback = callback;
        try {
            Intent intent = fileChooserParams.createIntent();
            this.activity.fileChooserLauncher.launch(intent);
            return true;
        }
        catch (ActivityNotFoundException e) {
            this.activity.fileCallback = null;
            return false;
        }
    }

    public AppWebChromeClient(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }
}
