/*
 * After a text appearance is applied, also applies the line height that appearance defines, unless
 * the theme turns this off through a boolean attribute.
 */
package textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ir.jalvorix.frame.R;

import styleables.StyleableIds;

import support.AttrReader;

import widget.BaseTextView;

public final class LineHeightTextView extends BaseTextView {
	public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public final void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		// Enabled when the theme leaves the attribute unset.
		if (AttrReader.getBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
			TypedArray array = context.getTheme().obtainStyledAttributes(resid, StyleableIds.lineHeightAttrs);
			Context viewContext = this.getContext();
			int[] indices = new int[]{1, 2};

			// take the first line height the appearance defines
			int lineHeight = -1;
			// Tries index 1, then index 2, and stops at the first non-negative dimension; -1 means
			// neither is set.
			for (int i = 0; i < indices.length && lineHeight < 0; ++i) {
				lineHeight = AttrReader.readDimension(viewContext, array, indices[i], -1);
			}

			array.recycle();
			// When neither is set, the current line height is kept.
			if (lineHeight >= 0) {
				this.setLineHeight(lineHeight);
			}
		}
	}
}
