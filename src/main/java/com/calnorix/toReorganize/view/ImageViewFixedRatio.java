/*
 * Constrains an ImageView's measure specs to a ratio read from XML attributes before the normal
 * ImageView measuring runs. init stores a width-from-height ratio, a height-from-width ratio, a
 * square flag and a strict flag. onMeasure applies at most one of them: square first, then
 * width-from-height, then height-from-width.
 */
package com.calnorix.toReorganize.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calnorix.R;

/**
 * ImageView that keeps a fixed width/height ratio or a square shape.
 */
public class ImageViewFixedRatio extends ImageView {

    private float mWidth2Height = 0.0f;
    private float mHeight2Width = 0.0f;
    private boolean mIsSquare;
    private boolean mForce;

    public ImageViewFixedRatio(Context context) {
        // No attributes are read here, so every rule stays off and this view measures like a plain
        // ImageView.
        super(context);
    }

    public ImageViewFixedRatio(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public ImageViewFixedRatio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray attributesArray = getContext().obtainStyledAttributes(attrs, R.styleable.ViewFixedRatio);

        // A ratio of 0 means unset.
        mWidth2Height = attributesArray.getFloat(R.styleable.ViewFixedRatio_vfrByHeight, 0);
        mHeight2Width = attributesArray.getFloat(R.styleable.ViewFixedRatio_vfrByWidth, 0);
        mIsSquare = attributesArray.getBoolean(R.styleable.ViewFixedRatio_vfrSquare, false);
        mForce = attributesArray.getBoolean(R.styleable.ViewFixedRatio_vfrStrict, false);
        attributesArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if ((mWidth2Height != 0) || (mHeight2Width != 0) || mIsSquare) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int wMode = MeasureSpec.getMode(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            int hMode = MeasureSpec.getMode(heightMeasureSpec);

            if (mIsSquare) { // use the smaller side for both dimensions
                // Example: width 300 AT_MOST and height 200 EXACTLY give 200 EXACTLY for both
                // sides. On a tie, the height's size and mode are used.
                boolean useWidth = (w < h);
                w = (useWidth) ? w : h;
                wMode = (useWidth) ? wMode : hMode;
                heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, wMode);
            } else if (mWidth2Height != 0) {
                // Example: a height of 400 and a ratio of 1.5 give a width of 600, with any
                // fraction truncated.
                int w_c = (int) (h * mWidth2Height);
                // Without the strict flag the original width mode is kept, so under AT_MOST the
                // computed 600 is only an upper bound.
                wMode = (mForce) ? MeasureSpec.EXACTLY : wMode;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(w_c, wMode);
            } else if (mHeight2Width != 0) {
                int h_c = (int) (w * mHeight2Width);
                hMode = (mForce) ? MeasureSpec.EXACTLY : hMode;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h_c, hMode);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
