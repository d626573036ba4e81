/*
 * Fixed menu entry that uses the newscast string resource as both its label and its id. The string
 * is read once, when the class loads, so App.getContext() must already return a context by then.
 */
package com.calnorix.views.widgets.menu;

import com.calnorix.App;
import com.calnorix.R;

public class NewscastModelItemText extends PlayableModelItemText {

    public static final String NEWSCAST_ID = App.getContext().getString(R.string.newscast);

    public NewscastModelItemText() {
        super(NEWSCAST_ID);
    }

    @Override
    public String getId() {
        return NEWSCAST_ID;
    }
}
