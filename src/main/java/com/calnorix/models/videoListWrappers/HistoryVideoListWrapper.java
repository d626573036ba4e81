/*
 * Wraps the watch-history list and reports the HISTORY type with a localized title. prepare saves
 * each video's watched date and then clears it, and restore puts the saved dates back.
 */
package com.calnorix.models.videoListWrappers;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.models.Video;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryVideoListWrapper extends VideoListWrapper {
	Map<Video, Long> historyBackup = new HashMap<>();

	public HistoryVideoListWrapper(List<Video> videos) {
		super(videos);
	}

	@Override
	public void prepare() {
		for (Video video : mVideos) {
			historyBackup.put(video, video.getWatchedDate());
			video.setWatchedDate(null);
		}
	}

	@Override
	public void restore() {
		for (Map.Entry<Video, Long> entry : historyBackup.entrySet()) {
			Video video = entry.getKey();
			// Only dates that are still null are restored, so a date set between prepare and
			// restore survives.
			if (video.getWatchedDate() == null) {
				video.setWatchedDate(entry.getValue());
			}
		}
	}

	@Override
	public String getDisplayedName() {
		return App.getContext().getString(R.string.history);
	}

	@Override
	public StreamEnum getType() {
		return StreamEnum.HISTORY;
	}
}
