/*
 * Tree row variant whose text colour is given as a colour resource id and which can set a single
 * drawable on the left side of the label.
 */
package com.calnorix.views.widgets.navigationTree.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

public class NavigationTreeItemTextViewDrawable extends NavigationTreeItemTextView
{
    public NavigationTreeItemTextViewDrawable(Context context)
    {
        super(context);
    }

    public NavigationTreeItemTextViewDrawable(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NavigationTreeItemTextViewDrawable(Context context, AttributeSet attrs,
                                              int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTextColor(int color)
    {
        // The argument is a colour resource id, not a colour value; it is resolved against this
        // view's context before use.
        labelView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    public void setLeftDrawable(int drawable)
    {
        // Sets the left drawable and clears the top, right and bottom ones.
        labelView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
    }
}
