/*
 * Keeps a panel at least as wide as the display minus a browser width plus two side views, and
 * centers its children when it is forced wider than its parent offers. updateLayout computes that
 * minimum, onMeasure raises the width spec to it, and onLayout shifts every child back by half the
 * excess. updateLayout must therefore run before a measure pass for the minimum to apply.
 */
package com.calnorix.toReorganize.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calnorix.R;

/*
Layout that is never narrower than a minimum width computed from the display width.
 */
public class BottomPanelRelativeLayout extends RelativeLayout {

    private int mExpectedSize;
    private int mMinSize;
    private int mMeasuredSize;

    public BottomPanelRelativeLayout(Context context) {
        super(context);
    }

    public BottomPanelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomPanelRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateLayout(getContext().getResources().getDimensionPixelSize(R.dimen.menu_right_width));
    }

    public void updateLayout(int browserWidth) {
        WindowManager winMan = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        winMan.getDefaultDisplay().getSize(size);

        int sideSize = getContext().getResources().getDimensionPixelSize(R.dimen.panel_bottom_side_view_width);
        int displayWidth = size.x;
        // Example: a 1080 px display, a 400 px browser width and 60 px side views give 1080 - 400
        // + 120 = 800 px. The new value is read only at the next measure pass, and nothing here
        // requests one.
        mMinSize = displayWidth - browserWidth + sideSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mExpectedSize = MeasureSpec.getSize(widthMeasureSpec);
        mMeasuredSize = (mExpectedSize < mMinSize) ? mMinSize : mExpectedSize;
        // The width is forced EXACTLY whatever mode the parent gave.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mMeasuredSize, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // shift all children to center them
        int move = (mExpectedSize - mMeasuredSize) / 2;

        for (int i = 0, cnt = getChildCount(); i < cnt; i++) {
            View child = getChildAt(i);
            child.offsetLeftAndRight(move);
        }
    }
}
