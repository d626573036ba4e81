/*
 * Tints its compound drawables with the text color that matches the current drawable state. The
 * tint is reapplied whenever the drawables, the text color or the view's state change. The
 * drawables passed in are mutated and kept in an array so later state changes can recolor them.
 */
package com.calnorix.views.widgets.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView which, when its drawable state changes, sets all compound drawables to the textColor
 */
public class ColorIconTextView extends TextView {

    private Drawable[] mDrawables;

    public ColorIconTextView(Context context) {
        this(context, null);
    }

    public ColorIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (left != null) {
            // Mutating gives this view its own drawable state, so the color filter set below does
            // not recolor other users of the same resource.
            left = left.mutate();
        }
        if (top != null) {
            top = top.mutate();
        }
        if (right != null) {
            right = right.mutate();
        }
        if (bottom != null) {
            bottom = bottom.mutate();
        }
        super.setCompoundDrawables(left, top, right, bottom);

        mDrawables = new Drawable[]{left, top, right, bottom};
        setDrawablesColor();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);

        setDrawablesColor();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

        setDrawablesColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        setDrawablesColor();
    }

    private void setDrawablesColor() {
        ColorStateList colors = getTextColors();
        // The drawable array stays null until setCompoundDrawables runs, so text color or state
        // changes before then do nothing.
        if (colors != null && mDrawables != null) {
            int color = colors.getColorForState(getDrawableState(), 0);
            for (Drawable d : mDrawables) {
                if (d != null) {
                    // SRC_ATOP keeps the drawable's alpha shape and paints it in the solid text
                    // color.
                    d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                }
            }
        }
    }
}
