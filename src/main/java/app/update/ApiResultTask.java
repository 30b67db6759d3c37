package app.update;

import ir.jalvorix.frame.MainActivity;

import kotlin.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers an API call's outcome on the UI thread: a failure as an error with its message, a
 * response as {status, body}, both under the request's id.
 */
public final class ApiResultTask
implements Runnable {
    public final Object outcome;
    public final MainActivity activity;
    public final int requestId;

    public ApiResultTask(Object outcome, MainActivity activity, int requestId) {
        this.outcome = outcome;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        if (this.outcome instanceof Result.Failure) {
            this.activity.sendError(((Result.Failure) this.outcome).exception.getMessage(), this.requestId);
            return;
        }
        ApiResponse response = (ApiResponse) this.outcome;
        try {
            this.activity.sendResult(this.requestId, new JSONObject().put("status", response.status).put("body", response.body));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
