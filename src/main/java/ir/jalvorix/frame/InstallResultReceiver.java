/*
 * Receives package installer status broadcasts and hands each outcome to an InstallResultTask
 * posted on the main thread. When the installer needs the user to confirm, it starts the supplied
 * confirmation activity and reports nothing yet. If the confirmation intent is missing, it reports
 * a failure.
 */
package ir.jalvorix.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.update.InstallResultTask;

public final class InstallResultReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, Intent intent) {
		// A broadcast without a status extra counts as a failure.
		int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
		// the installer asks the user to confirm
		if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
			Intent confirmIntent;
			// API 33 added the typed getParcelableExtra; older releases need the untyped call and
			// a cast.
			if (Build.VERSION.SDK_INT >= 33) {
				confirmIntent = intent.getParcelableExtra("android.intent.extra.INTENT", Intent.class);
			} else {
				confirmIntent = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
			}

			if (confirmIntent != null) {
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
				// receiver context.
				context.startActivity(confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return;
			}

			(new Handler(Looper.getMainLooper())).post(new InstallResultTask(PackageInstaller.STATUS_FAILURE));
			return;
		}

		(new Handler(Looper.getMainLooper())).post(new InstallResultTask(status));
	}
}
