/*
 * Settings row that inflates a fixed layout and copies its text, plus an optional text color, from
 * XML attributes onto the layout's auto-resizing title.
 */
package com.calnorix.views.widgets.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.calnorix.R;

public class SettingsItemView extends RelativeLayout {

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_settings_item, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);
        String value = a.getString(R.styleable.SettingsItemView_siText);
        ColorStateList textColor = a.getColorStateList(R.styleable.SettingsItemView_siTextColor);
        // The inflated layout must hold an AutoResizeTextView with id title; any other view type
        // under that id makes this cast throw.
        AutoResizeTextView textView = (AutoResizeTextView) findViewById(R.id.title);
        // Without the color attribute, the title keeps the color set in the inflated layout.
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
        textView.setText(value);

        a.recycle();

    }

}
