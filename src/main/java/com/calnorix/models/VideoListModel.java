/*
 * Holds the single play queue: mItems starts with the current video, followed by what plays next,
 * and the filtered history sits before it, so the stream is history then items and the current
 * index equals the history size. Moving forward pushes the old current into history; moving back
 * pulls the last history entry to the head. setStream swaps the source wrapper, files watched
 * items into history and loads the new videos minus those already watched. Listeners hear of this
 * as ready, change or current-change events.
 */
package com.calnorix.models;

import com.calnorix.communication.generated.model.ChannelBase;
import com.calnorix.communication.generated.model.EventVideoPlayHelper;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.library.utils.Broadcaster;
import com.calnorix.models.exceptions.NotReadyException;
import com.calnorix.models.videoListWrappers.ChannelVideoListWrapper;
import com.calnorix.models.videoListWrappers.HistoryVideoListWrapper;
import com.calnorix.models.videoListWrappers.VideoListWrapper;
import com.calnorix.utils.Logger;
import com.calnorix.utils.CalnorixPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoListModel {

    private static final Logger log = Logger.getLogger(VideoListModel.class);
    /**
     * Created lazily by getInstance on its first call.
     */
    private static VideoListModel sInstance;

    private VideoHistoryModel mHistory = new VideoHistoryModel();
    /**
     * Index 0 is the current video; the rest play in order after it.
     */
    private List<Video> mItems = new ArrayList<>();
    private VideoListWrapper mVideoListWrapper;
    private VideoListBroadcaster mBroadcaster = new VideoListBroadcaster();

    private VideoListModel() {
        mHistory.setListener(new VideoHistoryModel.Listener() {
            @Override
            public void onChange() {
                // Runs after a history restore: restored videos leave the queue, but the current
                // one is pulled back out of history, its date cleared, and kept at the head so
                // playback does not jump.
                Video currentVideo = getCurrent();
                mItems = mHistory.removeWatchedVideos(mItems);
                if (currentVideo != null && !mItems.contains(currentVideo)) {
                    currentVideo.setWatchedDate(null);
                    mHistory.remove(currentVideo);
                    mItems.add(0, currentVideo);
                }
                mBroadcaster.dispatchChange();
            }
        });
    }

    public static boolean hasInstance() {
        return sInstance != null;
    }

    public static VideoListModel getInstance() {
        if (sInstance == null) {
            sInstance = new VideoListModel();
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        mBroadcaster.addListener(listener);
    }

    public List<Video> getHistory() {
        return mHistory.getAllItems();
    }

    public void clearUserHistory() {
        mHistory.clear();
        mItems.clear();
        CalnorixPreferences.getInstance().clearUserHistory();
    }

    public void saveHistory() {

        mHistory.persist();
    }

    public int getStreamSize() {
        // Filtered history plus queue, which matches the length of getAllItems.
        return mItems.size() + mHistory.size();
    }

    public int getItemsSize() {
        return mItems.size();
    }

    public String getName() {
        if (mVideoListWrapper != null) {
            return mVideoListWrapper.getDisplayedName();
        }

        log.w("VideoListWrapper should not be null");
        return "";
    }

    public int getCurrentIndex() {
        // History entries come before the current video in getAllItems, so its index equals the
        // history size.
        return mHistory.size();
    }

    public Video getCurrent() {
        Video current = null;
        if (!mItems.isEmpty()) {
            current = mItems.get(0);
        }
        return current;
    }

    public void setCurrent(Video item) {
        setCurrent(item, true);
    }

    public void setCurrent(Video video, boolean addToHistory) {
        setCurrent(getCurrent(), video, addToHistory);
    }

    public StreamEnum getStreamType() throws NotReadyException {
        if (this.mVideoListWrapper == null) {
            throw new NotReadyException();
        }

        return this.mVideoListWrapper.getType();
    }

    private void setCurrent(Video from, Video to, boolean addToHistory) {
        // Change current if it is not same.
        if (to != from && to != null) {
            EventVideoPlayHelper.getInstance().setVideo(to.getUuid());

            // If the target was in history it is taken out and its date cleared, then moved to the
            // head.
            insureNotInHistoryList(to);
            mItems.remove(to);
            mItems.add(0, to);

            if (from != null) {
                // Add to history.
                if (addToHistory) {
                    // The old current goes to history and leaves the queue; without addToHistory
                    // it stays at index 1, right after the new head.
                    mHistory.add(from);
                    // Remove from item.
                    mItems.remove(from);
                }
                // Stamped as watched even when it stays in the queue, so a later setStream files
                // it into history.
                from.setWatchedDate(System.currentTimeMillis());
            }
            // Broadcast.
            mBroadcaster.dispatchCurrentChange();
        }
    }

    public List<Video> getAllItems() {
        // Filtered history first, then the queue, matching the indexes used by getCurrentIndex.
        List<Video> result = new ArrayList<>(mHistory.getItems());
        result.addAll(mItems);
        return result;
    }

    public boolean hasNext() {
        // True only when a video follows the current one at index 1.
        return mItems.size() > 1;
    }

    public Video next() {
        Video next = null;
        if (hasNext()) {
            // Makes index 1 current and moves the old current into history.
            setCurrent(mItems.get(1));
            next = getCurrent();
        }
        return next;
    }

    public boolean hasPrevious() {
        return mHistory.size() > 0;
    }

    public Video previous() {
        Video previous = null;
        if (hasPrevious()) {
            // The last history entry becomes current, and the old current moves to index 1 without
            // being added to history.
            setCurrent(mHistory.getLast(), false);
            previous = getCurrent();
        }
        return previous;
    }

    private void clear() {
        // Empties the queue only; with no current left, setCurrent(null) does nothing and no
        // broadcast is sent.
        mItems.clear();
        setCurrent(null);
    }

    public void remove(Video videoToDelete) {

        if (videoToDelete != null) {
            int position = mItems.indexOf(videoToDelete);

            // The current video at index 0 is never removed here; setCurrent on the unchanged head
            // does nothing, and only the change event is sent.
            if (position > 0) {
                this.mItems.remove(position);
                this.setCurrent(mItems.get(0));
                mBroadcaster.dispatchChange();
            }
        }
    }

    private void insureNotInHistoryList(Video video) {
        // The video is appended to the queue so callers can then move it to where they want it.
        int index = mHistory.indexOf(video);
        if (index != -1) {
            mHistory.remove(index);
            mItems.add(video);
            video.setWatchedDate(null);
        }
    }

    public void removeFromHistoryList(Video video) {
        int index = mHistory.indexOf(video);
        // Unlike insureNotInHistoryList, the video is not put back in the queue and no event is
        // sent.
        if (index != -1) {
            mHistory.remove(index);
            video.setWatchedDate(null);
        }
    }

    public void queue(Video video) {
        // Remove from history list.
        insureNotInHistoryList(video);
        // Remove from stream.
        mItems.remove(video);
        // Add.
        mItems.add(mItems.size() == 0 ? 0 : 1, video);
        // Broadcast.
        mBroadcaster.dispatchChange();
    }

    public void setStream(VideoListWrapper videoListWrapper) {
        // Kept so that, once the new list is loaded, the old current can be moved into history.
        Video currentVideo = getCurrent();
        // The history flag and filter are set before the new list loads, so removeWatchedVideos
        // and the history view use the new rules.
        mHistory.setGlobalHistoryDisabled(videoListWrapper instanceof HistoryVideoListWrapper);
        ChannelBase filterChannel = null;
        if (videoListWrapper instanceof ChannelVideoListWrapper) {
            filterChannel = ((ChannelVideoListWrapper) videoListWrapper).getChannel();
        }
        mHistory.setChannelFilter(filterChannel);
        if (mVideoListWrapper != null) {
            mVideoListWrapper.restore();
        }
        mVideoListWrapper = videoListWrapper;
        mVideoListWrapper.prepare();
        // Watched items in the old queue move into history before the queue is cleared.
        addToHistory();
        clear();
        mItems = mHistory.removeWatchedVideos(videoListWrapper.getVideos());
        // If the new head differs, the old current goes to history with a fresh date and a
        // current-change event comes before the ready event.
        setCurrent(currentVideo, getCurrent(), true);
        mBroadcaster.dispatchReady();
    }

    private void addToHistory() {
        // Removing through the iterator keeps the walk valid while items leave the list.
        Iterator<Video> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            Video video = iterator.next();
            if (video.isWatched()) {
                mHistory.add(video);
                iterator.remove();
            }
        }
    }

    public void restoreHistory(List<Video> videos) {

        this.mHistory.restore(videos);
    }

    public void addVideos(List<Video> videos) {

        // Compares with the filtered history plus the queue, so a video hidden by the filter can
        // still be added.
        List<Video> allVideos = this.getAllItems();

        for (Video v : videos) {

            if (!allVideos.contains(v)) {

                this.mItems.add(v);
            }
        }

        mBroadcaster.dispatchChange();
    }

    /**
     * Keeps the current video, if any, at the head and replaces everything after it.
     */
    public void reloadVideos(List<Video> videos) {

        Video current = this.getCurrent();
        this.mItems.clear();
        if (current != null) {
            this.mItems.add(current);
        }
        // addVideos skips duplicates of the kept head and of history, then sends the change event.
        this.addVideos(videos);
    }

    public void removeListener(Listener listener) {
        mBroadcaster.removeListener(listener);
    }

    public interface Listener {
        void onReady();
        void onChange();
        void onCurrentChange();
    }

    /**
     * Empty implementations, so listeners override only the events they need.
     */
    public abstract static class ListenerAdapter implements Listener {
        @Override
        public void onReady() {
        }

        @Override
        public void onChange() {
        }

        @Override
        public void onCurrentChange() {
        }
    }

    public static class VideoListBroadcaster extends Broadcaster<Listener> {

        public void dispatchCurrentChange() {
            // Each dispatch walks the listeners between openIterator and closeIterator of the
            // Broadcaster base.
            Iterator<Listener> iterator = openIterator();
            while (iterator.hasNext()) {
                Listener listener = iterator.next();
                listener.onCurrentChange();
            }
            closeIterator();
        }
        public void dispatchChange() {
            Iterator<Listener> iterator = openIterator();
            while (iterator.hasNext()) {
                Listener listener = iterator.next();
                listener.onChange();
            }
            closeIterator();
        }
        public void dispatchReady() {
            Iterator<Listener> iterator = openIterator();
            while (iterator.hasNext()) {
                Listener listener = iterator.next();
                listener.onReady();
            }
            closeIterator();
        }
    }
}
