/*
 * Base adapter that shows the shared VideoListModel's items as rows that can be tapped to play,
 * queued, removed or dragged. The constructor registers with the model, and any list or
 * current-video change reloads the items and clears the selection; removeListener undoes that
 * registration. getView binds each row and attaches one VideoItemDragger per view. removeItem sets
 * index ranges that make the following rebinds slide rows in, and the ranges are reset after 50
 * ms. Subclasses choose the drag direction and the two slide animations.
 */
package com.calnorix.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.model.EventVideoPlay;
import com.calnorix.communication.generated.model.EventVideoPlayHelper;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.views.VideoItemView;
import com.calnorix.views.widgets.videoList.VideoItemDragger;

import java.util.List;

public abstract class VideoListAdapter extends BaseAdapter {

	private static final int DELAY_MILLIS = 50;
	protected int mDragDirection;
	protected final VideoListModel mVideoListModel;
	protected final LayoutInflater mInflater;
	protected VideoItemView mSelectedView;
	protected View mDraggedView;
	protected Video mSelectedVideoItem = null;
	protected List<Video> mItems;
	protected Animation mAnimSlideInEnd;
	protected Animation mAnimSlideInStart;
	/**
	 * The four bounds are inclusive row ranges for slide-in animations; -1 for both ends matches
	 * no row, since positions start at 0.
	 */
	protected int mEndSlideMin = -1;
	protected int mEndSlideMax = -1;
	protected int mStartSlideMin = -1;
	protected int mStartSlideMax = -1;

	public interface Listener {
		void onNext(View view);

		void onRemove(View view);
	}

	public VideoListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mVideoListModel = VideoListModel.getInstance();
		// Field initializers run before this body, so the listener passed here is already set.
		mVideoListModel.addListener(mVideoListListener);
		mItems = mVideoListModel.getAllItems();
		// Runs inside the base constructor, so overrides may use only the context and the base
		// fields.
		loadAnimations(context);
		reloadList();
	}

	private VideoListModel.Listener mVideoListListener = new VideoListModel.ListenerAdapter() {

		@Override
		public void onChange() {
			update();
		}

		@Override
		public void onCurrentChange() {
			update();
		}

		private void update() {
			reloadList();
		}
	};

	/**
	 * The tapped item is cleared on every reload because it may no longer be in the list.
	 */
	private void reloadList() {
		mSelectedVideoItem = null;
		mItems = mVideoListModel.getAllItems();
		notifyDataSetChanged();
	}

	protected abstract void loadAnimations(Context context);

	public int getCurrentVideoPosition() {
		return getItemPosition(mVideoListModel.getCurrent());
	}

	/**
	 * Gives -1 when the list is unset or the item, including a null current video, is not in it.
	 */
	public int getItemPosition(Video item) {
		return (mItems != null) ? mItems.indexOf(item) : -1;
	}

	@Override
	public int getCount() {
		return (mItems != null) ? mItems.size() : 0;
	}

	@Override
	public Video getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void deselect() {
		mDraggedView = null;
		mSelectedVideoItem = null;
		if (mSelectedView != null) {
			mSelectedView = null;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoItemView videoItemView;
		final Video item = getItem(position);

		if (convertView == null) {
			videoItemView = (VideoItemView) mInflater.inflate(R.layout.video_list_item, parent, false);
			videoItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A click that arrives right after a drag on the same row is ignored, and only
					// the drag marker is cleared.
					if (v != mDraggedView) {
						selectView((VideoItemView) v);
						// the view may have been recycled, so read the item it shows now
						Video clickedItem = (Video) v.getTag(R.id.video_item);
						// Tapping the current video selects it but does not restart it.
						if (!clickedItem.equals(mVideoListModel.getCurrent())) {
							playItem(v);
						}
					} else {
						mDraggedView = null;
					}
				}
			});

		} else {
			videoItemView = (VideoItemView) convertView;
		}

		// Only the current video's row is checked and has its controls hidden.
		videoItemView.setChecked(item.equals(mVideoListModel.getCurrent()));
		videoItemView.setControlsVisibility(!item.equals(mVideoListModel.getCurrent()));
		videoItemView.setTitle(item.getTitle());
		videoItemView.setTime(item.getDurationFormatted());
		videoItemView.setColorFilter(item.isWatched());
		videoItemView.setImageUrl(item.getThumbUrl(), App.getImageLoader());
		videoItemView.setTags(R.id.video_item, item);
		// Passes true only for the row right after the current video; with no current video in the
		// list, that is row 0.
		videoItemView.setQueueInvisibility(position == getCurrentVideoPosition() + 1);
		videoItemView.setListener(new Listener() {

			@Override
			public void onNext(View view) {
				queueItem(view);
			}

			@Override
			public void onRemove(View view) {
				removeItem(view);
			}
		});

		// Recycled views keep the dragger attached on their first bind, so each view gets exactly
		// one.
		if (videoItemView.getTag(R.id.video_item_dragger) == null) {
			VideoItemDragger draggerListener = new VideoItemDragger(videoItemView, parent, new VideoItemDragger.DragListener() {

				@Override
				public void onStartDrag(View view) {
					mDraggedView = view;
					mSelectedVideoItem = null;
					// Starting a drag cancels any tap selection and hides that row's controls.
					if (mSelectedView != null) {
						View controlsContainer = mSelectedView.findViewById(R.id.video_item_controls);
						mSelectedView = null;
						controlsContainer.setVisibility(View.GONE);
					}
				}

				@Override
				public void onStopDrag(View view) {
					mDraggedView = null;
				}

				@Override
				public void onRemove(View view) {
					removeItem(view);
				}
			}, mDragDirection);
			videoItemView.setTag(R.id.video_item_dragger, draggerListener);
		}

		// End-slide ranges are checked first. For example, removing position 3 from 6 rows sets
		// start 0..2 and end 3..6, so rows from the removed position onward slide in from the end
		// and earlier rows from the start.
		if (position >= mEndSlideMin && position <= mEndSlideMax) {
			Animation anim = mAnimSlideInEnd;
			anim.reset();
			videoItemView.setAnimation(anim);
			anim.start();
		} else if (position >= mStartSlideMin && position <= mStartSlideMax) {
			Animation anim = mAnimSlideInStart;
			anim.reset();
			videoItemView.setAnimation(anim);
			anim.start();
		}
		return videoItemView;
	}

	protected void removeItem(View view) {
		Video item = (Video) view.getTag(R.id.video_item);
		int itemPosition = getItemPosition(item);
		mStartSlideMin = 0;
		// An item not found gives position -1, so the start range 0..-2 is empty and every row
		// slides in from the end.
		mStartSlideMax = itemPosition - 1;
		mEndSlideMin = itemPosition;
		// The count is read before the removal, so the end range includes one position past the
		// new last row.
		mEndSlideMax = getCount();
		mVideoListModel.remove(item);
		mSelectedVideoItem = null;
		// After 50 ms the ranges are cleared so later rebinds, such as scrolling, do not animate.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mEndSlideMin = -1;
				mEndSlideMax = -1;
				mStartSlideMin = -1;
				mStartSlideMax = -1;
			}
		}, DELAY_MILLIS);
	}

	public void playItem(View v) {
		// The item is queued before it is made current, and the play event is logged with the
		// reason that another video in the stream was selected.
		queueItem(v);
		EventVideoPlayHelper.getInstance().addEvent(EventVideoPlay.ReasonEnum.SELECT_OTHER_IN_STREAM);
		mVideoListModel.setCurrent((Video) v.getTag(R.id.video_item));
	}

	protected void queueItem(View v) {
		mVideoListModel.queue((Video) v.getTag(R.id.video_item));
	}

	public void selectView(VideoItemView v) {
		mSelectedView = v;
		// Clearing the ranges keeps the rebind from selection from replaying slide animations.
		mEndSlideMin = -1;
		mEndSlideMax = -1;
		mStartSlideMin = -1;
		mStartSlideMax = -1;
		Video item = (Video) v.getTag(R.id.video_item);
		// This is an identity comparison; the list is refreshed only when a non-current row is
		// tapped.
		if (item != mVideoListModel.getCurrent()) {
			mSelectedVideoItem = item;
			notifyDataSetChanged();
		}
	}

	/**
	 * Must be called when the adapter is dropped, because the model holds a reference to its
	 * listener.
	 */
	public void removeListener() {
		mVideoListModel.removeListener(mVideoListListener);

	}
}
