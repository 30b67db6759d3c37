package ir.jalvorix.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.update.InstallResultTask;

public final class InstallResultReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, Intent intent) {
		// A missing status counts as 1, the installer's failure code.
		int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
		// the installer asks the user to confirm
		if (status == -1) {
			Intent confirmIntent;
			if (Build.VERSION.SDK_INT >= 33) {
				confirmIntent = intent.getParcelableExtra("android.intent.extra.INTENT", Intent.class);
			} else {
				confirmIntent = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
			}

			// Without a confirmation intent the result is reported as status 1, failure.
			if (confirmIntent != null) {
				// 268435456 is FLAG_ACTIVITY_NEW_TASK, required to start an activity from a
				// receiver context.
				Intent launchIntent = confirmIntent.addFlags(268435456);
				context.startActivity(launchIntent);
				return;
			}

			(new Handler(Looper.getMainLooper())).post(new InstallResultTask(1));
			return;
		}

		(new Handler(Looper.getMainLooper())).post(new InstallResultTask(status));
	}
}
