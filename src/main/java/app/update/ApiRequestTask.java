package app.update;

import ir.jalvorix.frame.MainActivity;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs an API call off the UI thread. Its outcome, a value or a Result.Failure, goes back to the
 * UI thread with the request code.
 */
public final class ApiRequestTask
implements Runnable {
    public final MainActivity activity;
    public final String apiKey;
    public final String deviceId;
    public final String payload;
    public final int requestCode;

    public ApiRequestTask(MainActivity mainActivity, String string, String string2, String string3, int n) {
        this.activity = mainActivity;
        this.apiKey = string;
        this.deviceId = string2;
        this.payload = string3;
        this.requestCode = n;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        String apiKey = this.apiKey;
        String deviceId = this.deviceId;
        String payload = this.payload;
        Object object;
        try {
            ApiClient api = mainActivity.nativeBridge;
            if (api == null) {
                Intrinsics.throwUninitializedPropertyAccessException("api");
                throw null;
            }
            // A null key or device id throws here and is reported as a failure instead of escaping
            // the worker.
            Intrinsics.checkNotNull(apiKey);
            Intrinsics.checkNotNull(deviceId);
            object = api.send(apiKey, deviceId, payload);
        } catch (Throwable e) {
            object = new Result.Failure(e);
        }
        mainActivity.runOnUiThread(new ApiResultTask(object, mainActivity, this.requestCode));
    }
}
