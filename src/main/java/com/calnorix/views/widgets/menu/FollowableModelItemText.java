/*
 * Menu item for a followable model that uses the model's name as its label and the model's uuid as
 * its id. It shows a follow icon bound to the model's state. A tap on that icon toggles the model,
 * reports the change through onToggleFollowed and refreshes the item with dataChanged.
 */
package com.calnorix.views.widgets.menu;

import android.view.View;

import com.calnorix.R;

public abstract class FollowableModelItemText extends PlayableModelItemText implements Followable {

    private com.calnorix.models.Followable mFollowableModel;

    public FollowableModelItemText(com.calnorix.models.Followable followableModel) {
        super(followableModel.getName());
        mFollowableModel = followableModel;
    }

    @Override
    public int getResource() {
        return R.layout.navigationtree_item_followable;
    }

    @Override
    public void setupContentView(View view) {
        super.setupContentView(view);
        // The layout from getResource must inflate to a FollowableModelItemTextView for this cast
        // to hold.
        FollowableModelItemTextView viewFollowableModelItemTextView = (FollowableModelItemTextView) view;

        viewFollowableModelItemTextView.setFollow(mFollowableModel.isFollowed());
        viewFollowableModelItemTextView.setFollowOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollowed(true);
            }
        });
    }

    @Override
    public boolean getFollowed() {
        return mFollowableModel.isFollowed();
    }

    public void toggleFollowed(boolean changeSubscription) {
        mFollowableModel.toggleFollowed();

        // Passing false flips the model and refreshes the view without calling onToggleFollowed.
        if (changeSubscription) {
            onToggleFollowed(this);
        }

        this.dataChanged();
    }

    @Override
    public com.calnorix.models.Followable getModel() {
        return mFollowableModel;
    }

    @Override
    public String getId() {
        return mFollowableModel.getUuid();
    }
}
