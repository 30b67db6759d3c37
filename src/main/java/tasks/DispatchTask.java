package tasks;

import app.update.ApiResponse;
import app.update.Release;
import app.update.UpdateInstaller;

import ir.jalvorix.frame.MainActivity;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

import util.Sets;

/**
 * Mode 3 posts a JSON message to the page through the activity's reply proxy (dropped while the
 * page has not spoken yet). Mode 4 offers, as required, the update that a 426 reply named. Mode 5
 * runs the update check off the UI thread and hands the release, or null, to the callback on the
 * main thread.
 */
public final class DispatchTask
implements Runnable {
    public final Object target;
    public final Object value;
    public final int mode;

    public DispatchTask(Object target, Object value, int mode) {
        this.target = target;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 3: {
                MainActivity activity = (MainActivity) this.target;
                if (activity.replyProxy != null) {
                    activity.replyProxy.postMessage(this.value.toString());
                }
                return;
            }
            case 4: {
                Release release = (Release) this.target;
                if (release != null) {
                    // This version (5) is refused, so the offer is required.
                    ((UpdateInstaller) this.value).showUpdateDialog(
                            Release.withMinSupportedVersionCode(release, Math.max(release.minSupportedVersionCode, 6L)));
                }
                return;
            }
        }
        UpdateInstaller updater = (UpdateInstaller) this.target;
        Function1 callback = (Function1) this.value;
        Release release = null;
        try {
            ApiResponse response = updater.activity.api.send("update", "GET", null);
            if (response.status == 200) {
                release = Sets.parseRelease(new JSONObject(response.body).getJSONObject("update"));
            }
        } catch (Exception e) {
            // no reachable or valid release: the callback gets null
        }
        Release result = release;
        updater.mainHandler.post(() -> callback.invoke(result));
    }
}
