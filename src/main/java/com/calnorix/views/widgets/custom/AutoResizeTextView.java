/*
 * Shrinks the text size until the current text fits the view's width in at most maxLines lines. It
 * does this by a binary search between a minimum size and the size the view had right after
 * construction. A refit runs when the text changes and when the width changes, and each refit
 * restarts from those two stored bounds rather than from the last applied size. Measuring happens
 * on a private copy of the paint, so only the final size reaches the view.
 */
package com.calnorix.views.widgets.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.calnorix.R;

public class AutoResizeTextView extends TextView {

    private float minTextSize;

    private float initPreferredTextSize;
    private float initMinTextSize;
    private int maxLines;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoScaleTextViewStyle);
    }

    private TextPaint textPaint = new TextPaint();

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);

        // getDimension returns pixels, so the default of 10 is 10 px.
        initMinTextSize = a.getDimension(R.styleable.AutoScaleTextView_astMinTextSize, 10);
        maxLines = a.getInt(R.styleable.AutoScaleTextView_astMaxLines, 1);

        a.recycle();

        // The styled size becomes the upper bound of every later search; the setTextSize call at
        // the end of refitText does not change it.
        initPreferredTextSize = getTextSize();

    }


    public void setMinTextSize(float minTextSize) {
        // Each refit starts from initMinTextSize.
        this.initMinTextSize = minTextSize;
    }

     private void refitText(String text, int textWidth) {
        float refitPreferredTextSize = initPreferredTextSize;
        minTextSize = initMinTextSize;
        if (textWidth <= 0) {
            return;
        }
        if (text == null || text.length() == 0) {
            return;
        }
        // Padding is removed so only the content area counts; for example, a 300 px view with 10
        // px padding on each side gives a 280 px target.
        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();

        textPaint.set(this.getPaint());

        // binary search for the largest size that fits within maxLines
        while ((refitPreferredTextSize - minTextSize) > 0.5f) {
            float size = (minTextSize + refitPreferredTextSize) / 2;
            textPaint.setTextSize(size);
            float dw = textPaint.measureText(text);
            StaticLayout tempLayout = new StaticLayout(text, textPaint, targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            int lines = tempLayout.getLineCount();
            // A size fails if the single-line text width divided by maxLines reaches the target,
            // or if the wrapped layout needs more than maxLines lines. A failing size becomes the
            // new upper bound.
            if (dw / maxLines >= targetWidth || lines > maxLines) {
                refitPreferredTextSize = size;
                size = (minTextSize + size) / 2;
                textPaint.setTextSize(size);

            } else {
                float newSize = (refitPreferredTextSize + size) / 2;
                textPaint.setTextSize(newSize);
                dw = textPaint.measureText(text);
                tempLayout = new StaticLayout(text, textPaint,  targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                lines = tempLayout.getLineCount();
                if (lines > maxLines || dw / maxLines >= targetWidth) {
                    // size fits and newSize does not.
                    minTextSize = size;
                    refitPreferredTextSize = newSize;
                } else {
                    minTextSize = size;
                }
            }
        }

        // The lower bound only ever takes sizes that passed, or the configured minimum, so it is
        // the size applied. With bounds of 10 and 20 px, the gap at least halves each pass, so the
        // loop ends within five iterations.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
    }




    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

}
