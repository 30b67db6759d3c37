/*
 * A ProgressBar in the platform's horizontal style. setProgressCompat forwards the value and the
 * animated flag to setProgress.
 */
package progress;

import android.content.Context;
import android.widget.ProgressBar;

/** The download's horizontal progress bar. */
public class ProgressTarget extends ProgressBar {
    public ProgressTarget(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public void setProgressCompat(int progress, boolean animated) {
        setProgress(progress, animated);
    }
}
