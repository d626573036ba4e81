/*
 * Wraps a video list for one Channel, exposes that channel to callers, uses its name as the
 * displayed title and reports the CHANNEL stream type.
 */
package com.calnorix.models.videoListWrappers;

import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.models.Channel;
import com.calnorix.models.Video;

import java.util.List;

public class ChannelVideoListWrapper extends VideoListWrapper {
	private Channel mChannel;

	public ChannelVideoListWrapper(Channel channel, List<Video> videos) {
		super(videos);
		mChannel = channel;
	}

	public Channel getChannel() {
		return mChannel;
	}

	@Override
	public String getDisplayedName() {
		return mChannel.getName();
	}

	@Override
	public StreamEnum getType() {
		return StreamEnum.CHANNEL;
	}
}
