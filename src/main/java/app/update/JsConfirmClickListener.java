package app.update;

import android.content.DialogInterface;
import android.webkit.JsResult;

import kotlin.jvm.internal.Ref;

/**
 * Mode 0 confirms and any other mode cancels. Both set the shared flag first so the dismiss
 * listener does not cancel the result again.
 */
public final class JsConfirmClickListener
implements DialogInterface.OnClickListener {
    public final int mode;
    public final Ref.BooleanRef dialogOwner;
    public final JsResult result;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.mode) {
            case 0: {
                this.dialogOwner.element = true;
                this.result.confirm();
                return;
            }
        }
        this.dialogOwner.element = true;
        this.result.cancel();
    }

    public JsConfirmClickListener(Ref.BooleanRef booleanRef, JsResult jsResult, int n) {
        this.mode = n;
        this.dialogOwner = booleanRef;
        this.result = jsResult;
    }
}
