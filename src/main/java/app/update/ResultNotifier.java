/*
 * Runs on the UI thread to report a file save back to the activity. On success it sends TRUE under
 * the request code; on failure it sends a fixed message string under the same code.
 */
package app.update;

import ir.jalvorix.frame.MainActivity;

public final class ResultNotifier
implements Runnable {
    public final boolean success;
    public final MainActivity activity;
    public final int requestCode;

    public ResultNotifier(boolean success, MainActivity activity, int requestCode) {
        this.success = success;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        // Exactly one of sendResult or sendError is called per run, so the caller gets one reply
        // per request.
        if (this.success) {
            this.activity.sendResult(this.requestCode, Boolean.TRUE);
        } else {
            this.activity.sendError("\u0630\u062e\u06cc\u0631\u0647\u0654 \u0641\u0627\u06cc\u0644 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f.", this.requestCode);
        }
    }
}
