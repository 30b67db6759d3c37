package app.update;

import android.content.DialogInterface;
import android.webkit.JsResult;

import kotlin.jvm.internal.Ref;

/**
 * Cancels the JS result when the dialog closes without a button press, so the page is not left
 * waiting.
 */
public final class JsDialogDismissListener
implements DialogInterface.OnDismissListener {
    public final Ref.BooleanRef dialogOwner;
    public final JsResult result;

    public JsDialogDismissListener(Ref.BooleanRef booleanRef, JsResult jsResult) {
        this.dialogOwner = booleanRef;
        this.result = jsResult;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (!this.dialogOwner.element) {
            this.result.cancel();
        }
    }
}
