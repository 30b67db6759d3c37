package app.update;

import ir.jalvorix.frame.MainActivity;

/** The page's checkUpdate request: the id to reply under and the activity that replies. */
public final class UpdateRequest {
    public final int requestId;
    public final MainActivity activity;

    public UpdateRequest(int requestId, MainActivity activity) {
        this.requestId = requestId;
        this.activity = activity;
    }
}
