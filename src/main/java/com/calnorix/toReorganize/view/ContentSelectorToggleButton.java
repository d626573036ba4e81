/*
 * A checkable tile that inflates its own layout and mirrors one checked flag onto an optional
 * toggle button, a checked title and an optional activatable image. The XML constructor reads the
 * caption, the initial checked state and the badge padding from attributes after initViews has
 * built the children, then pushes the state out with setChecked. initViews is public and is
 * overridden by CountableToggleButton, so the subclass's version runs from inside this class's
 * constructor. Except in that subclass, a click on the tile flips the flag through the private
 * click listener.
 */
package com.calnorix.toReorganize.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.NetworkImageView;
import com.calnorix.R;

public class ContentSelectorToggleButton extends LinearLayout implements Checkable {

    /**
     * layout containing icon and button, top overlay
     */
    protected RelativeLayout mIconLayout;
    /**
     * application icon image, can be downloaded
     */
    private NetworkImageView mNetworkImageView;
    /**
     * app title
     */
    private CheckedTextView mTitle;
    /**
     * icon image which is colored when checked
     */
    private ImageView mAlphaImage;
    /**
     * selection button
     */
    private ToggleButton mIcon;
    /**
     * count of selected items for locales
     */
    private TextView mSelectedCountText;

    /**
     * layout id
     */
    protected int mLayoutId = R.layout.content_selector_toggle;

    /**
     * toggle value
     */
    private boolean mIsChecked = false;

    public ContentSelectorToggleButton(Context context) {
        // This path reads no attributes and never calls setChecked, so the children keep the state
        // from the inflated layout while the flag stays false.
        super(context);
        initViews(context);
    }

    public ContentSelectorToggleButton(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is dropped, because this delegates to the two-argument constructor.
        this(context, attrs);
    }

    public ContentSelectorToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The flag attribute is read by the subclass.
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.ContentSelectorToggleButton);

        // initViews must run before the title text and badge padding below are applied, because
        // those views are found there.
        initViews(context);

        mIsChecked = attributesArray.getBoolean(R.styleable.ContentSelectorToggleButton_csChecked, false);

        String text = attributesArray.getString(R.styleable.ContentSelectorToggleButton_csCaption);
        if (text != null) {
            mTitle.setText(text);
        }
        // distance between selected count badge and bottom.
        int selectedCountTextPaddingBottom = attributesArray.getDimensionPixelSize(R.styleable.ContentSelectorToggleButton_csSelectedCountPaddingBottom, 0);
        mSelectedCountText.setPadding(0, 0, 0, selectedCountTextPaddingBottom);

        attributesArray.recycle();

        // Applies the parsed flag to the child views. For CountableToggleButton this dispatches to
        // its override, which also checks the flag image and the icon layout.
        setChecked(mIsChecked);
    }

    public void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // CountableToggleButton instances get the locale layout and, below, no click listener, so
        // for them the tile itself does not toggle on click.
        if (this instanceof CountableToggleButton) mLayoutId = R.layout.content_selector_toggle_locale;
        inflater.inflate(mLayoutId, this, true);

        mIconLayout = (RelativeLayout) findViewById(R.id.icon_layout);
        mNetworkImageView = (NetworkImageView) findViewById(R.id.network_image);
        mTitle = (CheckedTextView) findViewById(R.id.title);
        mAlphaImage = (ImageView) findViewById(R.id.alpha_image);
        mIcon = (ToggleButton) findViewById(R.id.icon);

        // the view do not present icon layout as button when support count
        if (!(this instanceof CountableToggleButton)) {
            setOnClickListener(mOnClickListener);
        }

        mSelectedCountText = (TextView) findViewById(R.id.selected_count);
        mSelectedCountText.setVisibility(View.GONE);

        // Blocking descendant focus makes the whole tile the single focus target, so inner toggle
        // buttons do not take focus from it.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setFocusable(true);
        setClickable(true);
    }

    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public void setTitle(String text) {
        mTitle.setText(text);
    }

    /**
     * Returns the checked status
     */
    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Set the checked status
     */
    public void setChecked(boolean checked) {
        mIsChecked = checked;
        // findViewById returns null when a layout lacks the id, so the toggle and the image are
        // optional here. The title is not checked, so every layout used must contain it.
        if (mIcon != null) {
            mIcon.setChecked(mIsChecked);
        }
        mTitle.setChecked(mIsChecked);
        if (mAlphaImage != null) {
            mAlphaImage.setActivated(mIsChecked);
        }
    }

    /**
     * Change the checked status of the button
     */
    @Override
    public void toggle() {
        setChecked(!mIsChecked);
    }

    public NetworkImageView getNetworkImage() {
        return mNetworkImageView;
    }

    protected CheckedTextView getTitleTextView() {
        return mTitle;
    }

    /**
     * Allow to check toggle state
     */
    public ToggleButton getIconToggle() {
        return mIcon;
    }

    protected TextView getSelectedCountText() {
        return mSelectedCountText;
    }

    protected RelativeLayout getIconLayout() {
        return mIconLayout;
    }

    /**
     * toggles the checked status when the layout is clicked
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            setChecked(!mIsChecked);
        }
    };
}
