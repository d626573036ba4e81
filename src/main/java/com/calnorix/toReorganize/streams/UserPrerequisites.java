/*
 * Loads the data a signed-in user needs by sending API requests for categories, followed
 * categories, markets, channels, followed channels and the device record, and stores each reply in
 * UserDataHolder. Each request raises a shared pending counter before it is sent, and each success
 * lowers it in checkResponses; when the counter reaches zero the listener's onAllResponsesReceived
 * runs. Failures go straight to onErrorResponse and leave the counter as it is. If one reply
 * arrives before a later request is sent, the counter can touch zero early, so the all-received
 * call can run more than once.
 */
package com.calnorix.toReorganize.streams;

import com.google.gson.reflect.TypeToken;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.api.CategoryApi;
import com.calnorix.communication.generated.api.ChannelApi;
import com.calnorix.communication.generated.api.MarketApi;
import com.calnorix.communication.generated.api.UserApi;
import com.calnorix.communication.generated.model.Device;
import com.calnorix.communication.generated.model.Market;
import com.calnorix.communication.generated.response.ApiErrorResponse;
import com.calnorix.communication.generated.response.HttpForbidden;
import com.calnorix.communication.generated.response.HttpNotFound;
import com.calnorix.models.Category;
import com.calnorix.models.Channel;
import com.calnorix.network.TrackerManager;
import com.calnorix.utils.Utils;
import com.calnorix.utils.CalnorixPreferences;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UserPrerequisites {

	/**
	 * The all-received method runs after any success that brings the counter to zero; the error
	 * method runs once per failed request.
	 */
	public interface Listener {
		void onAllResponsesReceived();

		void onErrorResponse(ApiErrorResponse error);
	}

	private static UserPrerequisites sInstance;

	private final CalnorixPreferences mPrefs = CalnorixPreferences.getInstance();

	private AtomicInteger mNumberOfPendingRequests = new AtomicInteger(0);

	private Listener mListener;

	private UserPrerequisites() {
	}

	public static UserPrerequisites getInstance() {
		if (sInstance == null) {
			sInstance = new UserPrerequisites();
		}
		return sInstance;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * With no listener set the zero event is lost; it is not replayed when a listener is set
	 * later.
	 */
	private void dispatchResponseReceived() {
		if (mNumberOfPendingRequests.get() == 0 && mListener != null) {
			mListener.onAllResponsesReceived();
		}
	}

	private void dispatchErrorResponse(ApiErrorResponse apiErrorResponse) {
		if (mListener != null) {
			mListener.onErrorResponse(apiErrorResponse);
		}
	}

	/**
	 * Swaps in a fresh counter at zero; requests still in flight lower this new counter when they
	 * answer, because checkResponses reads the field when it runs.
	 */
	public void resetNumberOfPendingRequests() {
		mNumberOfPendingRequests = new AtomicInteger(0);
	}

	public void getAllCategories() {
		mNumberOfPendingRequests.incrementAndGet();
		// The anonymous TypeToken subclass keeps the generic type List<Category> at runtime, which
		// a plain List.class could not give the parser.
		final Type listType = new TypeToken<List<Category>>() {
		}.getType();

		ApiResponseListener<List<Category>> listener = new ApiResponseListener<List<Category>>(listType) {
			@Override
			public void onResponse(List<Category> response) {
				// Replaces the held list outright. The parsed categories are the objects shared by
				// uuid, so followed flags that getFollowedCategories set on them stay.
				UserDataHolder.getInstance().setCategories(response);
				checkResponses();
			}

			@Override
			public void onErrorResponse(ApiErrorResponse error) {
				UserPrerequisites.this.dispatchErrorResponse(error);
			}
		};
		CategoryApi.categoriesGet(false, null, listener);
	}

	public void getFollowedCategories() {
		mNumberOfPendingRequests.incrementAndGet();
		final Type listType = new TypeToken<List<Category>>() {
		}.getType();

		ApiResponseListener<List<Category>> listener = new ApiResponseListener<List<Category>>(listType) {
			@Override
			public void onResponse(List<Category> response) {
				// Flags the followed categories and merges them into the held list.
				UserDataHolder.getInstance().setFollowedCategories(response);
				checkResponses();
			}

			@Override
			public void onErrorResponse(ApiErrorResponse error) {
				UserPrerequisites.this.dispatchErrorResponse(error);
			}
		};
		// Needs a current user in preferences; its uuid selects whose followed categories are
		// fetched.
		UserApi.usersCategoriesGet(mPrefs.getCurrentUser().getUuid(), false, null, listener);
	}

	public void getMarkets() {
		mNumberOfPendingRequests.incrementAndGet();
		final Type listType = new TypeToken<List<Market>>() {
		}.getType();

		ApiResponseListener<List<Market>> listener = new ApiResponseListener<List<Market>>(listType) {
			@Override
			public void onResponse(List<Market> response) {
				// Markets are stored as given, replacing any earlier list.
				UserDataHolder.getInstance().setMarkets(response);
				checkResponses();
			}

			@Override
			public void onErrorResponse(ApiErrorResponse error) {
				UserPrerequisites.this.dispatchErrorResponse(error);
			}
		};
		MarketApi.marketsGet(null, null, null, listener);
	}

	public void getAllChannels() {
		mNumberOfPendingRequests.incrementAndGet();
		final Type listType = new TypeToken<List<Channel>>() {
		}.getType();

		ApiResponseListener<List<Channel>> listener = new ApiResponseListener<List<Channel>>(listType) {
			@Override
			public void onResponse(List<Channel> response) {
				// Replaces the held list outright. The parsed channels are the objects shared by
				// uuid, so followed flags that getFollowedChannels set on them stay.
				UserDataHolder.getInstance().configureChannels(response);
				checkResponses();
			}

			@Override
			public void onErrorResponse(ApiErrorResponse error) {
				UserPrerequisites.this.dispatchErrorResponse(error);
			}
		};
		ChannelApi.channelsGet(false, null, null, null, listener);
	}

	public void getFollowedChannels() {
		mNumberOfPendingRequests.incrementAndGet();
		final Type listType = new TypeToken<List<Channel>>() {
		}.getType();

		ApiResponseListener<List<Channel>> listener = new ApiResponseListener<List<Channel>>(listType) {
			@Override
			public void onResponse(List<Channel> response) {
				UserDataHolder.getInstance().setFollowedChannels(response);
				checkResponses();
			}

			@Override
			public void onErrorResponse(ApiErrorResponse error) {
				UserPrerequisites.this.dispatchErrorResponse(error);
			}
		};
		UserApi.usersChannelsGet(mPrefs.getCurrentUser().getUuid(), false, null, listener);
	}

	/**
	 * A saved device id means the device was registered before, so it is updated; otherwise a new
	 * one is created.
	 */
	public void checkSavedDevice() {
		if (mPrefs.getDeviceId() != null) {
			patchDevice();
		} else {
			postDevice();
		}
	}

	private void patchDevice() {
		mNumberOfPendingRequests.incrementAndGet();
		Device device = Utils.getDeviceData();
		ApiResponseListener<ApiModel> listener = new ApiResponseListener<ApiModel>(ApiModel.class) {
			@Override
			public void onResponse(ApiModel response) {
				// The patch reply is a bare ApiModel, so the tracker gets the id already saved in
				// preferences.
				TrackerManager.getInstance().setDevice(mPrefs.getDeviceId());
				checkResponses();
			}

			@Override
			public void onErrorResponse(ApiErrorResponse error) {
				if (error instanceof HttpForbidden || error instanceof HttpNotFound) {
					// if forbidden or device is not found, there should be a new one created
					mNumberOfPendingRequests.decrementAndGet();

					// The count taken by the patch is given back before postDevice takes its own,
					// so the device step still counts once: for example, 2 pending becomes 1 here
					// and 2 again in postDevice. Clearing the saved id first means a failed post
					// leaves no stale id for the next checkSavedDevice.
					mPrefs.saveDeviceId(null);
					postDevice();
				} else {
					UserPrerequisites.this.dispatchErrorResponse(error);
				}
			}
		};
		UserApi.devicesPatch(mPrefs.getDeviceId(), true, device, listener);
	}

	private void postDevice() {
		mNumberOfPendingRequests.incrementAndGet();
		Device device = Utils.getDeviceData();
		ApiResponseListener<Device> listener = new ApiResponseListener<Device>(Device.class) {
			@Override
			public void onResponse(Device response) {
				// Saving the new uuid makes the next checkSavedDevice patch this device instead of
				// posting another.
				mPrefs.saveDeviceId(response.getUuid());
				TrackerManager.getInstance().setDevice(response.getUuid());
				checkResponses();
			}

			@Override
			public void onErrorResponse(ApiErrorResponse error) {
				UserPrerequisites.this.dispatchErrorResponse(error);
			}
		};
		UserApi.usersDevicesPost(mPrefs.getCurrentUser().getUuid(), false, device, listener);
	}

	/**
	 * Decrementing before the dispatch is what lets the reply that finishes the last request see
	 * zero.
	 */
	private void checkResponses() {
		mNumberOfPendingRequests.decrementAndGet();
		dispatchResponseReceived();
	}
}
