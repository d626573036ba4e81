/*
 * Abstract base for the playback screens. onCreate restarts the app if process state was lost,
 * sets the API token, inflates the subclass layout, wires the player, data, list and menu
 * fragments in initViews, and then asks the subclass to load the newscast. One mFullScreen flag
 * drives orientation, drawer lock, action bar visibility, player size and content padding, and
 * subclasses hook in through setOrientation and setPlayerSize. A list-model listener, active from
 * onStart to onStop, asks for more newscast videos when playback gets close to the end of the
 * list. VideoRequests errors are turned into alert dialogs, with at most one open at a time, and
 * an unauthorized or forbidden error logs the user out when its dialog is dismissed. getClazz
 * picks the handset, tablet or Fire TV subclass.
 */
package com.calnorix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.facebook.CallbackManager;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.ApiInvoker;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.api.UserApi;
import com.calnorix.communication.generated.model.ActionEnum;
import com.calnorix.communication.generated.model.EventInterface;
import com.calnorix.communication.generated.model.EventVideoPlay;
import com.calnorix.communication.generated.model.EventVideoPlayHelper;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.communication.generated.response.ApiErrorResponse;
import com.calnorix.communication.generated.response.HttpForbidden;
import com.calnorix.communication.generated.response.HttpNetworkError;
import com.calnorix.communication.generated.response.HttpNotFound;
import com.calnorix.communication.generated.response.HttpTimeoutError;
import com.calnorix.communication.generated.response.HttpUnauthorized;
import com.calnorix.fragments.PlayerFragment;
import com.calnorix.fragments.ShareDialogFragment;
import com.calnorix.fragments.UserActionListener;
import com.calnorix.fragments.menu.MenuFragment;
import com.calnorix.fragments.videoData.VideoDataFragment;
import com.calnorix.fragments.videoList.VideoListFragment;
import com.calnorix.models.Category;
import com.calnorix.models.Channel;
import com.calnorix.models.Followable;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.exceptions.NotReadyException;
import com.calnorix.network.Stats;
import com.calnorix.toReorganize.FragmentListener;
import com.calnorix.toReorganize.ScheduleActivity;
import com.calnorix.toReorganize.ScheduleDialogFragment;
import com.calnorix.toReorganize.locales.MyLocale;
import com.calnorix.toReorganize.streams.UserDataHolder;
import com.calnorix.toReorganize.utils.ActionBarUtils;
import com.calnorix.toReorganize.utils.FragmentAlertDialog;
import com.calnorix.toReorganize.utils.KeyboardUtils;
import com.calnorix.toReorganize.utils.ViewHelper;
import com.calnorix.toReorganize.view.ExpandableState;
import com.calnorix.toReorganize.view.ResizableDrawerLayout;
import com.calnorix.toReorganize.view.VideoGroupLayout;
import com.calnorix.utils.Logger;
import com.calnorix.utils.Orientation;
import com.calnorix.utils.VideoRequests;
import com.calnorix.utils.CalnorixPreferences;

public abstract class MainActivity extends CalnorixAppActivity
		implements MenuFragment.Listener,
		FragmentListener,
		ScheduleDialogFragment.Listener,
		VideoRequests.Listener {

	// Views
	protected ResizableDrawerLayout mDrawerLayout;
	protected VideoListFragment mVideoListFragment;
	protected PlayerFragment mPlayerFragment;
	protected MenuFragment mFragmentMenu;
	protected VideoDataFragment mVideoDataFragment;
	protected VideoGroupLayout mVideoGroupLayout;
	private Toolbar mToolbar;
	protected ActionBarDrawerToggle mABDrawerToggle;
	// others
	protected View mContent;
	private VideoListModel mVideoListModel;
	protected boolean mFullScreen = false;
	private CallbackManager mFacebookCallbackManager;

	protected static final String DIALOG_TAG = "dialog";
	/**
	 * When the current index plus this many items reaches the list size, more newscast videos are
	 * requested.
	 */
	protected static final int THRESHOLD_UNWATCHED_VIDEOS = 5;

	protected static final Logger log = Logger.getLogger(MainActivity.class);

	protected abstract int getContentViewId();
	protected abstract void loadNewscast();

	public void setFacebookCallback(CallbackManager callbackManager){
		this.mFacebookCallbackManager = callbackManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state without the list-model singleton, or no user-data holder, means the process
		// was recreated, so the app is restarted.
		if( (savedInstanceState != null && !VideoListModel.hasInstance() )
	         || !UserDataHolder.hasInstance()){
			//Application was killed and restored in memory
			finish();
			App.restart();
		}

		CalnorixPreferences prefs = CalnorixPreferences.getInstance();
		String token = prefs.getAuthorizationToken();
		// The token is set before loadHistory and loadNewscast below start any API requests.
		ApiInvoker.getInstance().setAuthentication(token,ApiInvoker.AuthenticationType.TOKEN);

		// The layout must be inflated before the findViewById calls here and in initViews.
		setContentView(getContentViewId());

		/* Firetv doesn't use toolbar */
		if (!App.getConfiguration().isFireTv) {
			this.mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
			setSupportActionBar(this.mToolbar);
			ActionBarUtils.showActionBarNoLogoWithUp(this, (Toolbar) this.findViewById(R.id.toolbar), false);
		}
		mVideoListModel = VideoListModel.getInstance();

		VideoRequests.getInstance().loadHistory();

		// initViews must come before loadNewscast so the fragments are in place; subclass
		// overrides call super first.
		this.initViews();
		this.loadNewscast();

		// This listener is cleared in onPause and set again in onResume, so errors are only
		// delivered while the activity is in the foreground.
		VideoRequests.getInstance().setListener(this);

	}

	@Override
	protected void onStart(){
		super.onStart();

		// mListener is a field initializer, so it already exists here.
		this.mVideoListModel.addListener(this.mListener);
	}

	@Override
	protected void onStop() {
		// The history is saved and the listener removed before super.onStop, while the model is
		// still reachable through getInstance.
		VideoListModel.getInstance().saveHistory();
		VideoListModel.getInstance().removeListener(this.mListener);

		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();

		VideoRequests.getInstance().setListener(this);

		// Returning to the activity always leaves fullscreen.
		this.setFullscreen(false);

		CalnorixPreferences prefs = CalnorixPreferences.getInstance();
		// For US users who have not yet seen the local channels, the left menu opens on resume.
		if(MyLocale.isUs() && prefs.wasLocalChannelsSeen() == false) {
			this.mDrawerLayout.openDrawer(Gravity.LEFT);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(this.mFacebookCallbackManager != null){
			// Results are passed to the Facebook callback manager only after one has been
			// registered through setFacebookCallback.
			this.mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void share() {
		Video video = VideoListModel.getInstance().getCurrent();
		if(video != null) {
			// The player is paused while the share dialog is up, and cancelling the dialog resumes
			// it.
			this.mPlayerFragment.pause();
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mPlayerFragment.resume();
				}
			};
			this.showDialog(ShareDialogFragment.newInstance(video, cancelListener));
		}
	}

	@Override
	public void onShowSchedule(){
		Intent i = new Intent(this, ScheduleActivity.getClazz());
		i.putExtra("inApp", true);
		startActivity(i);
	}

	@Override
	public void onToggleFollowed(Followable model) {
		this.toggleModel(model);
		this.mVideoDataFragment.updateFollowIcon();
	}

	private void toggleModel(Followable model) {

		// Only channel follow changes refresh the newscast; category requests use a listener that
		// does nothing extra.
		ApiResponseListener<ApiModel> refreshNewscastApiResponseListener = new ApiResponseListener<ApiModel>(ApiModel.class) {
			@Override
			public void onResponse(ApiModel obj) {
				VideoRequests.getInstance().refreshNewscast();
			}
		};

		String userUuid = CalnorixPreferences.getInstance().getCurrentUser().getUuid();
		String modelUuid = model.getUuid();

		// A followed model sends a PUT and a FOLLOW stat, and an unfollowed one sends a DELETE and
		// an UNFOLLOW stat. A model that is neither a Channel nor a Category sends nothing.
		if (model.isFollowed()) {
			if (model instanceof Channel) {
				UserApi.usersChannelsChannelUuidPut(userUuid, modelUuid, true,
						refreshNewscastApiResponseListener);
				Stats.trackEventChannel(modelUuid, ActionEnum.FOLLOW);
			} else if(model instanceof Category){
				UserApi.usersCategoriesCategoryUuidPut(userUuid, modelUuid, true,
						new ApiResponseListener<ApiModel>(ApiModel.class));
				Stats.trackEventCategory(modelUuid, ActionEnum.FOLLOW);
			}
		} else {
			if (model instanceof Channel) {
				UserApi.usersChannelsChannelUuidDelete(userUuid, modelUuid,
						refreshNewscastApiResponseListener);
				Stats.trackEventChannel(modelUuid, ActionEnum.UNFOLLOW);
			}
			else if(model instanceof Category){
				UserApi.usersCategoriesCategoryUuidDelete(userUuid, modelUuid,
						new ApiResponseListener<ApiModel>(ApiModel.class));
				Stats.trackEventCategory(modelUuid, ActionEnum.UNFOLLOW);
			}
		}
	}

	protected void initViews() {

		FragmentManager sfManager = this.getSupportFragmentManager();
		this.mPlayerFragment = (PlayerFragment)sfManager.findFragmentById(R.id.fragment_player);
		// The player and data fragments share one action listener, so share, follow and fullscreen
		// are handled in one place.
		this.mPlayerFragment.setListener(this.mUserActionListener);

		this.mVideoDataFragment = (VideoDataFragment)sfManager.findFragmentById(R.id.fragment_video_data);
		this.mVideoDataFragment.setListener(this.mUserActionListener);

		this.mVideoListFragment = (VideoListFragment)sfManager.findFragmentById(R.id.fragment_video_list);
		this.mFragmentMenu = (MenuFragment)sfManager.findFragmentById(R.id.fragment_menu);
		this.mDrawerLayout = (ResizableDrawerLayout)this.findViewById(R.id.drawerLayout);
		this.mVideoGroupLayout = (VideoGroupLayout)this.findViewById(R.id.video_group_layout);

		this.mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
		this.mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_right, Gravity.RIGHT);

		// On Fire TV mToolbar stays null, because onCreate skips the toolbar setup there.
		this.mABDrawerToggle = new ActionBarDrawerToggle(this, this.mDrawerLayout,
													this.mToolbar,
													R.string.navigation_drawer_open,
													R.string.navigation_drawer_close);

		this.mContent = this.findViewById(R.id.main_content_layout);

	}

	@Override
	public void onStreamChange(){
		// A stream change is recorded as the reason for the next play event, and the left menu is
		// closed.
		EventVideoPlayHelper.getInstance().addEvent(EventVideoPlay.ReasonEnum.STREAM_CHANGE);
		this.mDrawerLayout.closeDrawer(Gravity.LEFT);
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// syncState runs after restore so the drawer indicator matches whether the drawer is open.
		this.mABDrawerToggle.syncState();
	}

	@Override
	public void onBackPressed() {

		// The player is told about every back press before the rest of the handling runs.
		this.mPlayerFragment.backPressed();

		// Order of handling: leave fullscreen first, then collapse an expanded video data panel,
		// and only then fall through to the default back behaviour.
		if( this.mFullScreen ){
			this.setFullscreen(false);
		}
		else if( this.mVideoGroupLayout != null && this.mVideoGroupLayout.getState() == ExpandableState.EXPANDED ) {
			/* If Video Data is expanded then collapse it*/
			this.mVideoGroupLayout.collapse();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		VideoRequests.getInstance().setListener(null);
	}


	protected UserActionListener mUserActionListener = new UserActionListener() {

		@Override
		public void onShare() {
			share();
		}

		@Override
		public void onToggleFollowed() {
			// This follows or unfollows the current video's channel and then refreshes the menu,
			// which lists followed items.
			toggleModel(VideoListModel.getInstance().getCurrent().getChannel());
			MainActivity.this.mFragmentMenu.dataChanged();
		}

		@Override
		public void onToggleFullScreen(){
			MainActivity.this.setFullscreen(!MainActivity.this.mFullScreen);
		}

	};

	public class DrawerListener extends ResizableDrawerLayout.Listener {

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// Only the left drawer animates the toolbar toggle.
			if( MainActivity.this.mDrawerLayout.checkDrawerViewGravity(drawerView, Gravity.LEFT) ) {
				MainActivity.this.mABDrawerToggle.onDrawerSlide(drawerView, slideOffset);
			}
		}

		@Override
		public void onDrawerOpened(View drawerView) {

			// Any drawer other than the left one is tracked as the browser panel and does not
			// touch the toggle.
			if( !MainActivity.this.mDrawerLayout.checkDrawerViewGravity(drawerView, Gravity.LEFT) ) {
				Stats.trackEventInterface(EventInterface.PanelEnum.BROWSER);
				return;
			}

			MainActivity.this.mABDrawerToggle.onDrawerOpened(drawerView);
			Stats.trackEventInterface(EventInterface.PanelEnum.MENU);
		}

		@Override
		public void onDrawerClosed(View drawerView) {

			KeyboardUtils.hideKeyboard(getCurrentFocus());

		}
	}

	public boolean setFullscreen(boolean value){
		// The early return makes repeated calls do nothing, and it also ends the recursion with
		// subclass setOrientation overrides that call setFullscreen.
		if(this.mFullScreen == value){
			return this.mFullScreen; /*nothing to do*/
		}

		// The flag is stored before setOrientation so that a nested setFullscreen call sees the
		// new value.
		this.mFullScreen = value;
		this.mPlayerFragment.setFullScreen(this.mFullScreen);

		ViewHelper.toggleFullscreen(getWindow().getDecorView(), this.mFullScreen);

		if(this.mFullScreen){
			this.setOrientation(Orientation.LANDSCAPE);
			this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			if(this.getSupportActionBar() != null) {
				this.getSupportActionBar().hide();
			}
			this.mDrawerLayout.closeDrawers();
			if(this.mVideoGroupLayout != null) {
				this.mVideoGroupLayout.hide();
			}
		}
		else{
			this.setOrientation(Orientation.PORTRAIT);
			this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			if(this.getSupportActionBar() != null) {
				this.getSupportActionBar().show();
			}
			if(this.mVideoGroupLayout != null) {
				this.mVideoGroupLayout.show();
			}
		}

		// Player size and padding are recomputed last, after the orientation and the bars have
		// changed.
		this.setPlayerSize();
		this.setContentPadding();

		return this.mFullScreen;
	}

	/**
	 * These two hooks are empty here; subclasses override them to change orientation and resize
	 * the player.
	 */
	public void setOrientation(int orientation) {}

	protected void setPlayerSize(){}

	protected void setContentPadding(){
		if(this.mFullScreen) {
			this.mContent.setPadding(0, 0, 0, 0);
		}
		else{
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			// When the status bar is visible, rect.top equals its height; a value of 0 falls back
			// to the dimension resource.
			int statusBarHeight = rect.top != 0 ? rect.top
					              : (int)getResources().getDimension(R.dimen.status_bar_height);
			this.mContent.setPadding(0, statusBarHeight, 0, 0);
		}
	}
	private void hideScheduleDialog() {
		FragmentManager fm = getSupportFragmentManager();
		// DIALOG_TAG is the same tag showDialog uses, so this removes whichever dialog is
		// currently showing under it.
		Fragment fragment = fm.findFragmentByTag(DIALOG_TAG);
		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commit();
		}
	}

	@Override
	public void onScheduleSubmit() {
		this.hideScheduleDialog();
	}

	@Override
	public void onScheduleCancel() {
		this.hideScheduleDialog();
	}

	public static Class<?> getClazz(){
		// Handset is checked before tablet, and a configuration that is neither gets the Fire TV
		// activity.
		return App.getConfiguration().isHandset ? HandsetPlayMainActivity.class :
			   (App.getConfiguration().isTablet ? TabletPlayMainActivity.class :
					   								FireTvMainActivity.class );
	}

	/**
	 * Set by showDialog and cleared in onDestroyed; while it is non-null, any new dialog request
	 * is dropped.
	 */
	protected DialogFragment mShownDialog;

	@Override
	public void onDestroyed() {
		this.mShownDialog = null;
	}

	private void showErrorDialog(int message) {
		FragmentAlertDialog dialog = FragmentAlertDialog.newInstance(message);
		dialog.setListener(mLogoutListener);

		this.showDialog(dialog);
	}

	protected void showDialog(DialogFragment dialogFragment) {
		if(!this.mActivityVisible || this.mShownDialog != null) {
			return; //Don't open dialogs if activity is not visible or we already have an open  dialog
		}

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prevFragment = fm.findFragmentByTag(DIALOG_TAG);
		if (prevFragment != null) {
			ft.remove(prevFragment);
		}
		// Because the transaction is on the back stack, the back key dismisses the dialog.
		ft.addToBackStack(null);
		dialogFragment.show(ft, DIALOG_TAG);

		this.mShownDialog = dialogFragment;
	}

	private VideoListModel.ListenerAdapter mListener = new VideoListModel.ListenerAdapter() {
		// Example with 20 items: index 15 gives 15 + 5 >= 20, so a request is sent and the flag
		// becomes true; at index 16 the flag blocks a second request and is reset, so index 17
		// would request again.
		private boolean mRequestingMore = false;
		@Override
		public void onCurrentChange(){
			boolean needMoreItems = false;
			try{
				needMoreItems = ( mVideoListModel.getStreamType().equals(StreamEnum.NEWSCAST) &&
										mVideoListModel.getCurrentIndex() + THRESHOLD_UNWATCHED_VIDEOS
										>= mVideoListModel.getAllItems().size());
			}catch (NotReadyException ignored){
				log.d("StreamType not set yet");
			}
			if(needMoreItems && !mRequestingMore) {
				this.mRequestingMore = true;
				VideoRequests.getInstance().requestMoreNewscastVideos();
			} else{
				this.mRequestingMore = false;
			}
		}

		@Override
		public void onReady(){
			mFragmentMenu.dataChanged();
		}
	};



	private FragmentAlertDialog.Listener mLogoutListener = new FragmentAlertDialog.Listener(){

		@Override
		public void onDismiss() {
			// Dismissing the unauthorized or forbidden dialog logs out and closes this screen.
			App.logout();
			finish();
		}
	};

	@Override
	public void onError(ApiErrorResponse error) {
		int unrecoverableMessage = R.string.session_server_error;
		int networkErrorMessage = R.string.session_network_error;

		// Network and timeout errors show a plain message without logging out.
		if(error instanceof HttpNetworkError || error instanceof HttpTimeoutError){
			this.showDialog(FragmentAlertDialog.newInstance(networkErrorMessage));
		}
		else if(error instanceof HttpUnauthorized ||
				error instanceof HttpForbidden){   /* Shows the error and logs out on dismiss */
			this.showErrorDialog(unrecoverableMessage);
		}
		else if( error instanceof HttpNotFound ){
			//Not found errors are ignored here
		}
		else { //Unhandled errors
			// Any other error shows the server message, but without the logout listener.
			this.showDialog(FragmentAlertDialog.newInstance(unrecoverableMessage));
		}
	}

	@Override
	public void onVideoNotFound() {
		// Handling of a missing video is left to the player fragment.
		this.mPlayerFragment.videoNotFound();
	}

}
