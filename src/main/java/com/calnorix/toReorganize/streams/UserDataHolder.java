/*
 * Holds the user's channels, categories, markets and the id of the playing stream in one
 * process-wide instance, which UserPrerequisites fills from API replies. Followed lists are merged
 * into the held lists with each item flagged as followed, while configureChannels and
 * setCategories swap in a whole new list. createNewInstance clears the old follow flags and starts
 * over with empty lists.
 */
package com.calnorix.toReorganize.streams;

import com.calnorix.communication.generated.model.Market;
import com.calnorix.models.Category;
import com.calnorix.models.Channel;
import com.calnorix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserDataHolder {
	private static final Logger log = Logger.getLogger(UserDataHolder.class);

	private static UserDataHolder sInstance;

	private List<Channel> mChannels;

	private List<Category> mCategories;

	private List<Market> mMarkets;

	private String mPlayingStreamId;

	/**
	 * Channel and category lists start empty; markets and the playing stream id stay null until
	 * they are set.
	 */
	private UserDataHolder() {
		mChannels = new ArrayList<>();
		mCategories = new ArrayList<>();
	}

	public static UserDataHolder createNewInstance() {
		log.v("calling UserDataHolder.createNewInstance(), usually UserDataHolder.getInstance() should be called");
		// Channels and categories are shared by uuid (Repository): the follows of the previous
		// lists are cleared, or the next lists would get them back.
		if (sInstance != null) {
			for (Channel channel : sInstance.mChannels) {
				channel.setFollowed(false);
			}
			for (Category category : sInstance.mCategories) {
				category.setFollowed(false);
			}
		}
		sInstance = new UserDataHolder();
		return sInstance;
	}

	public static UserDataHolder getInstance() {
		if (sInstance == null) {
			sInstance = new UserDataHolder();
		}
		return sInstance;
	}

	public static boolean hasInstance() {
		return sInstance != null;
	}

	/**
	 * Each passed item is flagged before the duplicate check, and contains relies on the model's
	 * equals, so an item already held is not added twice.
	 */
	public void setFollowedChannels(List<Channel> followedChannels) {
		for (Channel item : followedChannels) {
			item.setFollowed(true);
			if (!mChannels.contains(item)) {
				mChannels.add(item);
			}
		}
	}

	public void setFollowedCategories(List<Category> followedCategories) {
		for (Category item : followedCategories) {
			item.setFollowed(true);
			if (!mCategories.contains(item)) {
				mCategories.add(item);
			}
		}
	}

	/**
	 * Replaces the list by reference: channels merged earlier by setFollowedChannels are dropped
	 * unless allChannels holds them too.
	 */
	public void configureChannels(List<Channel> allChannels) {
		mChannels = allChannels;
	}

	public List<Category> getCategories() {
		return mCategories;
	}

	public List<Channel> getChannels() {
		return mChannels;
	}

	public void setCategories(List<Category> categories) {
		mCategories = categories;
	}

	public void setPlayingStream(String selectedStreamId) {
		mPlayingStreamId = selectedStreamId;
	}

	public boolean isPlaying(String streamId) {
		// With no stream set this is false; a null streamId throws a NullPointerException.
		return streamId.equals(mPlayingStreamId);
	}

	public void setMarkets(List<Market> markets) {
		mMarkets = markets;
	}
}
