/*
 * Base for typed video lists. Subclasses supply a stream type and may override the title, which is
 * empty by default, and the prepare and restore hooks.
 */
package com.calnorix.models.videoListWrappers;

import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.models.Video;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoListWrapper {
	protected List<Video> mVideos = new ArrayList<>();

	public VideoListWrapper(List<Video> videos) {
		mVideos = videos;
	}

	public String getDisplayedName() {
		return "";
	}

	public abstract StreamEnum getType();

	public List<Video> getVideos() {
		return mVideos;
	}

	public void prepare() {
	}

	public void restore() {
	}
}
