/*
 * Sizes a player area to a fixed width-to-height ratio taken from two integer resources. In LAYOUT
 * mode, which is the default, it measures itself as the largest box of that ratio that fits the
 * offered size. In SCALE mode it measures itself at the full display size. After layout it then
 * scales every child down to the ratio box that fits the parent's measured size, and centres them.
 * The display size is read only once, when the view is built.
 */
package com.calnorix.toReorganize;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calnorix.R;

/**
 * A container for the actual player.<br>
 * The container is a modified relative layout, all of its children will be stretched to fully contain its new size.
 */
public class PlayerContainer extends RelativeLayout {

    /**
     * The numbers match the pcScaleType attribute values; getScaleType maps any value other than 0
     * to LAYOUT.
     */
    public enum ScaleType {
        SCALE(0), LAYOUT(1);

        private final int value;

        private ScaleType(int value) {
            this.value = value;
        }

        public static ScaleType getScaleType(int value) {
            return value == SCALE.getValue() ? SCALE : LAYOUT;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * The display size at construction. SCALE mode measures at this size and treats it as the
     * children's unscaled size.
     */
    private int mDefaultPlayerWidth;
    private int mDefaultPlayerHeight;
    /**
     * Width divided by height; for example, resource values 16 and 9 give about 1.78.
     */
    private float mRatio;
    private ScaleType mScaleType;

    public PlayerContainer(Context context) {
        super(context);
        init(context, null);
    }

    public PlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlayerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the one-argument constructor attrs is null, so only default attribute values are
        // available.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.PlayerContainer);
        // pcScaleType defaults to LAYOUT.
        int scaleTypeValue = styledAttributes.getInt(R.styleable.PlayerContainer_pcScaleType, ScaleType.LAYOUT.getValue());
        mScaleType = ScaleType.getScaleType(scaleTypeValue);

        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);

        mDefaultPlayerWidth = outMetrics.widthPixels;
        mDefaultPlayerHeight = outMetrics.heightPixels;
        mRatio = (float) getResources().getInteger(R.integer.player_ratio_width) / (float) getResources().getInteger(R.integer.player_ratio_height);
        // The TypedArray is recycled once all values have been read, as the framework requires.
        styledAttributes.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The offered sizes are kept but their modes are ignored, and both axes are forced to
        // EXACTLY.
        if (mScaleType == ScaleType.LAYOUT) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.EXACTLY;
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.EXACTLY;
            float ratio = (float) width / (float) height;

            // A wider-than-target box is narrowed, and otherwise the height is reduced. With ratio
            // about 1.78: offered 1920x1200 gives 1.6, so the height becomes 1080. Offered
            // 2000x1000 gives 2.0, so the width becomes 1777.
            if (ratio > mRatio) {
                width = (int) ((float) height * mRatio);
            } else {
                height = (int) ((float) width / mRatio);
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode));
        } else {
            // SCALE mode measures at the full display size whatever is offered; the visible
            // shrinking happens in onLayout.
            int width = mDefaultPlayerWidth;
            int widthMode = MeasureSpec.EXACTLY;
            int height = mDefaultPlayerHeight;
            int heightMode = MeasureSpec.EXACTLY;
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        ViewParent parent = getParent();
        // Fits against the parent's measured size, falling back to the view's own bounds when the
        // parent is not a View.
        int totalWidth = parent != null && parent instanceof View ? ((View) parent).getMeasuredWidth() : (r - l);
        int totalHeight = parent != null && parent instanceof View ? ((View) parent).getMeasuredHeight() : (b - t);

        if (mScaleType == ScaleType.SCALE) {
            int width = totalWidth;
            int height = totalHeight;
            float ratio = (float) width / (float) height;

            if (ratio > mRatio) {
                width = (int) ((float) height * mRatio);
            } else {
                height = (int) ((float) width / mRatio);
            }

            int cnt = getChildCount();

            // Factors relative to the display size, because children are laid out at that size in
            // SCALE mode.
            float scaleX = (float) width / (float) mDefaultPlayerWidth;
            float scaleY = (float) height / (float) mDefaultPlayerHeight;

            // Centring offsets, computed with integer division before conversion. For example,
            // totalWidth 1000 and width 900 give x = 50.
            float x = (totalWidth - width) / 2;
            float y = (totalHeight - height) / 2;

            for (int i = 0; i < cnt; i++) {
                View child = getChildAt(i);
                // A pivot at the top-left corner keeps scaling from moving the child's origin, so
                // setX and setY alone place the scaled box.
                child.setPivotX(0);
                child.setPivotY(0);
                child.setScaleX(scaleX);
                child.setScaleY(scaleY);
                child.setX(x);
                child.setY(y);
            }
        }
    }
}
