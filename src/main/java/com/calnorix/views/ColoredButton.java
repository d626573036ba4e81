package com.calnorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;

import com.calnorix.R;

/**
 * Button whose background is built from three colors read from the ColoredButton styleable:
 *  - the button color,
 *  - the box color, drawn as a stroke when the button is focused,
 *  - the overlay color, drawn over the button when it is pressed.
 *
 *  Additionally you can use setButtonColor to change the button color dynamically.
 *
 */
public class ColoredButton extends Button {

    private int mButtonColor;
    private int mBoxColor;
    private int mOverlayColor;

    public ColoredButton(Context context) {
        super(context);

        init(context, null, 0);
    }

    public ColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public ColoredButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // attrs may be null for views built in code. All three colors then take their defaults.
        final TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.ColoredButton);
        initAttrs(attributesArray);
    }

    /**
     * The box and overlay colors share the same default. The array is recycled and must not be
     * read afterwards.
     */
    private void initAttrs(TypedArray a) {
        int defaulColor = ContextCompat.getColor(getContext(), R.color.wup_green);
        mButtonColor = a.getColor(R.styleable.ColoredButton_cbButtonColor, defaulColor);
        defaulColor = ContextCompat.getColor(getContext(), R.color.wup_white_transparent_30);
        mBoxColor = a.getColor(R.styleable.ColoredButton_cbFocusBoxColor, defaulColor);
        mOverlayColor = a.getColor(R.styleable.ColoredButton_cbPressedOverlayColor, defaulColor);
        a.recycle();
        setBackground();
    }

    /**
     * StateListDrawable picks the first matching entry. Pressed is listed before focused, so a
     * pressed and focused button shows the overlay. The empty state set comes last as the
     * catch-all.
     */
    private void setBackground() {
        ShapeDrawable colorShape = new ShapeDrawable(new RectShape());
        colorShape.getPaint().setColor(mButtonColor);

        ShapeDrawable shapePressed = new ShapeDrawable(new RectShape());
        shapePressed.getPaint().setColor(mOverlayColor);

        Drawable bgPressed [] = {colorShape, shapePressed};

        ShapeDrawable shapeFocused = new ShapeDrawable(new RectShape());
        shapeFocused.getPaint().setColor(mBoxColor);
        // getDimension already returns pixels. For example, 2dp at density 2.0 gives 4px.
        shapeFocused.getPaint().setStrokeWidth(getResources().getDimension(R.dimen.stroke_focused_width));
        shapeFocused.getPaint().setStyle(Paint.Style.STROKE);

        Drawable bgFocused [] = {colorShape, shapeFocused};

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, new LayerDrawable(bgPressed));
        states.addState(new int[] {android.R.attr.state_focused}, new LayerDrawable(bgFocused));
        states.addState(new int[] {}, colorShape);

        // Padding is saved because setting a background drawable can replace the view's padding.
        // It is restored right after.
        int bottom = getPaddingBottom();
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = getPaddingRight();

        setBackground(states);

        setPadding(left, top, right, bottom);
    }

    /**
     * Rebuilds the whole background. The box and overlay colors keep their current values.
     */
    public void setButtonColor(int buttonColor) {
        this.mButtonColor = buttonColor;
        setBackground();
    }
}
