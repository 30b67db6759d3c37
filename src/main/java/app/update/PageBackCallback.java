package app.update;

import androidx.activity.OnBackPressedCallback;

import ir.jalvorix.frame.MainActivity;

/**
 * Asks the page whether it handled a back press (its frameBack() returns true when it did);
 * without a WebView, or when the page did not handle it, the task moves to the back.
 */
public final class PageBackCallback
extends OnBackPressedCallback {
    public final MainActivity activity;

    public PageBackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        if (this.activity.webView == null) {
            this.activity.moveTaskToBack(true);
            return;
        }
        this.activity.webView.evaluateJavascript("frameBack()", new MoveToBackCallback(this.activity));
    }
}
