package com.calnorix.toReorganize.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnorix.R;
import com.calnorix.views.widgets.custom.AutoResizeTextView;

/**
 * List item for the settings page. Contains a title and the current email address.
 */
public class SettingsEmailItemView extends LinearLayout {

    private TextView mEmail;

    /**
     * Only the XML constructor exists. It inflates the item into itself and reads the title and
     * its color from the attributes.
     */
    public SettingsEmailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_settings_email_item, this, true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);
        String text = ta.getString(R.styleable.SettingsItemView_siText);
        ColorStateList textColor = ta.getColorStateList(R.styleable.SettingsItemView_siTextColor);

        AutoResizeTextView title = (AutoResizeTextView) findViewById(R.id.title);
        mEmail = (TextView) findViewById(R.id.email);

        // Without a color attribute, the title keeps the color from the layout.
        if (textColor != null)
            title.setTextColor(textColor);

        title.setText(text);

        ta.recycle();
    }

    public void setEmail(String value) {
        mEmail.setText(value);
    }
}
