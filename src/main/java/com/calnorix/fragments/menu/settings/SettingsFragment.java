/*
 * Abstract base for settings-panel fragments that sets up a shared top bar and holds a Listener
 * that subclasses use to report opening and closing settings views. initTopBar must run on an
 * inflated root that contains the back, title and confirm views before mBackButton or
 * mConfirmButton are used. The VIEW_* constants give subclasses integer ids for the settings
 * screens.
 */
package com.calnorix.fragments.menu.settings;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnorix.R;

public abstract class SettingsFragment extends Fragment {

    protected static final int VIEW_SETTINGS = 0;
    protected static final int VIEW_ACCOUNT = 1;
    protected static final int VIEW_SIGN_IN = 2;
    protected static final int VIEW_SIGN_UP = 3;
    protected static final int VIEW_EDIT_EMAIL = 4;

    /**
     * Stays null until setListener is called, so subclasses must not assume a listener exists.
     */
    protected Listener mListener;
    protected View mConfirmButton;
    protected View mBackButton;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     *
     * @param viewTitleResId res id to display on this fragment's title zone
     */
    protected void initTopBar(int viewTitleResId, ViewGroup root) {
        initTopBar(viewTitleResId, root, false);
    }

    /**
     * Looks up the back button, title and confirm views in the given root and writes them to the
     * shared fields. When isConfirmation is false, GONE hides the confirm button so it takes no
     * layout space.
     */
    protected void initTopBar(int viewTitleResId, ViewGroup root, boolean isConfirmation) {
        mBackButton = root.findViewById(R.id.panel_top_bar_back);
        TextView title = (TextView) root.findViewById(R.id.panel_settings_title);
        title.setText(viewTitleResId);
        mConfirmButton = root.findViewById(R.id.panel_settings_confirm);
        mConfirmButton.setVisibility(isConfirmation ? View.VISIBLE : View.GONE);
    }

    public abstract void onOpenView();

    public interface Listener {
        void onOpenSettingsView(int from);
        void onCloseSettingsView(int to);
    }
}
