/*
 * Keeps the watch history as a master list plus a filtered view that VideoListModel reads. The
 * view is empty while history is disabled, holds every item when no channel filter is set, and
 * otherwise holds only that channel's videos. Single adds and removes update both lists together;
 * restore merges the server and saved lists into the master list, sorts by watch date, trims by
 * count and age, rebuilds the view and notifies the listener. Persist saves only the master list.
 */
package com.calnorix.models;

import android.os.AsyncTask;

import com.calnorix.communication.generated.model.ChannelBase;
import com.calnorix.utils.CalnorixPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class VideoHistoryModel {

    private static final int MAX_HISTORY = 100;
    /**
     * Thirty days in milliseconds, 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, computed as a long
     * because it exceeds the int range.
     */
    private static final long MAX_AGE = 30l * 24 * 60 * 60 * 1000;

    private List<Video> mItems = new ArrayList<>();
    /**
     * Derived from mItems; positions used by indexOf, getLast and remove(int) all refer to this
     * list.
     */
    private List<Video> mFilteredItems = new ArrayList<>();
    private ChannelBase mFilterChannel;
    private Listener mListener;
    private boolean mGlobalHistoryDisabled = false;

    public void setGlobalHistoryDisabled(boolean globalHistoryDisabled) {
        // Does not rebuild the filtered view; the flag takes effect at the next rebuild or add.
        this.mGlobalHistoryDisabled = globalHistoryDisabled;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public void setChannelFilter(ChannelBase filterChannel) {
        // A null filter always rebuilds the view, even when none was set before, while an equal
        // channel leaves it untouched.
        if (filterChannel == null || !filterChannel.equals(mFilterChannel)) {
            mFilterChannel = filterChannel;
            updateFilteredList();
        }
    }

    public void clear() {
        mItems.clear();
        mFilteredItems.clear();
    }

    /**
     * Assigns a new list instead of changing the old one, so a list returned earlier by getItems
     * stops tracking the history.
     */
    private void updateFilteredList() {
        if (mGlobalHistoryDisabled) {
            mFilteredItems = new ArrayList<>();
        } else if (mFilterChannel == null) {
            mFilteredItems = new ArrayList<>(mItems);
        } else {
            mFilteredItems = new ArrayList<>();
            for (Video video : mItems) {
                if (mFilterChannel.equals(video.getChannel())) {
                    mFilteredItems.add(video);
                }
            }
        }
    }

    /**
     * Returns a new list of the given videos that are not in the master history, compared with
     * equals; while history is disabled nothing is dropped.
     */
    public List<Video> removeWatchedVideos(List<Video> videos) {
        List<Video> newList;
        if (mGlobalHistoryDisabled) {
            newList = new ArrayList<>(videos);
        } else {
            newList = new ArrayList<>();
            for (Video video : videos) {
                if (!mItems.contains(video)) {
                    newList.add(video);
                }
            }
        }
        return newList;
    }

    public List<Video> getItems() {
        return mFilteredItems;
    }

    public List<Video> getAllItems() {
        return mItems;
    }

    /**
     * Null is ignored, and a video already present is not added twice to either list. While
     * history is disabled, the filtered view stays empty.
     */
    public void add(Video video) {
        if (video != null) {
            if (!mItems.contains(video)) {
                mItems.add(video);
            }
            // Applies the same filter as updateFilteredList, so the view matches a rebuild without
            // doing one.
            if (!mGlobalHistoryDisabled && (mFilterChannel == null || video.getChannel().equals(mFilterChannel))) {
                if (!mFilteredItems.contains(video)) {
                    mFilteredItems.add(video);
                }
            }
        }
    }

    public void remove(Video video) {
        mItems.remove(video);
        mFilteredItems.remove(video);
    }

    public Video getLast() {
        // Newest entry in the filtered view; throws on an empty view, so callers check size first.
        return mFilteredItems.get(mFilteredItems.size() - 1);
    }

    public void remove(int position) {
        // The position is in the filtered view, and the same video is then removed from the master
        // list by equality.
        Video video = mFilteredItems.get(position);
        mItems.remove(video);
        mFilteredItems.remove(position);
    }

    public int size() {
        return mFilteredItems.size();
    }

    public int indexOf(Video video) {
        return mFilteredItems.indexOf(video);
    }

    public void persist() {

        // Saves the master list, so entries hidden by a channel filter or a disabled view are kept
        // too.
        CalnorixPreferences.getInstance().saveVideoListHistory(mItems);
    }

    public void restore(List<Video> videosFromServer) {

        // Merges the server list and then the stored list on the main thread, where the history
        // is also changed and read, after the background step. The listener fires once both are
        // done.
        new RestoreAsyncTask().execute(videosFromServer, CalnorixPreferences.getInstance().getVideoListHistory());
    }

    private List<Video> toSet(List<Video> videos) {
        // Drops duplicates by equals and hashCode while keeping first-seen order, e.g. [A, B, A]
        // becomes [A, B].
        Set<Video> set = new LinkedHashSet<>();
        set.addAll(videos);
        List<Video> result = new ArrayList<>();
        result.addAll(set);
        return result;
    }

    private void applyRestoration(List<Video> restoredHistory) {
        // Null or empty input leaves both lists unchanged.
        if (restoredHistory == null || restoredHistory.isEmpty()) {
            return;
        }

        // For a restored list [A, B] and a current list [B, C], the result is [A, B, C] before
        // sorting.
        List<Video> restored = toSet(restoredHistory);
        // Keep history order.
        restored.removeAll(mItems);
        // Append current list.
        restored.addAll(mItems);
        // Replace new list.
        mItems = new ArrayList<>(restored);

        // Sorting must come first, because limit trims from index 0, which holds the oldest watch
        // only once the list is sorted.
        sort();
        limit();

        updateFilteredList();
    }

    private void sort() {
        Collections.sort(mItems, Video.WATCHED_DATE_COMPARATOR);
    }

    private void limit() {
        // Remove the oldest videos while over the maximum count or age.
        long oldestDate = new Date().getTime() - MAX_AGE;
        // With 103 entries, three heads go for count, then any head older than thirty days; a null
        // watched date at the head ends the age check.
        while (mItems.size() > MAX_HISTORY || (!mItems.isEmpty() && mItems.get(0).getWatchedDate() != null && mItems.get(0).getWatchedDate() < oldestDate)) {
            mItems.remove(0);
        }
    }

    public interface Listener {
        void onChange();
    }

    private class RestoreAsyncTask extends AsyncTask<List<Video>,  Void, List<Video>[]> {

        @Override
        protected List<Video>[] doInBackground(List<Video>... params) {

            // Does no work off the main thread; the lists are just handed on to onPostExecute.
            return params;
        }

        @Override
        protected void onPostExecute(List<Video>[] params) {

            // Each call merges into the list left by the previous one, and a null or empty list is
            // skipped.
            for (List<Video> videoList : params) {
                applyRestoration(videoList);
            }

            // Fires even when both lists were empty and nothing changed.
            if (mListener != null) mListener.onChange();
        }
    }
}
