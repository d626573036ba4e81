/*
 * Shows a dialog asking the user to turn on location, with one button opening the system location
 * settings and another reporting the refusal to the host activity. onAttach casts the activity to
 * OnEnableLocationCanceled and throws IllegalStateException if it does not implement it, so the
 * listener is set before the dialog is built.
 */
package com.calnorix.toReorganize.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.calnorix.R;

public class EnableLocationFragmentDialog extends DialogFragment {

    private OnEnableLocationCanceled mListener;

    public interface OnEnableLocationCanceled {
        void onCanceledEnableLocationDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // verify the activity implements the required interface
        try {
            mListener = (OnEnableLocationCanceled) activity;
        } catch (ClassCastException e) {

            throw new IllegalStateException("activity must implement " +
                    OnEnableLocationCanceled.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.content_selector_configure_location)
                .setPositiveButton(R.string.content_selector_location_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Going to settings does not call the listener, so the activity hears only
                        // about the cancel button.
                        startActivity(intent);

                        dismiss();
                    }
                })
                .setNegativeButton(R.string.content_selector_location_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is called before dismiss, while the fragment is still
                        // attached.
                        mListener.onCanceledEnableLocationDialog();

                        dismiss();
                    }
                });

        return builder.create();
    }
}
