package com.calnorix.toReorganize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

/**
 * Spinner for the settings forms in which "not specified" is a valid choice. After
 * setSelection(INVALID_POSITION) the shown item is hidden, so the field looks empty until the user
 * picks an entry.
 */
public class SettingsSpinner extends Spinner {
    private boolean mUnpicked;

    public SettingsSpinner(Context context) {
        super(context);
    }

    public SettingsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Spinner's layout moves an INVALID_POSITION selection back to the item it shows; the position
     * stays INVALID_POSITION here until another one is set, as the user's pick does.
     */
    @Override
    public void setSelection(int position) {
        mUnpicked = position == INVALID_POSITION;
        super.setSelection(position);
    }

    @Override
    public int getSelectedItemPosition() {
        return mUnpicked ? INVALID_POSITION : super.getSelectedItemPosition();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Spinner keeps showing the previous item for INVALID_POSITION. The row view may be
        // recycled, so its visibility is set both ways.
        View selected = getChildAt(0);
        if (selected != null) {
            selected.setVisibility(getSelectedItemPosition() == INVALID_POSITION ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
