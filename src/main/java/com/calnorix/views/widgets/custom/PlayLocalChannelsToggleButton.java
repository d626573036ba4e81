/*
 * Toggle button that turns animation calls into a loading state. The animation runs on the icon
 * layout rather than on the whole button, and starting or clearing it also sets the toggles.
 */
package com.calnorix.views.widgets.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import com.calnorix.toReorganize.view.CountableToggleButton;

public class PlayLocalChannelsToggleButton extends CountableToggleButton {

    public PlayLocalChannelsToggleButton(Context context) {
        super(context);
    }

    public PlayLocalChannelsToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startAnimation(Animation animation) {
        getIconLayout().startAnimation(animation);
        setIsLoading(true);
    }

    @Override
    public void clearAnimation() {
        setIsLoading(false);
        getIconLayout().clearAnimation();
    }

    private void setIsLoading(boolean value) {
        if (value) {
            getIconToggle().setChecked(true);
        } else {
            // When loading ends, the image toggle shows whether anything is selected, as reported
            // by hasSelected.
            getImageToggle().setChecked(hasSelected());
        }
    }

}
