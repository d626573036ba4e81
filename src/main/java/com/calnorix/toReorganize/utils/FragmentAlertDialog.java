/*
 * Shows a one-button alert whose title and message come from string resources or a plain string.
 * These are stored in the fragment arguments, which Android restores when it recreates the
 * fragment. onCreateDialog reads them back, falls back to a default title, and the OK button tells
 * an optional listener once.
 */
package com.calnorix.toReorganize.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calnorix.R;
import com.calnorix.toReorganize.FragmentListener;

public class FragmentAlertDialog extends DialogFragment {
	public interface Listener {
		void onDismiss();
	}

	private static final String MSG = "msg";
	private static final String MSG_ID = "msgId";

	private static final String TITLE_ID = "titleId";

	/**
	 * Lives only on this instance, not in the arguments, so after recreation it is null until
	 * setListener is called again.
	 */
	private Listener mListener;

	/**
	 * @param titleId Title string resource(R.string.xxx)
	 * @param msgId Message string resource(R.string.xxx)
	 * @return single button alert dialog (ok).
	 */
	public static FragmentAlertDialog newInstance(int titleId, int msgId) {
		FragmentAlertDialog adf = new FragmentAlertDialog();
		Bundle args = new Bundle();
		args.putInt(MSG_ID, msgId);
		args.putInt(TITLE_ID, titleId);
		adf.setArguments(args);
		return adf;
	}

	public static FragmentAlertDialog newInstance(int msgId) {
		FragmentAlertDialog adf = new FragmentAlertDialog();
		Bundle args = new Bundle();
		args.putInt(MSG_ID, msgId);
		adf.setArguments(args);
		return adf;
	}

	public static FragmentAlertDialog newInstance(String msg) {
		FragmentAlertDialog adf = new FragmentAlertDialog();
		Bundle args = new Bundle();
		args.putString(MSG, msg);
		adf.setArguments(args);
		return adf;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		int msgId = args.getInt(MSG_ID, -1);
		int titleId = args.getInt(TITLE_ID, -1);
		// -1 marks an absent id: a dialog built from a string has no MSG_ID, so msg comes from
		// MSG. With an id set, msg is left empty and unused.
		String msg = (msgId != -1) ? "" : args.getString(MSG);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Only the two-id factory stores a title, so both other factories show
		// R.string.session_error.
		titleId = titleId == -1 ? R.string.session_error : titleId;

		AlertDialog.Builder dialogBuilder = builder
				.setTitle(titleId)
				.setIcon(R.drawable.ic_dialog_alert)
				.setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (mListener != null) {
									mListener.onDismiss();
									// Clearing after the call keeps onDismiss to one call per
									// listener, even if the button fires again.
									mListener = null;
								}
							}
						}
				);
		if (msgId != -1) {
			dialogBuilder.setMessage(msgId);
		} else {
			dialogBuilder.setMessage(msg);
		}
		return dialogBuilder.create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A host that shows one dialog at a time hears that this one is gone.
		if (getActivity() instanceof FragmentListener) {
			((FragmentListener) getActivity()).onDestroyed();
		}
	}
}
