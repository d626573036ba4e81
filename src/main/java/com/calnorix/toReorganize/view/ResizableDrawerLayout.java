package com.calnorix.toReorganize.view;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * DrawerLayout with the menu drawer on the left and the video browser on the right. It exposes the
 * drawer gravity check that DrawerLayout keeps to itself.
 */
public class ResizableDrawerLayout extends DrawerLayout {

    public ResizableDrawerLayout(Context context) {
        super(context);
    }

    public ResizableDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Whether the drawer view sits on the side given by gravity (LEFT, RIGHT, START or END),
     * after resolving the layout direction.
     */
    public boolean checkDrawerViewGravity(View drawerView, int gravity) {
        int layoutDirection = ViewCompat.getLayoutDirection(this);
        int drawerGravity = ((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity;
        int absDrawerGravity = GravityCompat.getAbsoluteGravity(drawerGravity, layoutDirection);
        int absGravity = GravityCompat.getAbsoluteGravity(gravity, layoutDirection);
        return (absDrawerGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == (absGravity & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    /**
     * Drawer listener with empty callbacks; subclasses override the ones they need.
     */
    public static class Listener extends DrawerLayout.SimpleDrawerListener {
    }
}
