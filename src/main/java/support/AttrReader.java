package support;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

/** Reads theme and style attributes. */
public final class AttrReader {
    private AttrReader() {
    }

    /** The theme's boolean attribute, or fallback when the theme does not set one. */
    public static boolean getBoolean(Context context, int attr, boolean fallback) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return fallback;
    }

    /** A dimension in pixels at index, resolving a theme reference; fallback when absent. */
    public static int readDimension(Context context, TypedArray array, int index, int fallback) {
        TypedValue value = new TypedValue();
        if (!array.getValue(index, value)) {
            return fallback;
        }
        if (value.type != TypedValue.TYPE_ATTRIBUTE) {
            return array.getDimensionPixelSize(index, fallback);
        }
        TypedArray resolved = context.obtainStyledAttributes(new int[]{value.data});
        int size = resolved.getDimensionPixelSize(0, fallback);
        resolved.recycle();
        return size;
    }
}
