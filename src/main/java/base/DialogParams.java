package base;

import android.content.DialogInterface;
import android.view.View;

/** What a dialog shows: a button appears only when its text is set. */
public final class DialogParams {
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public boolean cancelable = true;
    public View view;
    public DialogInterface.OnDismissListener dismissListener;
}
