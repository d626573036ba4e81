/*
 * Wraps the newscast video list, takes its title from the app's string resources and reports the
 * NEWSCAST stream type.
 */
package com.calnorix.models.videoListWrappers;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.models.Video;

import java.util.List;

public class NewscastVideoListWrapper extends VideoListWrapper {
	public NewscastVideoListWrapper(List<Video> videos) {
		super(videos);
	}

	@Override
	public String getDisplayedName() {
		return App.getContext().getString(R.string.newscast);
	}

	@Override
	public StreamEnum getType() {
		return StreamEnum.NEWSCAST;
	}
}
