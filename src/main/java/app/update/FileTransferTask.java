/*
 * A Runnable with two jobs, chosen by constructor. One writes bytes to a content URI and posts
 * success or failure to the UI thread through ResultNotifier. The other updates a progress
 * indicator and a label with the percentage and the release's total size. The two modes store
 * different types in the same fields, so each mode casts them back, and in mode 1 requestCode
 * holds the percentage.
 */
package app.update;

import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import ir.jalvorix.frame.MainActivity;

import java.io.OutputStream;
import java.util.Locale;

import kotlin.Result;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import progress.ProgressTarget;
import util.Sets;

public final class FileTransferTask
implements Runnable {
    public final int mode;
    public final Object source;
    public final Object data;
    public final KeyEvent.Callback target;
    public final int requestCode;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity)this.target;
                Uri uri = (Uri)this.source;
                byte[] bytes = (byte[])this.data;
                boolean bl = true;
                Object object;
                try {
                    // If the resolver returns a null stream, the null check fails and it is
                    // reported like any write error.
                    OutputStream stream = mainActivity.getContentResolver().openOutputStream(uri, "w");
                    Intrinsics.checkNotNull(stream);
                    try {
                        stream.write(bytes);
                    } catch (Throwable cause) {
                        // close the stream, keeping the write failure as the primary exception
                        CloseableKt.closeFinally(stream, cause);
                        throw cause;
                    }
                    // The stream is closed outside the inner try, so an exception thrown by close
                    // also counts as a failed write.
                    stream.close();
                    object = Unit.INSTANCE;
                } catch (Throwable e) {
                    object = new Result.Failure(e);
                }
                if (object instanceof Result.Failure) {
                    bl = false;
                }
                // Only a success flag is passed on; the exception itself is dropped.
                mainActivity.runOnUiThread(new ResultNotifier(bl, mainActivity, this.requestCode));
                return;
            default:
                ((ProgressTarget)this.target).setIndeterminate(false);
                ((ProgressTarget)this.target).setProgressCompat(this.requestCode, true);
                String percent = Sets.localizeDigits(String.valueOf(this.requestCode));
                double byteCount = ((Release)this.data).size;
                double kilobytes = byteCount / 1024.0;
                double megabytes = kilobytes / 1024.0;
                // From 1 MB up the size is shown in megabytes with one decimal, otherwise in whole
                // kilobytes. E.g. 1,572,864 bytes is 1.5 MB, shown as 1.5, while 512,000 bytes is
                // 500 KB, about 0.49 MB, shown as 500. Locale.US keeps ASCII digits and a dot
                // before localizeDigits runs.
                String size = megabytes >= 1.0 ? String.format(Locale.US, "%.1f", megabytes) : String.format(Locale.US, "%.0f", kilobytes);
                ((TextView)this.source).setText(percent + "\u066a \u0627\u0632 " + Sets.localizeDigits(size) + (megabytes >= 1.0 ? " \u0645\u06af\u0627\u0628\u0627\u06cc\u062a" : " \u06a9\u06cc\u0644\u0648\u0628\u0627\u06cc\u062a"));
        }
    }

    public FileTransferTask(MainActivity mainActivity, Uri object, byte[] arrby, int n) {
        this.mode = 0;
        this.target = mainActivity;
        this.source = object;
        this.data = arrby;
        this.requestCode = n;
    }

    /**
     * Mode 1 constructor, where n is the progress percentage.
     */
    public FileTransferTask(ProgressTarget progressTarget, int n, TextView textView, Release release) {
        this.mode = 1;
        this.target = progressTarget;
        this.requestCode = n;
        this.source = textView;
        this.data = release;
    }
}
