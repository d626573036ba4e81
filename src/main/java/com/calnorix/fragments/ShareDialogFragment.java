/*
 * Shows a dialog that lists installed apps able to take a share intent, then sends the chosen app
 * a message about a video. newInstance packs the video's fields into arguments. onCreate reads
 * them back, starts a thumbnail download to a cache file and builds the receiver lists.
 * onCreateDialog binds those lists to a grid through IntentReceiversListAdapter. The two receiver
 * lists are static, so they are built once per process and reused by later dialogs. A tap runs
 * shareItem, which shapes the text for the target app, attaches the thumbnail for image receivers,
 * records a share event and launches that app directly.
 */
package com.calnorix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.ApiRequestQueue;
import com.calnorix.communication.generated.model.EventVideoShare;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.exceptions.NotReadyException;
import com.calnorix.network.Stats;
import com.calnorix.toReorganize.FragmentListener;
import com.calnorix.utils.Logger;
import com.calnorix.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {

    /**
     * Request code passed to the host activity's startActivityForResult when the chosen app is
     * launched, so the activity can tell that result apart.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Argument bundle keys shared by newInstance, which writes them, and onCreate, which reads
     * them back.
     */
    private static final String TITLE = "title";
    private static final String THUMB = "thumb";
    private static final String SHARE_URL = "shareUrl";
    private static final String VIDEO_UID = "videoUid";
    private static final String CHANNEL_NAME = "channelName";
    private static final String CHANNEL_TWITTER = "channelTwitter";
    private static final String DESCRIPTION = "description";

    /**
     * MIME types used both to query for receivers and as the type of the share intent each
     * receiver is later sent.
     */
    private static final String INTENT_TYPE_IMAGE = "image/jpg";
    private static final String INTENT_TYPE_TEXT = "text/plain";

    /**
     * Package names matched by prefix in shareItem and IntentReceiver to pick a message format or
     * force a type, and ranked in the priority list below.
     */
    private static final String MAIL_PACKAGE_NAME = "com.android.email";
    private static final String GMAIL_PACKAGE_NAME = "com.google.android.gm";
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private static final String GPLUS_PACKAGE_NAME = "com.google.android.apps.plus";
    private static final String TUMBLR_PACKAGE_NAME = "com.tumblr";
    private static final String REDDIT_SYNC_PACKAGE_NAME = "com.laurencedawson.reddit_sync";
    private static final String REDDIT_IS_FUN_PACKAGE_NAME = "com.andrewshu.android.reddit";
    private static final String BACON_READER_PACKAGE_NAME = "com.onelouder.baconreader";
    private static final String MMS_PACKAGE_NAME = "com.android.mms";
    private static final String FLIPBOARD_PACKAGE_NAME = "flipboard.app";

    /**
     * Extra key that carries the message body for the MMS app.
     */
    private static final String SMS_BODY = "sms_body";

    /**
     * Sort order for the receiver grid: a package's index here is its weight, so earlier entries
     * show first, and packages not listed get weight 100 in sortByPriority.
     */
    private static final ArrayList<String> sPreferedAppsPackages = new ArrayList<>(Arrays.asList(new String[]{
            FACEBOOK_PACKAGE_NAME,
            TWITTER_PACKAGE_NAME,
            GPLUS_PACKAGE_NAME,
            TUMBLR_PACKAGE_NAME,
            GMAIL_PACKAGE_NAME,
            MAIL_PACKAGE_NAME,
            REDDIT_IS_FUN_PACKAGE_NAME,
            BACON_READER_PACKAGE_NAME,
            REDDIT_SYNC_PACKAGE_NAME,
            FLIPBOARD_PACKAGE_NAME,
            null,
    }));

    /**
     * Substrings that drop a receiver when isExcluded finds them in its package name or activity
     * class name.
     */
    private static final String[] sExcluded = {
            "cloudprint",
            "alphonso",
            "skype",
            "apps.photos",
    };

    private GridView mGridView;
    private View mSeeMore;

    private IntentReceiversListAdapter mAdapter;
    private FragmentListener mListener;
    /**
     * Static like mAllIntentReceivers, so both outlive one dialog; this is a view of the first 8
     * entries at most, shown on tablets until See more is tapped.
     */
    private static List<IntentReceiver> mFilteredIntentReceivers;
    private String mThumb;
    private String mShareUrl;
    private String mTitle;
    private String mChannelName;
    private String mChannelTwitter;
    /**
     * Cache file the thumbnail is written to; its Uri is attached to image-type shares.
     */
    private File mImageFile;
    /**
     * Held only in memory rather than in the arguments bundle; onCancel forwards to it when
     * present.
     */
    private DialogInterface.OnCancelListener mOnCancelListener;
    /**
     * Read from the app configuration in onCreateDialog; it picks which list is shown and makes
     * setDimensions leave the window size alone.
     */
    private boolean mIsTablet;
    private Logger log = Logger.getLogger(ShareDialogFragment.class);

    /**
     * Copies the video's channel, text and URL fields into arguments for onCreate to read; the
     * video's channel must be non-null because its name and Twitter handle are read here.
     */
    public static ShareDialogFragment newInstance(Video video, DialogInterface.OnCancelListener onCancelListener) {

        Bundle args = new Bundle();
        args.putString(CHANNEL_NAME, video.getChannel().getName());
        args.putString(CHANNEL_TWITTER, video.getChannel().getTwitter());
        args.putString(TITLE, video.getTitle());
        args.putString(VIDEO_UID, video.getUuid());
        args.putString(SHARE_URL, video.getShareUrl());
        args.putString(THUMB, video.getThumbUrl());
        args.putString(DESCRIPTION, video.getDescription());
        ShareDialogFragment fs = new ShareDialogFragment();
        fs.mOnCancelListener = onCancelListener;
        fs.setArguments(args);
        return fs;
    }

    /**
     * Sorts in place by position in sPreferedAppsPackages, e.g. Facebook (index 0) before Gmail
     * (index 4), and any unlisted app weighs 100 and goes after all listed ones; Collections.sort
     * is stable, so unlisted apps keep the order the package queries returned.
     */
    private static void sortByPriority(List<IntentReceiver> infos) {
        Collections.sort(infos, new Comparator<IntentReceiver>() {
            @Override
            public int compare(IntentReceiver lhs, IntentReceiver rhs) {
                // sorting values based on ordering in sPreferedAppsPackages:
                int lWeight = sPreferedAppsPackages.indexOf(lhs.activityInfoPackageName);
                int rWeight = sPreferedAppsPackages.indexOf(rhs.activityInfoPackageName);
                if (lWeight < 0) lWeight = 100;
                if (rWeight < 0) rWeight = 100;

                return lWeight < rWeight ? -1 : lWeight == rWeight ? 0 : 1;
            }
        });
    }

    /**
     * Captures the host activity as the listener that onDestroy notifies; a host that does not
     * implement FragmentListener fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("activity must implement FragmentListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener.onDestroyed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mChannelName = args.getString(CHANNEL_NAME);
        mChannelTwitter = args.getString(CHANNEL_TWITTER);
        mTitle = args.getString(TITLE);
        mShareUrl = args.getString(SHARE_URL);
        mThumb = args.getString(THUMB);
        // Order matters: arguments are read first because downloadFile uses mThumb, and the
        // receiver lists must exist before onCreateDialog reads them.
        downloadFile(getActivity());
        getAllCorrectReceivers(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Passes a cancel, from back press or touch outside, on to the caller's listener if one
        // was given.
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_list_title);

        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_share, null);
        mGridView = (GridView) v.findViewById(R.id.grid);
        mIsTablet = App.getConfiguration().isTablet;
        mGridView.setSelector(R.drawable.share_list_selector);
        // Tablets start with the first 8 receivers; other devices show the whole list and get
        // their grid sized in setDimensions instead.
        mAdapter = new IntentReceiversListAdapter(getActivity(), mIsTablet ? mFilteredIntentReceivers : mAllIntentReceivers);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setAdapter(mAdapter);
        mSeeMore = v.findViewById(R.id.see_more);
        // See more is wired only when the tablet list was cut, i.e. more than 8 receivers exist.
        if (mAllIntentReceivers.size() > 8 && mIsTablet) {
            mSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExtendedList();
                }
            });
        } else {
            // Without See more the grid gets height 0 and weight 1, so it fills whatever space the
            // layout leaves.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mGridView.getLayoutParams();
            params.height = 0;
            params.weight = 1;
            mGridView.setLayoutParams(params);

            mSeeMore.setVisibility(View.GONE);
        }

        builder.setView(v);

        builder.setCancelable(true);
        Dialog dialog = builder.create();
        // Both the back press and an outside touch cancel the dialog, which reaches onCancel.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog() is null until onCreateDialog has returned, so sizing waits until resume and
        // is redone on configuration changes.
        setDimensions(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDimensions(newConfig);
    }

    @SuppressLint("InlinedApi")
    private void setDimensions(Configuration newConfig) {

        // Only phones are sized here; the guard also covers calls made while the fragment is
        // detached or before the dialog window exists.
        if(mIsTablet || getActivity() == null || getDialog() == null || getDialog().getWindow() == null) return;

        float density = getResources().getDisplayMetrics().density;
        int dialogWidth;

        int unsafeWidth = newConfig.screenWidthDp;
        int safeWidth;

        // Width in dp keeps a 64 dp margin on narrow screens and 96 dp on wide ones, with 300 in
        // between and a cap of 512, e.g. 360 gives 296; 380 gives 300 (316 is not below 300, 284
        // is not above); 400 gives 304; 800 gives 704, capped to 512.
        if (unsafeWidth - 64 < 300) {
            safeWidth = unsafeWidth - 64;
        } else if (unsafeWidth - 96 > 300) {
            safeWidth = unsafeWidth - 96;
        } else {
            safeWidth = 300;
        }
        safeWidth = safeWidth > 512 ? 512 : safeWidth;

        // Converted to pixels for the window; at density 2, 512 dp becomes 1024 px.
        dialogWidth = (int) (safeWidth * density);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getDialog().getWindow().getAttributes());
        // Window attributes are written only when the width actually differs.
        if (lp.width != dialogWidth) {
            lp.width = dialogWidth;
            getDialog().getWindow().setAttributes(lp);
        }
        int columnWidth = 128;
        // One column per 128 dp of dialog width, truncated: 296 gives 2 columns and 512 gives 4.
        int numColumns = safeWidth / columnWidth;
        if (mGridView.getNumColumns() != numColumns) {
            mGridView.setNumColumns(numColumns);
        }
    }


    /**
     * Grid positions map straight to adapter positions, which shareItem resolves.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            shareItem(position);
        }
    };

    /**
     * The file path is set even when there is no thumbnail URL; the write itself happens later in
     * the response callback, not before this method returns.
     */
    private void downloadFile(Context context) {
        mImageFile = new File(context.getExternalCacheDir(), "tmp.jpg");
        if (mThumb != null) {
            // Max width and height of 0 let Volley decode the image at full size; failures are
            // ignored.
            ImageRequest ir = new ImageRequest(mThumb, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // The response can arrive after the fragment has left its activity, and
                    // nothing is written then.
                    if (getActivity() == null) return;
                    try {
                        mImageFile.createNewFile();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Re-encodes the decoded bitmap as JPEG at quality 90, in line with the
                        // image/jpg share type.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                        byte[] bitmapdata = bos.toByteArray();

                        FileOutputStream fos = new FileOutputStream(mImageFile);
                        try {
                            fos.write(bitmapdata);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // ignored: sharing works without the thumbnail
                }
            });
            ApiRequestQueue.get().add(ir);
        }
    }

    /**
     * Every receiver found, sorted by priority; built in getAllCorrectReceivers and shared by all
     * instances.
     */
    private static List<IntentReceiver> mAllIntentReceivers;

    /**
     * Builds both lists only if either is missing. Image receivers come first, and text receivers
     * are added only if their package is not present yet, since IntentReceiver equality compares
     * packages. Excluded apps are dropped and the rest sorted. The filtered list is a subList view
     * of the first min(size, 8), so 12 receivers give 8 and 5 give 5.
     */
    private void getAllCorrectReceivers(Context context) {

        if (mAllIntentReceivers == null || mFilteredIntentReceivers == null) {
            PackageManager packageManager = context.getPackageManager();
            mAllIntentReceivers = new ArrayList<>();

            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(INTENT_TYPE_IMAGE);

            // MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents carrying the
            // default category.
            List<ResolveInfo> resolvers = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolver: resolvers) {
                IntentReceiver ir = new IntentReceiver(packageManager, resolver, INTENT_TYPE_IMAGE);
                if (!isExcluded(ir)) {
                    mAllIntentReceivers.add(ir);
                }
            }

            shareIntent.setType(INTENT_TYPE_TEXT);

            resolvers = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolver: resolvers) {
                IntentReceiver ir = new IntentReceiver(packageManager, resolver, INTENT_TYPE_TEXT);
                if (!mAllIntentReceivers.contains(ir) && !isExcluded(ir)) {
                    mAllIntentReceivers.add(ir);
                }
            }

            sortByPriority(mAllIntentReceivers);

            int end;

            end = mAllIntentReceivers.size();
            if (end > 8) {
                end = 8;
            }
            mFilteredIntentReceivers = mAllIntentReceivers.subList(0, end);
        }
    }

    /**
     * Returns true on the first sExcluded substring found in the package or activity name, so any
     * package containing skype is removed.
     */
    private boolean isExcluded(IntentReceiver ir) {
        boolean excluded = false;
        for (String str : sExcluded) {
            if (ir.activityInfoPackageName.contains(str) || ir.activityInfoName.contains(str)){
                excluded = true;
                break;
            }
        }
        return excluded;
    }

    /**
     * Builds a share intent for the tapped receiver: the subject is the title and the text is a
     * generic message, then the first matching branch below replaces it for known app families.
     * Only Facebook, Twitter-like and mail apps set a specific service for the share event; the
     * rest report OTHER with a name.
     */
    private void shareItem(int index) {

        IntentReceiver receiver = mAdapter.getItem(index);
        String packageName = receiver.activityInfoPackageName;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(receiver.type);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);

        String msgFormat = mChannelName == null ? getString(R.string.share_msg_format_generic_no_channel) :
                getString(R.string.share_msg_format_generic);

        // Format arguments are title, share URL and channel name, in that order; the no-channel
        // format is chosen when the channel name is null.
        String msg = String.format(msgFormat, mTitle, mShareUrl, mChannelName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

        EventVideoShare.ServiceEnum serviceForEvent = EventVideoShare.ServiceEnum.OTHER;
        String otherServiceName = null;

        // Branches are tested in order and only the first match applies, so a package whose name
        // contains both reddit and mail counts as reddit.
        if (packageName.startsWith(FACEBOOK_PACKAGE_NAME)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, mShareUrl);
            serviceForEvent = EventVideoShare.ServiceEnum.FACEBOOK;
        } else if (packageName.startsWith(TUMBLR_PACKAGE_NAME)) {
            msgFormat = mChannelName == null ? getString(R.string.share_msg_format_twitter_no_channel) :
                    getString(R.string.share_msg_format_twitter);
            msg = String.format(msgFormat, mTitle, mShareUrl, mChannelName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            otherServiceName = "tumblr";
        } else if (packageName.startsWith(TWITTER_PACKAGE_NAME)
                || packageName.contains("twitt")
                || receiver.name.contains("twitt")
                || packageName.contains("tweet")
                || receiver.name.contains("tweet")) {
            // Twitter is matched by its package, or by any package or label containing twitt or
            // tweet, and it uses the channel's Twitter handle in place of the channel name.
            msgFormat = mChannelTwitter == null ? getString(R.string.share_msg_format_twitter_no_channel) :
                    getString(R.string.share_msg_format_twitter);
            msg = String.format(msgFormat, mTitle, mShareUrl, mChannelTwitter);
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            serviceForEvent = EventVideoShare.ServiceEnum.TWITTER;

        } else if (packageName.startsWith(GPLUS_PACKAGE_NAME)) {
            msgFormat = mChannelName == null ? getString(R.string.share_msg_format_g_plus_no_channel) :
                    getString(R.string.share_msg_format_g_plus);
            msg = String.format(msgFormat, mTitle, mShareUrl, mChannelName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            otherServiceName = "google plus";
        } else if (packageName.startsWith(BACON_READER_PACKAGE_NAME)
                || packageName.contains("reddit")
                || receiver.name.contains("reddit")) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, mShareUrl);
            otherServiceName = "reddit";

        } else if (packageName.startsWith(GMAIL_PACKAGE_NAME)
                || packageName.startsWith(MAIL_PACKAGE_NAME)
                || packageName.contains("mail")
                || packageName.contains("outlook")) {

            String subjFormat = mChannelName == null ? getString(R.string.share_msg_format_email_subj_no_channel) :
                    getString(R.string.share_msg_format_email_subj);

            // Mail apps get their own subject, with the channel name passed twice to the format,
            // and a body holding the URL and a store link that may be an empty string.
            String subj = String.format(subjFormat, mChannelName, mChannelName);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subj);

            msgFormat = mChannelName == null ? getString(R.string.share_msg_format_email_msg_no_channel) :
                    getString(R.string.share_msg_format_email_msg);
            msg = String.format(msgFormat, mShareUrl, getCalnorixStoreUrl(), mChannelName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            serviceForEvent = EventVideoShare.ServiceEnum.EMAIL;
        } else if (packageName.startsWith(MMS_PACKAGE_NAME)) {
            // The MMS branch keeps the generic text and also puts the URL in sms_body.
            shareIntent.putExtra(SMS_BODY, mShareUrl);
        }

        // Only image receivers get the cached thumbnail; Facebook, Tumblr and Flipboard were
        // forced to text in IntentReceiver, so they get no file.
        if (receiver.type.equals(INTENT_TYPE_IMAGE)) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mImageFile));
        }

        // An OTHER share with no set name falls back to the app's label, so MMS is reported under
        // its displayed name.
        if (serviceForEvent.equals(EventVideoShare.ServiceEnum.OTHER)) {
            if (otherServiceName == null) {
                otherServiceName = receiver.name;
            }
        }

        VideoListModel videoListModel = VideoListModel.getInstance();
        // Tracking and launching share one try block: if the list model throws NotReadyException,
        // the intent is not sent and the dialog stays open.
        try {
            StreamEnum stream = videoListModel.getStreamType();
            Stats.trackEventVideoShare(videoListModel.getCurrent().getUuid(), serviceForEvent, otherServiceName, stream);
            // Naming the component makes the tapped activity, not a chooser, receive the intent.
            shareIntent.setClassName(packageName, receiver.activityInfoName);
            // Launched from the activity so its onActivityResult receives REQUEST_CODE.
            getActivity().startActivityForResult(shareIntent, REQUEST_CODE);
            dismiss();
        } catch (NotReadyException e) {
            log.d("StreamType not set yet");
        }
    }

    /**
     * Maps the installer package to a store link: Play and the Samsung store both get the Play
     * Store string, while an unknown or null installer yields an empty string that the mail format
     * still receives.
     */
    private String getCalnorixStoreUrl() {
        String installer = Utils.getInstallerName();
        if (installer != null) {
            switch (installer) {
                case "com.android.vending":
                    return getString(R.string.share_msg_format_email_play_store);
                case "com.amazon.venezia":
                    return getString(R.string.share_msg_format_email_amazon_store);
                case "com.sec.android.app.samsungapps":
                    return getString(R.string.share_msg_format_email_play_store);
            }
        }
        return "";
    }

    /**
     * Swaps in an adapter over the full list and hides the button, since it is not needed again.
     */
    private void showExtendedList() {
        mSeeMore.setVisibility(View.GONE);
        mAdapter = new IntentReceiversListAdapter(getActivity(), mAllIntentReceivers);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * One share target: display label and icon, the activity to launch, and the MIME type it will
     * be sent.
     */
    private static class IntentReceiver {

        public String name;
        public String activityInfoName;
        public String activityInfoPackageName;
        public Drawable icon;
        public String type;

        public IntentReceiver(PackageManager packageManager, ResolveInfo resolver, String type) {

            this.name = resolver.loadLabel(packageManager).toString();
            this.icon = resolver.loadIcon(packageManager);
            this.activityInfoName = resolver.activityInfo.name;
            this.activityInfoPackageName = resolver.activityInfo.packageName;

            // Tumblr, Flipboard and Facebook get text even when found by the image query.
            if (activityInfoPackageName.startsWith(TUMBLR_PACKAGE_NAME)
                    || activityInfoPackageName.startsWith(FLIPBOARD_PACKAGE_NAME)
                    || activityInfoPackageName.startsWith(FACEBOOK_PACKAGE_NAME)) {
                this.type = INTENT_TYPE_TEXT;
            } else {
                this.type = type;
            }
        }

        /**
         * Equality looks only at the package, which is what lets the text pass skip apps the image
         * pass already added; two activities of one package count as one receiver.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof IntentReceiver && this.activityInfoPackageName.equals(((IntentReceiver) o).activityInfoPackageName);
        }
    }

    /**
     * Binds receivers to grid cells and keeps the list it was given, so showing another list takes
     * a new adapter, as showExtendedList does.
     */
    private static class IntentReceiversListAdapter extends BaseAdapter {

        private Context mContext;
        private List<IntentReceiver> mIntentReceivers;

        public IntentReceiversListAdapter(Context context, List<IntentReceiver> intentReceivers) {
            this.mContext = context;
            this.mIntentReceivers = intentReceivers;
        }

        @Override
        public int getCount() {
            return mIntentReceivers.size();
        }

        @Override
        public IntentReceiver getItem(int position) {
            return mIntentReceivers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; shareItem resolves clicks by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses the recycled cell when one is given and inflates only when there is none.
            if (v == null) v = View.inflate(mContext, R.layout.share_list_item, null);

            ImageView icon = (ImageView) v.findViewById(R.id.image);
            TextView tv = (TextView) v.findViewById(R.id.name);

            IntentReceiver ir = getItem(position);

            icon.setImageDrawable(ir.icon);
            tv.setText(ir.name);


            return v;
        }
    }
}
