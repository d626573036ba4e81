/*
 * Lets a menu item report whether its underlying model is currently followed.
 */
package com.calnorix.views.widgets.menu;

public interface Followable {

    boolean getFollowed();
}
