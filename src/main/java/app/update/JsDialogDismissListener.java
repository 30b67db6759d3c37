/*
 * Cancels a page's JavaScript dialog result when the dialog closes without a button having
 * answered it, so the page is not left waiting.
 */
package app.update;

import android.content.DialogInterface;
import android.webkit.JsResult;

import kotlin.jvm.internal.Ref;

public final class JsDialogDismissListener
implements DialogInterface.OnDismissListener {
    public final Ref.BooleanRef handled;
    public final JsResult result;

    public JsDialogDismissListener(Ref.BooleanRef handled, JsResult result) {
        this.handled = handled;
        this.result = result;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Skipped once a button has run, because a JsResult should be answered only once.
        if (!this.handled.element) {
            this.result.cancel();
        }
    }
}
