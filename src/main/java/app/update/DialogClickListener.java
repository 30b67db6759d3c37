/*
 * A single click-listener class serves several dialogs and dispatches on a mode set at
 * construction. The type the target must have depends on the mode: UpdateInstaller for modes 0 to
 * 2 and an Activity otherwise.
 */
package app.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Mode 0 opens unknown-sources settings for this package. 1 clears the pending file and 2 asks the
 * running download to stop. Any other mode finishes the activity.
 */
public final class DialogClickListener
implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * If the target does not match the mode, the cast fails with ClassCastException at click time,
     * not at construction.
     */
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.mode) {
            case 0: {
                UpdateInstaller updateInstaller = (UpdateInstaller)this.target;
                // The package: URI opens the settings page for this app rather than the full list.
                updateInstaller.activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + updateInstaller.activity.getPackageName())));
                return;
            }
            case 1: {
                ((UpdateInstaller)this.target).pendingFile = null;
                return;
            }
            case 2: {
                ((UpdateInstaller)this.target).cancelRequested.set(true);
                return;
            }
        }
        ((Activity) this.target).finish();
    }

    public DialogClickListener(int n, Object object) {
        this.mode = n;
        this.target = object;
    }
}
