/*
 * Shared base for the seed picker fragments, which either embed in the layout or show as a dialog,
 * depending on the SHOW_AS_DIALOG argument read in onCreate. Subclasses call initViews with their
 * inflated view and supply setContainerParamsForTablet. On handsets the dialog width is
 * recalculated on every resume and configuration change.
 */
package com.calnorix.toReorganize;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorix.App;
import com.calnorix.R;

public abstract class ContentSelectorFragment extends DialogFragment {


    protected static final String VIEW_HEIGHT = "viewHeight";
    protected static final String TOP = "top";
    protected static final String LEFT = "left";
    protected static final String SHOW_AS_DIALOG = "showAsDialog";
    protected boolean mShowAsDialog = false;
    protected ListView mList;
    protected TextView mCounter;
    protected View mListContainer;
    protected View mProgress;
    protected EditText mSearch;
    protected boolean mIsTablet;
    protected TextView mTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Without arguments the fragment stays embedded, not shown as a dialog.
        if (args != null) {
            mShowAsDialog = args.getBoolean(SHOW_AS_DIALOG, false);
        }

        setShowsDialog(mShowAsDialog);

        if (mShowAsDialog){
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Calnorix_Dialog);
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        setDimensions(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setDimensions(newConfig);
    }

    protected void initViews(View view, Bundle args) {
        mList = (ListView) view.findViewById(R.id.list);
        mCounter = (TextView) view.findViewById(R.id.list_counter);
        mListContainer = view.findViewById(R.id.list_container);
        mProgress = view.findViewById(R.id.progress);
        // The progress view is the list's empty view, so it stays visible until the list has
        // items.
        mList.setEmptyView(mProgress);

        mIsTablet = App.getConfiguration().isTablet;

        mTitle = (TextView) view.findViewById(R.id.dialog_title);

        mSearch = (EditText) view.findViewById(R.id.search_market);

        if(mIsTablet){
            setContainerParamsForTablet(args);
        }

    }
    @SuppressLint("InlinedApi")
    private void setDimensions(Configuration newConfig) {
        if (App.getConfiguration().isHandset) {
            if (getActivity() == null || getDialog() == null || getDialog().getWindow() == null) {
                return;
            }

            float density = getResources().getDisplayMetrics().density;
            int width = 300;
            if (newConfig.screenWidthDp - 64 < width) {
                width = newConfig.screenWidthDp - 64;
            } else if (newConfig.screenWidthDp - 96 > width) {
                width = newConfig.screenWidthDp - 96;
            }
            width = width > 512 ? 512 : width;
            width *= density;

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getDialog().getWindow().getAttributes());

            // Window attributes are written only when the width actually changes.
            if (params.width != width) {
                params.width = width;
                getDialog().getWindow().setAttributes(params);
            }
        }
    }

    public abstract void setContainerParamsForTablet(Bundle args);

    public interface ListChangedListener {
        void onSelectionChange();
    }
}
