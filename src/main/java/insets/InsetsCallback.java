package insets;

import android.view.View;
import android.view.WindowInsets;

/**
 * Mode 9 pads the view by the system-bar and keyboard insets, since the window is laid out edge
 * to edge.
 */
public final class InsetsCallback
implements View.OnApplyWindowInsetsListener {
    public final int mode;

    public InsetsCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return insets;
    }
}
