/*
 * Tree row view that adds an optional details line and an expand/collapse indicator to the
 * labelled, checkable row of its parent class. The child views are looked up once inflation
 * finishes, so the setters can only be used after onFinishInflate. On a check change the indicator
 * is tinted with the label's current text colour.
 */
package com.calnorix.views.widgets.navigationTree.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnorix.R;

public class NavigationTreeItemExpandableView
        extends NavigationTreeItemTextView
{
    private TextView detailsView;
    private ImageView icon;

    public NavigationTreeItemExpandableView(Context context)
    {
        super(context);
    }

    public NavigationTreeItemExpandableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NavigationTreeItemExpandableView(Context context, AttributeSet attrs,
                                            int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        detailsView = (TextView) findViewById(R.id.more_details);
        icon = (ImageView) findViewById(R.id.icon_expand);
    }

    public void setDetails(String details)
    {
        // A null text hides the details line with GONE, so it takes no space; any non-null text,
        // even an empty one, makes it visible.
        if (details != null)
        {
            detailsView.setVisibility(View.VISIBLE);
            detailsView.setText(details);
        }
        else
        {
            detailsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setChecked(boolean checked)
    {
        // The parent updates the checked state first, so the drawable state read below already
        // reflects it and the colour picked is the one for the new state.
        super.setChecked(checked);
        ColorStateList colors = labelView.getTextColors();
        // Falls back to 0, which is fully transparent, if the colour list has no entry for the
        // label's state.
        int color = colors.getColorForState(labelView.getDrawableState(), 0);
        // SRC_ATOP paints the colour only over the icon's opaque pixels, so the icon keeps its
        // shape.
        icon.setColorFilter(new PorterDuffColorFilter(color,
                PorterDuff.Mode.SRC_ATOP));
    }

    public void setExpanded(boolean isExpanded)
    {
        if (isExpanded)
        {
            icon.setImageResource(R.drawable.ic_menu_group_indicator_expanded);
        }
        else
        {
            icon.setImageResource(R.drawable.ic_menu_group_indicator_collapsed);
        }
    }
}
