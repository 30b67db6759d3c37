/*
 * Robolectric tests, run at xxhdpi, of two view pieces. The first checks that a text view takes
 * its line height from a text appearance unless a theme overlay turns that off. The second checks
 * that an offset behavior records where CoordinatorLayout places its child and keeps that position
 * across repeated and resized layouts.
 */
package textview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import app.ui.behavior.ViewOffsetBehavior;
import com.google.android.material.datepicker.o_2;
import ir.jalvorix.frame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class LibraryPiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textAppearanceGivesItsLineHeightUnlessTheThemeTurnsItOff() {
        LineHeightTextView view = new LineHeightTextView(context, null, 0);
        view.setTextAppearance(context, R.style.TextAppearance_Frame_Body);
        // The body appearance sets the line height to 72 pixels at this density.
        assertEquals(72, view.getLineHeight());
        float extra = view.getLineSpacingExtra();

        // An appearance without a line height must leave the spacing extra as it was.
        view.setTextAppearance(context, android.R.style.TextAppearance_Small);
        assertEquals(extra, view.getLineSpacingExtra(), 0f);

        Context off = new ContextThemeWrapper(context, R.style.ThemeOverlay_Frame_NoAppearanceLineHeight);
        LineHeightTextView plain = new LineHeightTextView(off, null, 0);
        plain.setTextAppearance(off, R.style.TextAppearance_Frame_Body);
        // With the overlay, the line height falls back to the font's own height, which must differ
        // from 72 for the check to mean anything.
        int fontHeight = plain.getPaint().getFontMetricsInt(null);
        assertNotEquals(72, fontHeight);
        assertEquals(fontHeight, plain.getLineHeight());
    }

    @Test
    public void offsetBehaviorKeepsTheChildWhereTheLayoutPutsIt() {
        CoordinatorLayout parent = new CoordinatorLayout(context);
        View child = new View(context);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(100, 50);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, 20, 10);
        ViewOffsetBehavior behavior = new ViewOffsetBehavior() {};
        params.setBehavior(behavior);
        parent.addView(child, params);

        // Bottom-right gravity with margins gives top 300 - 10 - 50 = 240 and left 400 - 20 - 100
        // = 280.
        layOut(parent, 400, 300);
        assertEquals(240, child.getTop());
        assertEquals(280, child.getLeft());
        o_2 helper = behavior.offsetHelper;
        // The helper holds the child and the top and left it was laid out at.
        assertSame(child, helper.f);
        assertEquals(240, helper.g);
        assertEquals(280, helper.h);

        layOut(parent, 400, 300);
        assertEquals(240, child.getTop());
        assertEquals(280, child.getLeft());
        // A second layout reuses the same helper, not a new one.
        assertSame(helper, behavior.offsetHelper);

        layOut(parent, 300, 200);
        // Resizing recomputes from gravity: 200 - 10 - 50 = 140, 300 - 20 - 100 = 180.
        assertEquals(140, child.getTop());
        assertEquals(180, child.getLeft());
    }

    private static void layOut(View parent, int width, int height) {
        // Requesting layout first makes measure and layout rerun even when the size is unchanged.
        parent.requestLayout();
        parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, width, height);
    }
}
