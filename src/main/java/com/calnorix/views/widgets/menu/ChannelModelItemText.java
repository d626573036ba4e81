/*
 * Menu item for a Channel that keeps a typed reference, so getModel returns a Channel without a
 * cast.
 */
package com.calnorix.views.widgets.menu;

import com.calnorix.models.Channel;

public class ChannelModelItemText extends FollowableModelItemText {

    private Channel mChannel;

    public ChannelModelItemText(Channel channel) {
        super(channel);
        mChannel = channel;
    }

    @Override
    public Channel getModel() {
        return mChannel;
    }
}
