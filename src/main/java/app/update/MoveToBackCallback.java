/*
 * Receives a script result from the WebView and sends the app's task to the background unless the
 * result equals the string true.
 */
package app.update;

import android.webkit.ValueCallback;

import ir.jalvorix.frame.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MoveToBackCallback
implements ValueCallback {
    public final MainActivity activity;

    public MoveToBackCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onReceiveValue(Object object) {
        // Any other value, including null or a quoted string, moves the task to the background.
        if (!Intrinsics.areEqual(object, "true")) {
            this.activity.moveTaskToBack(true);
        }
    }
}
