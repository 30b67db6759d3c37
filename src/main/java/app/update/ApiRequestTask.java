/*
 * Runs one API call off the UI thread and hands its outcome back to the activity on the UI thread,
 * tagged with the caller's request code. Any throwable, including an unset client, becomes a
 * Result.Failure, so ApiResultTask receives either the send result or a failure.
 */
package app.update;

import ir.jalvorix.frame.MainActivity;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

public final class ApiRequestTask
implements Runnable {
    public final MainActivity activity;
    public final String path;
    public final String method;
    public final String body;
    public final int requestCode;

    public ApiRequestTask(MainActivity activity, String path, String method, String body, int requestCode) {
        this.activity = activity;
        this.path = path;
        this.method = method;
        this.body = body;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        Object object;
        try {
            ApiClient api = this.activity.api;
            // The activity's client is assigned after construction; if it is still unset, this
            // throws and the catch below turns it into a failure.
            if (api == null) {
                Intrinsics.throwUninitializedPropertyAccessException("api");
                throw null;
            }
            // A null path or method throws here and is reported as a failure instead of escaping
            // the worker.
            Intrinsics.checkNotNull(this.path);
            Intrinsics.checkNotNull(this.method);
            object = api.send(this.path, this.method, this.body);
        } catch (Throwable e) {
            object = new Result.Failure(e);
        }
        // This is posted whether the call succeeded or failed, so each run produces exactly one
        // reply.
        this.activity.runOnUiThread(new ApiResultTask(object, this.activity, this.requestCode));
    }
}
