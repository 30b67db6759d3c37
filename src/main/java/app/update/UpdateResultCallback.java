/*
 * Receives the release that the update check returns for the page's checkUpdate request. It
 * replies under that request's id with the availability JSON, and then offers a newer release in
 * the update dialog.
 */
package app.update;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the page's checkUpdate with whether a newer release exists (its versionName and whether
 * it is required), then offers that release.
 */
public final class UpdateResultCallback
implements Function1 {
    public final UpdateRequest request;
    public final UpdateInstaller installer;

    public UpdateResultCallback(UpdateRequest request, UpdateInstaller installer) {
        this.request = request;
        this.installer = installer;
    }

    @Override
    public Object invoke(Object object) {
        Release release = (Release) object;
        // A release counts only when its versionCode is above this version, 5. A versionCode of 5
        // gives false and 6 gives true. A null release from a failed check gives false.
        boolean available = release != null && release.versionCode > 5L;
        try {
            JSONObject result = new JSONObject().put("available", available);
            if (available) {
                result.put("versionName", release.versionName).put("required", release.requiresUpdate());
            }
            this.request.activity.sendResult(this.request.requestId, result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The reply goes out before the dialog, so the page already has its answer if showing the
        // offer throws.
        if (available) {
            this.installer.showUpdateDialog(release);
        }
        return Unit.INSTANCE;
    }
}
