package com.calnorix.toReorganize.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calnorix.R;

/**
 * Custom view for a locale item that handles instance layouts and behaviour.
 */
public class CountableToggleButton extends ContentSelectorToggleButton implements ViewTreeObserver.OnPreDrawListener {

    /**
     * shows a flag of the associated locale
     */
    private ToggleButton mImage;
    /**
     * number of selected locales
     */
    private TextView mSelectedCountText;
    /**
     * position on screen
     */
    private int mTop, mLeft;

    /**
     * inflate XML
     */
    public CountableToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.ContentSelectorToggleButton);

        // -1 means the flag attribute is absent. mImage is already set, because super() ran the
        // overridden initViews.
        int drawableId = attributesArray.getResourceId(R.styleable.ContentSelectorToggleButton_csFlag, -1);

        if (drawableId != -1) {

            mImage.setBackgroundResource(drawableId);
        }

        this.getViewTreeObserver().addOnPreDrawListener(this);
        attributesArray.recycle();
    }

    public CountableToggleButton(Context context) {
        // super() already ran the overridden initViews.
        super(context);

        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);

        // The base toggle icon is hidden, and the flag image takes its place.
        getIconToggle().setVisibility(GONE);

        mSelectedCountText = getSelectedCountText();

        mImage = (ToggleButton) findViewById(R.id.image);
    }

    public void setSelectedCount(int count) {
        // Zero or negative counts hide the badge, and hasSelected reads that visibility.
        if (count <= 0) {
            mSelectedCountText.setVisibility(GONE);
            mImage.setChecked(false);
        } else {
            mImage.setChecked(true);
            // The badge is drawn above its siblings.
            mSelectedCountText.bringToFront();
            mSelectedCountText.setVisibility(VISIBLE);
            mSelectedCountText.setText(String.valueOf(count));
        }
    }

    public boolean hasSelected() {
        return (mSelectedCountText.getVisibility() == VISIBLE);
    }

    /**
     * The window keeps the pre-draw listener, so it is removed on detach and added back on attach;
     * removing first keeps the one added in the constructor from being added twice.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(this);
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onPreDraw() {
        // The screen position is cached before every frame and stays 0 until the first draw.
        // Returning true lets drawing proceed.
        int[] l = new int[2];
        getLocationOnScreen(l);
        mLeft = l[0];
        mTop = l[1];
        return true;
    }

    public int getTopFromWindow() {
        return mTop;
    }

    public int getLeftFromWindow() {
        return mLeft;
    }

    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The icon layout of the locale layout must be a CheckedRelativeLayout, or the cast below
        // throws.
        mImage.setChecked(checked);
        ((CheckedRelativeLayout) mIconLayout).setChecked(checked);
    }

    public void setDrawable(int drawableResId) {
        mImage.setButtonDrawable(drawableResId);
    }

    public void clearForeground() {
        mImage.setBackground(null);
    }

    public ToggleButton getImageToggle() {
        return mImage;
    }
}
