package app.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ir.jalvorix.frame.MainActivity;

/**
 * Sends JS dialogs to the activity's alert and the WebView file chooser to an activity launcher.
 */
public final class AppWebChromeClient
extends WebChromeClient {
    public final MainActivity activity;

    @Override
    public final boolean onJsAlert(WebView webView, String string, String string2, JsResult jsResult) {
        MainActivity.showJsAlert(this.activity, string2, null, jsResult);
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String string, String string2, JsResult jsResult) {
        MainActivity.showJsAlert(this.activity, string2, "\u0644\u063a\u0648", jsResult);
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        // Any earlier pending callback gets null first, so that request ends before a new one
        // replaces it.
        ValueCallback valueCallback2 = mainActivity.fileCallback;
        if (valueCallback2 != null) {
            valueCallback2.onReceiveValue(null);
        }
        mainActivity.fileCallback = valueCallback;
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
