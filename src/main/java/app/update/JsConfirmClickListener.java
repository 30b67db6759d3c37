/*
 * Button listener for a page's JavaScript dialog. Mode 0 confirms the JsResult and any other mode
 * cancels it; both set the shared flag so a dismiss path can see the result was already answered.
 */
package app.update;

import android.content.DialogInterface;
import android.webkit.JsResult;

import kotlin.jvm.internal.Ref;

public final class JsConfirmClickListener
implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * A mutable box that other listeners can share, so they can see that a button already
     * answered.
     */
    public final Ref.BooleanRef handled;
    public final JsResult result;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.mode) {
            case 0: {
                this.handled.element = true;
                this.result.confirm();
                return;
            }
        }
        this.handled.element = true;
        this.result.cancel();
    }

    public JsConfirmClickListener(Ref.BooleanRef handled, JsResult result, int mode) {
        this.mode = mode;
        this.handled = handled;
        this.result = result;
    }
}
