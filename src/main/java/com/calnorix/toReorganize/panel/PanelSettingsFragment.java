/*
 * Hosts the top-level settings menu and four child settings screens (account, sign-in, sign-up,
 * edit email) in one ViewAnimator, showing one at a time. Each child fragment is declared in the
 * layout, found by id, stored in a map under its view index, and given this class as its listener,
 * so children navigate by calling back here. Opening a view slides it in from the right and then
 * calls the child's onOpenView. Closing slides the other way and returns to the parent screen. The
 * same VIEW_* constants serve as map keys and animator child positions, so the layout's child
 * order must match them.
 */
package com.calnorix.toReorganize.panel;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.model.Device;
import com.calnorix.communication.generated.model.EventInterface;
import com.calnorix.fragments.PlayerFragment;
import com.calnorix.fragments.menu.settings.SettingsFragment;
import com.calnorix.network.Stats;
import com.calnorix.utils.Utils;
import com.calnorix.utils.CalnorixPreferences;

import java.util.HashMap;

public class PanelSettingsFragment extends SettingsFragment implements SettingsFragment.Listener {

	/**
	 * Filled only by addFragment; a missing key gives null, so only the four indices registered in
	 * initViews can be opened.
	 */
	private HashMap<Integer, SettingsFragment> mIndex2SettingsFragment = new HashMap<Integer, SettingsFragment>();

	/**
	 * Stays null unless the installer name maps to a known store, and in that case the rate button
	 * is hidden.
	 */
	private Uri mRateUri = null;
	private ViewAnimator mViewAnimator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The animator is kept because every navigation call below switches its displayed child.
		mViewAnimator = (ViewFlipper) inflater.inflate(R.layout.panel_settings, container, false);
		String installer = Utils.getInstallerName();
		if (installer != null) {
			Device.StoreEnum storeEnum = Device.StoreEnum.fromInstallerName(installer);
			if (storeEnum != null) {
				// Each store supplies its own rate link as a string resource, so the link matches
				// the store the app came from.
				mRateUri = Uri.parse(getString(storeEnum.getRateUriResId()));
			}
		}
		initViews(mViewAnimator);
		return mViewAnimator;
	}

	private void initViews(ViewGroup container) {
		// Only the menu screen's views are wired here; each child fragment wires its own views.
		ViewGroup settingsView = (ViewGroup) container.findViewById(R.id.panel_settings);
		initTopBar(R.string.menu_settings, settingsView);

		View feedback = settingsView.findViewById(R.id.menu_settings_feedback_btn);
		if (App.getConfiguration().isFireTv) {
			// Fire TV shows the feedback details dialog instead of an email client picker
			feedback.setOnClickListener(openFeedbackDetailsDialog);
		}
		else {
			feedback.setOnClickListener(openEmailClientPickerDialog);
		}

		View accountBtn = settingsView.findViewById(R.id.menu_settings_acount_btn);
		accountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOpenSettingsView(VIEW_ACCOUNT);
			}
		});

		View rate = settingsView.findViewById(R.id.menu_settings_rate_btn);
		if (mRateUri != null) rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, mRateUri);
				// If no installed app can handle the rate link, the click does nothing instead of
				// failing with ActivityNotFoundException.
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
		});
		else rate.setVisibility(View.GONE);

		// Each key passed here must equal that fragment's position among the animator's children,
		// because the same number is later passed to setDisplayedChild.
		addFragment(R.id.panel_account, VIEW_ACCOUNT);
		addFragment(R.id.panel_sign_in, VIEW_SIGN_IN);
		addFragment(R.id.panel_sign_up, VIEW_SIGN_UP);
		addFragment(R.id.panel_edit_email, VIEW_EDIT_EMAIL);

		// The menu's back button reports VIEW_SETTINGS to this panel's own outer listener, which
		// closes the whole panel instead of moving between child screens.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onCloseSettingsView(VIEW_SETTINGS);
			}
		});
	}

	private void addFragment(int id, int index) {
		// Requires the layout to declare a SettingsFragment with this id inside the child fragment
		// manager.
		SettingsFragment fragment = (SettingsFragment) getChildFragmentManager().findFragmentById(id);
		// Makes the child's open and close requests come back to onOpenSettingsView and
		// onCloseSettingsView below.
		fragment.setListener(this);
		mIndex2SettingsFragment.put(index, fragment);
	}

	private View.OnClickListener openFeedbackDetailsDialog = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Resources r = getActivity().getResources();
			String description = r.getString(R.string.menu_feedback_description);
			String positiveButton = r.getString(R.string.menu_feedback_positive_button);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// With cancelable off, only the single positive button closes the dialog, and it needs
			// no handler.
			builder.setMessage(description).setCancelable(false).setPositiveButton(positiveButton, null);
			AlertDialog alert = builder.create();
			alert.show();
			Stats.trackEventInterface(EventInterface.PanelEnum.FEEDBACK);
		}
	};

	private View.OnClickListener openEmailClientPickerDialog = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String userUUID = CalnorixPreferences.getInstance().getCurrentUser().getUuid();
			String androidVersion = Build.VERSION.RELEASE;
			String deviceName = Utils.getDeviceName();
			String msgFormat = getString(R.string.feedback_msg_format);
			String playerVersion = PlayerFragment.getPlayerVersion();
			// The format resource must take its six arguments in this order: version name, version
			// code, Android release, player version, device name, user UUID.
			String msg = String.format(msgFormat, Utils.getVersionName(), Utils.getVersionCode(), androidVersion, playerVersion, deviceName, userUUID);
			// ACTION_SENDTO with a mailto URI offers only email apps, and the address is already
			// filled in.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.feedback_email), null));
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subj));
			intent.putExtra(Intent.EXTRA_TEXT, msg);
			startActivity(Intent.createChooser(intent, getString(R.string.feedback_send_via)));
			Stats.trackEventInterface(EventInterface.PanelEnum.FEEDBACK);
		}
	};

	@Override
	public void onOpenView() {
	}

	@Override
	public void onCloseSettingsView(int currentViewIndex) {
		mViewAnimator.setOutAnimation(getActivity(), R.anim.slide_out_right);
		mViewAnimator.setInAnimation(getActivity(), R.anim.slide_in_left);

		// Back navigation goes one level up. Account returns to the menu, and every account
		// sub-screen returns to the account screen. Other indices are ignored.
		switch (currentViewIndex) {
			case VIEW_ACCOUNT:
				mViewAnimator.setDisplayedChild(VIEW_SETTINGS);
				break;
			case VIEW_SIGN_IN:
			case VIEW_SIGN_UP:
			case VIEW_EDIT_EMAIL:
				mViewAnimator.setDisplayedChild(VIEW_ACCOUNT);
				SettingsFragment account = mIndex2SettingsFragment.get(VIEW_ACCOUNT);
				// Runs onOpenView again so the account screen re-registers for auth callbacks and
				// redraws its signed-in or anonymous state after a sub-screen may have changed it.
				account.onOpenView();
				break;
			default:
				break;
		}
	}

	@Override
	public void onOpenSettingsView(int nextViewIndex) {
		// The in/out animations are set before the child is switched, so the switch uses forward
		// slides. onCloseSettingsView sets the reverse pair.
		mViewAnimator.setInAnimation(getActivity(), R.anim.slide_in_right);
		mViewAnimator.setOutAnimation(getActivity(), R.anim.slide_out_left);
		mViewAnimator.setDisplayedChild(nextViewIndex);
		SettingsFragment fragmentSettings = mIndex2SettingsFragment.get(nextViewIndex);
		// Gives the newly shown child a chance to refresh its contents and start listening for
		// auth results.
		fragmentSettings.onOpenView();
	}
}
