/*
 * Lays out a CoordinatorLayout child through an overridable step, then lazily creates a helper
 * bound to the view and stores the child's current top and left in it after each layout pass.
 */
package app.ui.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.datepicker.o_2;

public abstract class ViewOffsetBehavior extends CoordinatorLayout.Behavior {
    public o_2 offsetHelper;

    @Override
    public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View view, int layoutDirection) {
        layoutChild(coordinatorLayout, view, layoutDirection);
        // The helper is created only on the first layout, so later passes reuse it along with the
        // view given on that first call.
        if (this.offsetHelper == null) {
            this.offsetHelper = new o_2(view);
        }
        o_2 helper = this.offsetHelper;
        View child = helper.f;
        helper.g = child.getTop();
        helper.h = child.getLeft();
        child.offsetTopAndBottom(helper.g - child.getTop());
        child.offsetLeftAndRight(helper.h - child.getLeft());
        return true;
    }

    /**
     * Subclasses can override this to place the child differently; the default defers to the
     * parent's standard layout.
     */
    public void layoutChild(CoordinatorLayout coordinatorLayout, View view, int layoutDirection) {
        coordinatorLayout.onLayoutChild(view, layoutDirection);
    }
}
