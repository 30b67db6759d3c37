package app.update;

import android.content.DialogInterface;

/**
 * Mode 0 is the offer's primary button and mode 1 the retry after a failure; both start the
 * update.
 */
public final class UpdateDialogClickListener
implements DialogInterface.OnClickListener {
    public final UpdateInstaller installer;
    public final Release update;
    public final int mode;

    public UpdateDialogClickListener(UpdateInstaller installer, Release update, int mode) {
        this.installer = installer;
        this.update = update;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.installer.startUpdate(this.update);
    }
}
