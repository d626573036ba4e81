/*
 * Navigation row that adds a follow icon to the playable row. The icon is found in
 * onFinishInflate, so setFollow and setFollowOnClickListener need inflation to have finished.
 */
package com.calnorix.views.widgets.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calnorix.R;

public class FollowableModelItemTextView extends PlayableModelItemTextView {

    private ImageView followView;

    public FollowableModelItemTextView(Context context) {
        super(context);
    }

    public FollowableModelItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowableModelItemTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFollow(Boolean follow) {
        int followResourceId;

        // A followed model shows the ic_unfollow image and an unfollowed one shows ic_follow. A
        // null argument throws on unboxing.
        if (follow) {
            followResourceId = R.drawable.ic_unfollow;
        } else {
            followResourceId = R.drawable.ic_follow;
        }

        followView.setImageResource(followResourceId);
    }

    public void setFollowOnClickListener(View.OnClickListener onClickListener) {
        // Only the icon gets this listener; taps elsewhere on the row are left to the row's own
        // listener.
        followView.setOnClickListener(onClickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        followView = (ImageView) findViewById(R.id.navigation_item_img_followed);
    }

}
