/*
 * Turns system connectivity callbacks into online and offline JSON events, which DispatchTask
 * delivers on the UI thread. These callbacks can arrive off the UI thread, so each event goes
 * through runOnUiThread.
 */
package app.update;

import android.net.ConnectivityManager;
import android.net.Network;

import ir.jalvorix.frame.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.DispatchTask;

public final class NetworkStateCallback
extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    @Override
    public final void onAvailable(Network network) {
        try {
            // put throws JSONException only for a null key or an invalid value, which fixed
            // strings cannot produce, so the rethrow is not expected to run.
            JSONObject message = new JSONObject().put("event", "online");
            this.activity.runOnUiThread(new DispatchTask(this.activity, message, 3));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void onLost(Network network) {
        try {
            JSONObject message = new JSONObject().put("event", "offline");
            this.activity.runOnUiThread(new DispatchTask(this.activity, message, 3));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public NetworkStateCallback(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
