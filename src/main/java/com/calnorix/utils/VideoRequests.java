/*
 * Requests video lists from the server and installs the results as the current stream of the
 * shared VideoListModel, also recording the playing stream in UserDataHolder. A lazily created
 * singleton holds one Listener that every request reports to, so the last setListener call decides
 * who hears errors and not-found results. Each request builds an anonymous ApiResponseListener
 * carrying a Gson list type and passes it to a generated API call. Empty channel or category
 * results fall back to the newscast through handleEmptyStream, and all newscast variants go
 * through requestNewscast(listener, uuid), which needs a current user in CalnorixPreferences.
 */
package com.calnorix.utils;

import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.activities.AppLifecycleCallback;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.api.CategoryApi;
import com.calnorix.communication.generated.api.ChannelApi;
import com.calnorix.communication.generated.api.UserApi;
import com.calnorix.communication.generated.api.VideoApi;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.communication.generated.model.WatchedVideo;
import com.calnorix.communication.generated.response.ApiErrorResponse;
import com.calnorix.communication.generated.response.HttpBadRequest;
import com.calnorix.models.Category;
import com.calnorix.models.Channel;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.exceptions.NotReadyException;
import com.calnorix.models.videoListWrappers.CategoryVideoListWrapper;
import com.calnorix.models.videoListWrappers.ChannelVideoListWrapper;
import com.calnorix.models.videoListWrappers.NewscastVideoListWrapper;
import com.calnorix.models.videoListWrappers.VideoListWrapper;
import com.calnorix.toReorganize.streams.UserDataHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoRequests {

    private Logger log = Logger.getLogger(VideoRequests.class);
    /**
     * Created on the first getInstance call and reused afterwards, so the listener set on it is
     * shared by every caller.
     */
    private static VideoRequests sInstance;
    /**
     * May be null; sendError then only logs, but the not-found callbacks in
     * requestNewscast(String) call it directly.
     */
    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public static VideoRequests getInstance() {
        if (sInstance == null) {
            sInstance = new VideoRequests();
        }
        return sInstance;
    }

    private VideoRequests() {
    }

    /**
     * onError receives every API failure routed through sendError; onVideoNotFound is raised only
     * by requestNewscast(String).
     */
    public interface Listener {
        void onError(ApiErrorResponse error);

        void onVideoNotFound();
    }

    public void requestVideoFromChannel(final Channel channel) {
        // The anonymous TypeToken subclass keeps the generic List<Video> type that erasure would
        // drop, so the response listener can deserialize the list.
        final Type listType = new TypeToken<List<Video>>() {
        }.getType();
        final ApiResponseListener<List<Video>> listener = new ApiResponseListener<List<Video>>(listType) {
            @Override
            public void onResponse(List<Video> response) {
                // An empty channel shows a notice and may switch to the newscast instead of
                // installing an empty stream.
                if (response.isEmpty()) {
                    handleEmptyStream();
                } else {
                    VideoListWrapper stream = new ChannelVideoListWrapper(channel, response);
                    VideoListModel.getInstance().setStream(stream);
                    // The channel uuid is stored as the playing stream identifier, matching what
                    // requestVideoFromCategory stores for a category.
                    UserDataHolder.getInstance().setPlayingStream(channel.getUuid());
                }
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                sendError(error);
            }
        };
        // The page size comes from an integer resource; the null arguments leave the remaining
        // optional query parameters unset.
        ChannelApi.channelsVideosGet(channel.getUuid(),
                App.getContext().getResources().getInteger(R.integer.number_of_videos), null, null, null, listener);
    }

    public void requestVideoFromCategory(final Category category) {
        final Type listType = new TypeToken<List<Video>>() {
        }.getType();
        final ApiResponseListener<List<Video>> listener = new ApiResponseListener<List<Video>>(listType) {
            @Override
            public void onResponse(List<Video> response) {
                if (response.isEmpty()) {
                    handleEmptyStream();
                } else {
                    VideoListWrapper stream = new CategoryVideoListWrapper(category, response);
                    VideoListModel.getInstance().setStream(stream);
                    UserDataHolder.getInstance().setPlayingStream(category.getUuid());
                }
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                sendError(error);
            }
        };
        CategoryApi.categoriesVideosGet(category.getUuid(),
                App.getContext().getResources().getInteger(R.integer.number_of_videos), null, null, null, listener);
    }

    /**
     * If the newscast is already playing nothing more is requested, so an empty category chosen
     * during the newscast only shows the toast; when no stream type is set yet, NotReadyException
     * is caught and the newscast is requested anyway.
     */
    private void handleEmptyStream() {
        Toast.makeText(App.getContext(), R.string.player_empty_stream, Toast.LENGTH_LONG).show();
        try {
            StreamEnum streamType = VideoListModel.getInstance().getStreamType();
            if (!streamType.equals(StreamEnum.NEWSCAST)) {
                requestNewscast();
            }
        } catch (NotReadyException e) {
            requestNewscast();
        }
    }

    /**
     * History loads in two steps: this call fetches watched entries, then getWatchedVideos fetches
     * the matching full videos.
     */
    public void loadHistory() {
        final Type listType = new TypeToken<List<WatchedVideo>>() {
        }.getType();
        final CalnorixPreferences prefs = CalnorixPreferences.getInstance();
        final ApiResponseListener<List<WatchedVideo>> listener = new ApiResponseListener<List<WatchedVideo>>(listType) {
            @Override
            public void onResponse(List<WatchedVideo> response) {
                // An empty history leaves the model untouched, so no second request is made.
                if (!response.isEmpty()) {
                    getWatchedVideos(response);
                }
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                sendError(error);
            }
        };
        int numberOfVideos = App.getContext().getResources().getInteger(R.integer.newscast_number_of_videos);
        // The history size reuses the newscast count resource, not the channel and category count.
        UserApi.usersHistoryGet(prefs.getCurrentUser().getUuid(), null, numberOfVideos, listener);
    }

    /**
     * Fetches the full video objects of the given watched videos, sets their watched date
     * and restores them as history.
     */
    private void getWatchedVideos(final List<WatchedVideo> response) {
        // Null history entries are skipped; duplicate entries add the same uuid again.
        List<String> videoUuids = new ArrayList<>();
        for (WatchedVideo watchedVideo : response) {
            if (watchedVideo != null) {
                videoUuids.add(watchedVideo.getVideo().getUuid());
            }
        }
        final Type listType = new TypeToken<List<Video>>() {
        }.getType();
        final ApiResponseListener<List<Video>> listener = new ApiResponseListener<List<Video>>(listType) {
            @Override
            public void onResponse(List<Video> videos) {
                // Videos are matched to history entries by uuid, skipping null entries. With
                // duplicate entries, the last match sets the date; an unmatched video keeps no
                // watched date.
                for (Video video : videos) {
                    for (WatchedVideo watchedVideo : response) {
                        if (watchedVideo != null && video.getUuid().equals(watchedVideo.getVideo().getUuid())) {
                            video.setWatchedDate(watchedVideo.getDate().getTime());
                        }
                    }
                }
                // restoreHistory receives the videos in the order the server returned them, not
                // the history order.
                VideoListModel.getInstance().restoreHistory(videos);
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                sendError(error);
            }
        };
        VideoApi.videosGet(videoUuids, null, null, null, null, listener);
    }

    /**
     * Starts the newscast at a specific video and reports onVideoNotFound when the server cannot
     * place that video first.
     */
    public void requestNewscast(final String videoUUID) {
        final Type listType = new TypeToken<List<Video>>() {
        }.getType();
        final ApiResponseListener<List<Video>> listener = new ApiResponseListener<List<Video>>(listType) {
            @Override
            public void onResponse(List<Video> response) {
                // The response counts only when its first video is the requested one; asking for
                // "a" and getting a list starting with "b" ends in onVideoNotFound rather than a
                // stream.
                if (response != null && !response.isEmpty()
                        && response.get(0).getUuid().equals(videoUUID)) {
                    // The requested video is taken out of the history list before the newscast
                    // starting with it becomes the stream.
                    VideoListModel.getInstance().removeFromHistoryList(response.get(0));
                    VideoListWrapper stream = new NewscastVideoListWrapper(response);
                    VideoListModel.getInstance().setStream(stream);
                    // Newscast streams are recorded by the wrapper's displayed name, unlike
                    // channel and category streams, which use a uuid.
                    UserDataHolder.getInstance().setPlayingStream(stream.getDisplayedName());
                } else {
                    mListener.onVideoNotFound();
                }
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                // A bad request for this video is read as "not found"; any other error goes
                // through sendError.
                if (error instanceof HttpBadRequest) {
                    mListener.onVideoNotFound();
                } else {
                    sendError(error);
                }
            }
        };
        requestNewscast(listener, videoUUID);
    }

    /**
     * Unlike requestNewscast(String), the response replaces the stream without any empty or uuid
     * check.
     */
    public void requestNewscast() {
        final Type listType = new TypeToken<List<Video>>() {
        }.getType();
        final ApiResponseListener<List<Video>> listener = new ApiResponseListener<List<Video>>(listType) {
            @Override
            public void onResponse(List<Video> response) {
                VideoListWrapper stream = new NewscastVideoListWrapper(response);
                VideoListModel.getInstance().setStream(stream);
                UserDataHolder.getInstance().setPlayingStream(stream.getDisplayedName());
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                sendError(error);
            }
        };
        requestNewscast(listener, null);
    }

    /**
     * Appends a further page of newscast videos to the current stream.
     */
    public void requestMoreNewscastVideos() {
        final Type listType = new TypeToken<List<Video>>() {
        }.getType();
        final ApiResponseListener<List<Video>> listener = new ApiResponseListener<List<Video>>(listType) {
            @Override
            public void onResponse(List<Video> response) {
                // If the user has switched to another stream type while the request ran, the
                // response is dropped; with no stream type set yet it is still added.
                try {
                    StreamEnum streamType = VideoListModel.getInstance().getStreamType();
                    if (!streamType.equals(StreamEnum.NEWSCAST)) {
                        return;
                    }
                } catch (NotReadyException e) {
                    log.d("StreamType not set yet");
                }
                VideoListModel.getInstance().addVideos(response);
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                sendError(error);
            }
        };
        requestNewscast(listener, null);
    }

    /**
     * Reloads the newscast list in place through reloadVideos, with the same stream-type guard as
     * requestMoreNewscastVideos.
     */
    public void refreshNewscast() {
        final Type listType = new TypeToken<List<Video>>() {
        }.getType();
        final ApiResponseListener<List<Video>> listener = new ApiResponseListener<List<Video>>(listType) {
            @Override
            public void onResponse(List<Video> response) {
                try {
                    StreamEnum streamType = VideoListModel.getInstance().getStreamType();
                    if (!streamType.equals(StreamEnum.NEWSCAST)) {
                        return;
                    }
                } catch (NotReadyException e) {
                    log.d("StreamType not set yet");
                }
                VideoListModel.getInstance().reloadVideos(response);
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                sendError(error);
            }
        };
        requestNewscast(listener, null);
    }

    /**
     * Without a listener the error is dropped, and a warning is logged only while the app is in
     * the foreground.
     */
    private void sendError(ApiErrorResponse error) {
        if (mListener != null) {
            mListener.onError(error);
        } else if (AppLifecycleCallback.getInstance().isForeground()) {
            log.w("Listener cannot be null");
        }
    }

    /**
     * Provides a high level abstraction over newscast retrieval.
     * @param responseListener listener to get updated
     * @param videoUuid uuid of the video to start from, or null
     */
    public void requestNewscast(ApiResponseListener<List<Video>> responseListener, String videoUuid) {
        // Every newscast request reads the current user from preferences, so one must be stored
        // before any of these methods runs; a null videoUuid requests the newscast without a start
        // video.
        CalnorixPreferences prefs = CalnorixPreferences.getInstance();
        int numberOfVideos = App.getContext().getResources().getInteger(R.integer.newscast_number_of_videos);
        UserApi.usersNewscastGet(prefs.getCurrentUser().getUuid(), numberOfVideos, null, videoUuid,
                null, null, responseListener);
    }
}
