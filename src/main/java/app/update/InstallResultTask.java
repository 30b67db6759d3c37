/*
 * Runs with a package installer status and, for any status other than success, shows a failure for
 * the pending update of the installer that is still reachable; for success it does nothing.
 */
package app.update;

import android.content.pm.PackageInstaller;

/**
 * Reports a package installer status other than success through the live installer.
 */
public final class InstallResultTask
implements Runnable {
    public final int status;

    public InstallResultTask(int status) {
        this.status = status;
    }

    @Override
    public final void run() {
        // The installer may be unset, or its get() may return null; either case shows no failure.
        UpdateInstaller installer = UpdateInstaller.currentInstance == null ? null : UpdateInstaller.currentInstance.get();
        if (this.status != PackageInstaller.STATUS_SUCCESS && installer != null && installer.pendingUpdate != null) {
            installer.showFailure(installer.pendingUpdate, "\u0646\u0635\u0628 \u0646\u0633\u062e\u0647\u0654 \u062c\u062f\u06cc\u062f \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f.");
        }
    }
}
