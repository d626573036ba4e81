/*
 * Fixed menu entry that uses the history string resource as both its label and its id. The string
 * is read once, when the class loads, so App.getContext() must already return a context by then.
 */
package com.calnorix.views.widgets.menu;

import com.calnorix.App;
import com.calnorix.R;

public class WatchedModelItemText extends PlayableModelItemText {

    private static final String WATCHED_ID = App.getContext().getString(R.string.history);

    public WatchedModelItemText() {
        super(WATCHED_ID);
    }

    @Override
    public String getId() {
        return WATCHED_ID;
    }
}
