/*
 * Shows one of four prompts, chosen by a DialogType that newInstance stores in the fragment's
 * arguments and onCreateDialog reads back. Two types inflate a custom layout into an empty
 * AlertDialog. The two error types configure the builder and create a fresh dialog instead. The
 * optional Runnable given to setCallback is run only by the error dialogs' buttons. The tooltip
 * and quit dialogs dismiss themselves, and the tooltip also records in CalnorixPreferences that it
 * was shown.
 */
package com.calnorix.toReorganize.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.calnorix.R;
import com.calnorix.utils.CalnorixPreferences;

/**
 * Different prompts to the user.
 * <p/>
 * We have methods newInstance() and onCreateDialog() override by its respective parents.
 */
public class CalnorixDialog extends DialogFragment {

    /**
     * Key under which newInstance stores the DialogType and onCreateDialog reads it back.
     */
    public static final String DIALOG_TYPE = "dialog_type";

    /**
     * Callback, to inform the launcher under which conditions the user has finished the dialog.
     */
    private Runnable mCallback;

    /**
     * Each constant selects one case of the switch in onCreateDialog.
     */
    public enum DialogType {
        LOCAL_CHANNELS, CONFIRM_QUIT, NETWORK_ERROR, SERVER_ERROR
    }

    /**
     * Creates a new dialog fragment of the given type.
     *
     * @param type the type of the dialog as defined in the {@code DialogType} enum
     */
    public static CalnorixDialog newInstance(DialogType type) {
        // The type goes into arguments rather than a field, so it is restored when the system
        // recreates the fragment.
        CalnorixDialog frag = new CalnorixDialog();
        Bundle args = new Bundle();
        args.putSerializable(DIALOG_TYPE, type);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Set the callback that will be triggered when the Dialog is no longer necessary.
     */
    public void setCallback(Runnable callback) {
        // Only held in a field, so a fragment recreated by the system has a null callback until
        // this is called again; the error buttons check for null before running it.
        mCallback = callback;
    }

    /**
     * Builds the dialog matching the type stored in the arguments.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final CalnorixPreferences prefs = CalnorixPreferences.getInstance();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The two custom-layout cases fill this empty dialog through setView; the two error cases
        // discard it and build a new one after configuring the builder.
        AlertDialog dialog = builder.create();

        // Precondition: the fragment must come from newInstance, since the type is read only from
        // its arguments.
        DialogType type = (DialogType) getArguments().getSerializable(DIALOG_TYPE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        switch (type) {
            case LOCAL_CHANNELS:
                // Set the tooltip to be displayed and not cancelable
                setCancelable(false);
                // Inflated without a parent because the dialog supplies its own container through
                // setView below.
                View view = inflater.inflate(R.layout.dialog_local_channels_tip, null);
                Button okButton = (Button) view.findViewById(R.id.local_channels_ok);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preference is saved only on this tap; with setCancelable(false),
                        // back and outside touches cannot close the tip.
                        CalnorixDialog.this.dismiss();
                        prefs.saveLocalChannelTipShown(true);
                    }
                });
                // Customize the equivalent of the padding
                dialog.setView(view, 0, 0, 0, 0);
                // Moves the dialog window to the start edge of the screen instead of the centre.
                dialog.getWindow().getAttributes().gravity = Gravity.START;
                break;
            case CONFIRM_QUIT:
                // Set the dialog with a very custom layout
                View viewQuit = inflater.inflate(R.layout.dialog_quit, null);
                Button okQuitButton = (Button) viewQuit.findViewById(R.id.ok);
                Button cancelQuitButton = (Button) viewQuit.findViewById(R.id.no);
                dialog.setView(viewQuit);
                okQuitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishes the host activity first, then closes the dialog.
                        getActivity().finish();
                        CalnorixDialog.this.dismiss();
                    }
                });
                cancelQuitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog and leaves the activity running.
                        CalnorixDialog.this.dismiss();
                    }
                });
                break;
            case NETWORK_ERROR:
                // The builder must be fully set before create() below so the new dialog gets the
                // title, icon, message and buttons.
                builder.setTitle(R.string.session_network_error)
                        .setIcon(R.drawable.ic_dialog_alert)
                        .setMessage(R.string.session_change_network_settings)
                        .setNegativeButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system settings screen, then notifies the launcher
                                // through the callback.
                                startActivity(new Intent(Settings.ACTION_SETTINGS));
                                if (mCallback != null) mCallback.run();
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // AlertDialog buttons close the dialog themselves, so this only
                                // notifies the callback.
                                if (mCallback != null) mCallback.run();
                            }
                        });
                dialog = builder.create();
                break;
            case SERVER_ERROR:
                builder.setTitle(R.string.session_error)
                        .setIcon(R.drawable.ic_dialog_alert)
                        .setMessage(R.string.session_server_error)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Same as the network error's OK button: only the callback is
                                // notified.
                                if (mCallback != null) mCallback.run();
                            }
                        });
                dialog = builder.create();
                break;
        }
        return dialog;
    }
}
