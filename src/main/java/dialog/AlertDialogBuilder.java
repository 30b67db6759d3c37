/*
 * Turns the collected DialogParams into a platform AlertDialog and returns it already shown.
 * Title, message, view, cancelable and dismiss listener are copied as they are.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import base.DialogBuilder;
import base.DialogParams;

/** Builds the dialog as a platform AlertDialog. */
public final class AlertDialogBuilder extends DialogBuilder {
    public AlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public Dialog show() {
        DialogParams params = this.params;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setView(params.view)
                .setCancelable(params.cancelable)
                .setOnDismissListener(params.dismissListener);
        // A listener without text adds no button, so a null positiveText leaves no positive button
        // even when positiveListener is set.
        if (params.positiveText != null) {
            builder.setPositiveButton(params.positiveText, params.positiveListener);
        }
        if (params.negativeText != null) {
            builder.setNegativeButton(params.negativeText, params.negativeListener);
        }
        // builder.show() creates the dialog and shows it, so the caller gets a dialog that is
        // already on screen.
        return builder.show();
    }
}
