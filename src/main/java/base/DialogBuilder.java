package base;

import android.app.Dialog;
import android.content.Context;

/** Collects a dialog's parameters; show() builds the dialog, shows it and returns it. */
public abstract class DialogBuilder {
    public final Context context;
    public final DialogParams params = new DialogParams();

    protected DialogBuilder(Context context) {
        this.context = context;
    }

    public abstract Dialog show();
}
