/*
 * Base tree row: a checkable relative layout whose label text, colour and compound drawables are
 * set through the TextView with id label. That view is found once inflation finishes, so every
 * setter needs onFinishInflate to have run first.
 */
package com.calnorix.views.widgets.navigationTree.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calnorix.R;
import com.calnorix.toReorganize.view.CheckedRelativeLayout;

public class NavigationTreeItemTextView extends CheckedRelativeLayout
{
    /**
     * Protected so that subclasses can restyle the label or read its colours.
     */
    protected TextView  labelView;

    public NavigationTreeItemTextView(Context context)
    {
        super(context);
    }

    public NavigationTreeItemTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NavigationTreeItemTextView(Context context, AttributeSet attrs,
                                      int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        labelView = (TextView) findViewById(R.id.label);
    }

    public void setLabel(String label)
    {
        labelView.setText(label);
    }

    public void setTextColor(int color)
    {
        labelView.setTextColor(color);
    }

    public void setDrawableResource(int leftRes, int topRes, int rightRes, int bottomRes)
    {
        // Takes drawable resource ids; 0 leaves that side empty, and each drawable is drawn at its
        // intrinsic size.
        labelView.setCompoundDrawablesWithIntrinsicBounds(leftRes, topRes, rightRes, bottomRes);
    }
}
