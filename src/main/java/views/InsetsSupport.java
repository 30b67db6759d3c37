package views;

import android.view.View;

/** Window-insets plumbing of the activity's root view. */
public final class InsetsSupport {
    private InsetsSupport() {
    }

    public static void setInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
