/*
 * Wraps a video list for one Category, using the category's name as the displayed title and
 * reporting the CATEGORY stream type.
 */
package com.calnorix.models.videoListWrappers;

import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.models.Category;
import com.calnorix.models.Video;

import java.util.List;

public class CategoryVideoListWrapper extends VideoListWrapper {
	private Category mCategory;

	public CategoryVideoListWrapper(Category category, List<Video> videos) {
		super(videos);
		mCategory = category;
	}

	@Override
	public String getDisplayedName() {
		return mCategory.getName();
	}

	@Override
	public StreamEnum getType() {
		return StreamEnum.CATEGORY;
	}
}
