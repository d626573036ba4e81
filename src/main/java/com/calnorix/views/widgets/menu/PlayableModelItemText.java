/*
 * Base navigation item with a label that binds itself to a PlayableModelItemTextView. It marks the
 * row as playing when UserDataHolder reports the item's id as playing.
 */
package com.calnorix.views.widgets.menu;

import android.view.View;

import com.calnorix.R;
import com.calnorix.toReorganize.streams.UserDataHolder;
import com.calnorix.views.widgets.navigationTree.items.AbstractNavigationTreeItem;

public abstract class PlayableModelItemText extends AbstractNavigationTreeItem {

    private String mName;

    public PlayableModelItemText(String name) {
        mName = name;
    }

    @Override
    public int getResource() {
        return R.layout.navigationtree_item_playable;
    }

    @Override
    public void setupContentView(View view) {
        super.setupContentView(view);
        boolean playing = UserDataHolder.getInstance().isPlaying(getId());
        PlayableModelItemTextView viewPlayableModelItemTextView = (PlayableModelItemTextView) view;
        viewPlayableModelItemTextView.setLabel(mName);
        viewPlayableModelItemTextView.setPlaying(playing);
    }

    /**
     * Subclasses supply the id that the playing lookup in setupContentView uses.
     */
    public abstract String getId();
}
