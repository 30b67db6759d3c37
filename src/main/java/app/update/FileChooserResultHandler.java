/*
 * Serves three callbacks for the activity. Mode 0 handles the result of a save-location request,
 * any other mode forwards a file-picker result to the WebView, and invoke turns a fetched manifest
 * into a Release for the updater. The save path takes the bytes parked in pendingSave, clears
 * them, and then either writes them on the executor through FileTransferTask or reports false.
 * Both activity-result paths clear the activity field they consume.
 */
package app.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import ir.jalvorix.frame.MainActivity;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import tasks.DispatchTask;
import util.Sets;

public final class FileChooserResultHandler implements ActivityResultCallback, Function1 {
    public final int mode;
    public final MainActivity activity;

    @Override
    public void onActivityResult(Object t) {
        switch (this.mode) {
            case 0:
                ActivityResult result = (ActivityResult) t;
                Pair saved = this.activity.pendingSave;
                // With no pending save there is nothing to deliver, so a stray or repeated result
                // is ignored.
                if (saved != null) {
                    int requestCode = ((Number) saved.getFirst()).intValue();
                    byte[] data = (byte[]) saved.getSecond();
                    // Cleared before the outcome is known, so the bytes are used at most once.
                    this.activity.pendingSave = null;
                    Uri uri = null;
                    Intent intent = result.getData();
                    if (intent != null) {
                        uri = intent.getData();
                    }
                    // A cancel or a missing URI reports false under the same
                    // request code.
                    if (result.getResultCode() == Activity.RESULT_OK && uri != null) {
                        // The write runs off the UI thread; FileTransferTask reports the outcome
                        // under the same request code.
                        this.activity.executor.execute(new FileTransferTask(this.activity, uri, data, requestCode));
                        return;
                    } else {
                        this.activity.sendResult(requestCode, Boolean.FALSE);
                        return;
                    }
                }
                return;
            default:
                ActivityResult result2 = (ActivityResult) t;
                ValueCallback callback = this.activity.fileCallback;
                if (callback != null) {
                    // parseResult yields null on cancel and the picked URIs otherwise; the
                    // callback is then cleared so the next chooser starts fresh.
                    callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result2.getResultCode(), result2.getData()));
                }
                this.activity.fileCallback = null;
                return;
        }
    }

    public FileChooserResultHandler(MainActivity mainActivity, int n) {
        this.mode = n;
        this.activity = mainActivity;
    }

    @Override
    public Object invoke(Object object) {
        JSONObject manifest = (JSONObject) object;
        UpdateInstaller updater = this.activity.updater;
        if (updater == null) {
            Intrinsics.throwUninitializedPropertyAccessException("updater");
            throw null;
        }
        Release release = null;
        if (manifest != null) {
            Object success;
            try {
                success = Sets.parseRelease(manifest);
            } catch (Throwable t) {
                success = new Result.Failure(t);
            }
            // A failure is flattened to null, so the updater cannot tell a bad manifest from a
            // missing one.
            if (success instanceof Result.Failure) {
                success = null;
            }
            release = (Release) success;
        }
        // The result is posted to the updater's handler rather than handled inline.
        updater.mainHandler.post(new DispatchTask(release, updater, 4));
        return Unit.INSTANCE;
    }
}
