/*
 * Builds and hosts the side menu. It is a navigation tree with newscast and watched-history
 * entries, channels split into local-market, home-country and international groups, categories for
 * US users, and schedule and settings entries, sitting in a ViewAnimator that slides over to a
 * settings panel. onCreateView pads the root below the status bar, then initViews builds the tree
 * before looking up the animator and the child settings fragment. Selecting a tree item starts a
 * stream through VideoRequests or VideoListModel, records a Stats event and notifies the hosting
 * activity through Listener, which onAttach requires the context to implement. The adapter,
 * animator and local-channels item only exist once onCreateView has run, so onResume, dataChanged
 * and the settings callbacks all depend on that call.
 */
package com.calnorix.fragments.menu;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import com.calnorix.R;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.fragments.menu.settings.SettingsFragment;
import com.calnorix.models.Category;
import com.calnorix.models.Channel;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.videoListWrappers.HistoryVideoListWrapper;
import com.calnorix.network.Stats;
import com.calnorix.toReorganize.locales.MyLocale;
import com.calnorix.toReorganize.panel.PanelSettingsFragment;
import com.calnorix.toReorganize.streams.UserDataHolder;
import com.calnorix.toReorganize.view.CalnorixDialog;
import com.calnorix.utils.Logger;
import com.calnorix.utils.VideoRequests;
import com.calnorix.utils.CalnorixPreferences;
import com.calnorix.views.widgets.menu.CategoryModelItemText;
import com.calnorix.views.widgets.menu.ChannelModelItemText;
import com.calnorix.views.widgets.menu.Followable;
import com.calnorix.views.widgets.menu.FollowableModelItemText;
import com.calnorix.views.widgets.menu.NewscastModelItemText;
import com.calnorix.views.widgets.menu.PlayableModelItemText;
import com.calnorix.views.widgets.menu.WatchedModelItemText;
import com.calnorix.views.widgets.navigationTree.NavigationTreeAdapter;
import com.calnorix.views.widgets.navigationTree.NavigationTreeListViewAdapter;
import com.calnorix.views.widgets.navigationTree.NavigationTreeView;
import com.calnorix.views.widgets.navigationTree.items.DrawableModelItemText;
import com.calnorix.views.widgets.navigationTree.items.DrawableTextModel;
import com.calnorix.views.widgets.navigationTree.items.ExpandableModel;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItem;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemButton;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemClickListener;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemExpandableGroup;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemFilter;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemPage;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemSelectListener;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemSeparator;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemText;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemTextGroup;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemTextSubGroup;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemWrapperExpandable;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemWrapperExpandableGrouper;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemWrapperFilter;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemWrapperMore;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemWrapperSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MenuFragment extends Fragment {

    private static final Logger log = Logger.getLogger(MenuFragment.class);

    /**
     * The Listener used by the activity
     */
    protected Listener mMenuListener;

    /**
     * Inflated layout, padded by the status-bar height. It is the start of the focus walk in
     * setLastFocusItem and the default focus target.
     */
    protected View mRootView;

    /**
     * Gets its adapter and its selection listener at the end of buildNavigationTree.
     */
    private NavigationTreeView mNavigationTreeView;

    /**
     * Child 0 is the menu; any other index is a settings view picked through openSettingsView, and
     * the settings menu item opens index 1.
     */
    private ViewAnimator mViewAnimator;

    /**
     * Kept as a field so onResume can select it. It is always created, but it is only attached to
     * the tree when MyLocale.isUs() is true, which is the same condition onResume checks before
     * selecting it.
     */
    private NavigationTreeItemTextSubGroup mLocalChannelsMenuItem;

    //Used to keep track of the last focused view
    private View mLastFocusedView;

    /**
     * Created in buildNavigationTree; onResume and dataChanged use it, so both need the view to
     * have been created first.
     */
    private NavigationTreeAdapter mAdapter;

    /**
     * Given to the PanelSettingsFragment in initViews, and also called directly by the settings
     * menu item, so opening settings goes through one path.
     */
    SettingsFragment.Listener mPanelSettingsFragmentListener = new SettingsFragment.Listener() {

        @Override
        public void onCloseSettingsView(int index) {
            // The close animations mirror openSettingsView: the panel leaves to the right and the
            // menu comes in from the left. They are set before setDisplayedChild so that this
            // switch uses them.
            mViewAnimator.setOutAnimation(getActivity(), R.anim.slide_out_right);
            mViewAnimator.setInAnimation(getActivity(), R.anim.slide_in_left);
            // The index argument is not used here; closing always returns to child 0, the menu.
            mViewAnimator.setDisplayedChild(0);
        }

        @Override
        public void onOpenSettingsView(int index) {
            openSettingsView(index);
        }
    };

    /**
     * index selects a ViewAnimator child directly, and no range check is done here. Out-animation
     * first, then in-animation, then the switch, so the slide goes from right to left.
     */
    public void openSettingsView(int index) {
        mViewAnimator.setInAnimation(getActivity(), R.anim.slide_in_right);
        mViewAnimator.setOutAnimation(getActivity(), R.anim.slide_out_left);
        mViewAnimator.setDisplayedChild(index);
    }

    /**
     * Wraps the followed channels and categories. Items that implement Followable are shown only
     * while followed, any other item is always shown, and the text-filter overload hides
     * everything.
     */
    private NavigationTreeItemWrapperFilter getFollowedNavigationFilter() {
        return new NavigationTreeItemWrapperFilter(new NavigationTreeItemFilter() {
            @Override
            public boolean display(String filter, NavigationTreeItem navigationTreeItem) {
                return false;
            }

            @Override
            public boolean display(NavigationTreeItem navigationTreeItem) {
                // Example: a Followable item whose getFollowed() is false is hidden, while a
                // separator, which is not Followable, is shown.
                return navigationTreeItem instanceof Followable ? ((Followable) navigationTreeItem).getFollowed() : true;
            }
        });
    }

    /**
     * Groups channel items by country code. The group title is the country's display name in the
     * default locale, and the subtitle is the language's display name.
     */
    private NavigationTreeItemWrapperExpandable getCountryNavigationExpandableGrouper() {
        return new NavigationTreeItemWrapperExpandable(new NavigationTreeItemWrapperExpandableGrouper() {
            @Override
            public ExpandableModel getModel(NavigationTreeItem navigationTreeItem) {
                if (navigationTreeItem instanceof ChannelModelItemText) {
                    Channel channel = ((ChannelModelItemText) navigationTreeItem).getModel();
                    // Example with an English default locale: language "fr" and country "CA" give
                    // the title "Canada" and the subtitle "French".
                    Locale locale = new Locale(channel.getLanguage(), channel.getCountry());
                    String title = locale.getDisplayCountry();
                    String subTitle = null;

                    // Locale falls back to the raw code when it has no display name for a
                    // language, so an equal result means no usable name and no subtitle is shown.
                    // Country "WW" never gets a subtitle.
                    if (!locale.getDisplayLanguage().equals(channel.getLanguage()) && !channel.getCountry().equals("WW")) {
                        subTitle = locale.getDisplayLanguage();
                    }
                    return new ExpandableModel(title, subTitle);
                }
                return null;
            }

            @Override
            public String getGroupId(NavigationTreeItem navigationTreeItem) {
                if (navigationTreeItem instanceof ChannelModelItemText) {
                    Channel channel = ((ChannelModelItemText) navigationTreeItem).getModel();
                    // A null country is only logged here, and null is returned as the group id.
                    if (channel.getCountry() == null) {
                        log.e("country should not be null " + channel.getUuid());
                    }
                    return channel.getCountry();
                }
                return null;
            }

            // Keeps only the channel items whose country equals group, in their input order;
            // non-channel items are dropped.
            @Override
            public List<NavigationTreeItem> filter(String group, List<NavigationTreeItem> childNavItems) {
                List<NavigationTreeItem> filteredNavItems = new ArrayList<>();

                for (NavigationTreeItem navigationTreeItem : childNavItems) {
                    if (navigationTreeItem instanceof ChannelModelItemText && ((ChannelModelItemText) navigationTreeItem).getModel().getCountry().equals(group)) {
                        filteredNavItems.add(navigationTreeItem);
                    }
                }

                return filteredNavItems;
            }
        });
    }

    /**
     * Groups by market name, used both as the group id and as the title. It is only applied to the
     * local list, whose channels were chosen because getMarket() is non-null.
     */
    private NavigationTreeItemWrapperExpandable getMarketNavigationExpandableGrouper() {
        return new NavigationTreeItemWrapperExpandable(new NavigationTreeItemWrapperExpandableGrouper() {
            @Override
            public ExpandableModel getModel(NavigationTreeItem navigationTreeItem) {
                if (navigationTreeItem instanceof ChannelModelItemText) {
                    return new ExpandableModel(((ChannelModelItemText) navigationTreeItem).getModel().getMarket().getName(), null);
                }
                return null;
            }

            @Override
            public String getGroupId(NavigationTreeItem navigationTreeItem) {
                if (navigationTreeItem instanceof ChannelModelItemText) {
                    return ((ChannelModelItemText) navigationTreeItem).getModel().getMarket().getName();
                }
                return null;
            }

            @Override
            public List<NavigationTreeItem> filter(String group, List<NavigationTreeItem> childNavItems) {
                List<NavigationTreeItem> filteredNavItems = new ArrayList<>();

                for (NavigationTreeItem navigationTreeItem : childNavItems) {
                    // The same rule as the country filter, matching on the exact market name.
                    if (navigationTreeItem instanceof ChannelModelItemText && ((ChannelModelItemText) navigationTreeItem).getModel().getMarket().getName().equals(group)) {
                        filteredNavItems.add(navigationTreeItem);
                    }
                }

                return filteredNavItems;
            }
        });
    }

    /**
     * The context must implement Listener; a ClassCastException is turned into an
     * IllegalStateException with a clearer message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mMenuListener = (Listener) context;
        } catch (ClassCastException e) {
            throw new IllegalStateException("activity must implement Listener!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CalnorixPreferences prefs = CalnorixPreferences.getInstance();
        // On a US locale, until the local-channels preference reports it was seen, every resume
        // selects the local channels subgroup and shows the dialog. This method does not set that
        // preference itself.
        if (MyLocale.isUs() && !prefs.wasLocalChannelsSeen()) {
            mAdapter.selectItem(mLocalChannelsMenuItem);
            CalnorixDialog.newInstance(CalnorixDialog.DialogType.LOCAL_CHANNELS).show(getActivity().getSupportFragmentManager(), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_menu, container, false);

        // The top of the visible display frame gives the status-bar height in pixels, for example
        // frame.top 63 gives a top padding of 63.
        int statusBarHeight = 0;
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // frame.top can be 0, in which case the dimension resource is used instead.
        if(frame.top != 0) {
            statusBarHeight = frame.top;
        } else {
            // getDimension returns pixels as a float and the cast truncates it, for example 24.75
            // becomes 24.
            statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        }

        // Only the top is padded, so the menu content starts below the status bar.
        mRootView.setPadding(0, statusBarHeight, 0, 0);

        initViews();

        return mRootView;
    }

    /**
     * The tree is built first, and the settings fragment must be found in the child fragment
     * manager under R.id.settings_fragment; a null result would throw at setListener.
     */
    protected void initViews() {
        mNavigationTreeView = (NavigationTreeView) mRootView.findViewById(R.id.navigation_tree);

        buildNavigationTree();

        mViewAnimator = (ViewAnimator) mRootView.findViewById(R.id.view_flipper);

        PanelSettingsFragment panelSettingsFragment = (PanelSettingsFragment) getChildFragmentManager().findFragmentById(R.id.settings_fragment);
        panelSettingsFragment.setListener(mPanelSettingsFragmentListener);
        // The default focus target, so requestFocus works even before setLastFocusItem has been
        // called.
        mLastFocusedView = mRootView;
    }

    /**
     * Root order: newscast, watched, separator, the all-channels group, followed channels,
     * separator, then on a US locale the categories group, followed categories and a separator,
     * then schedule and settings. At the end it creates the adapter and attaches the selection
     * handler.
     */
    private void buildNavigationTree() {

        // Allow all type of navigation tree items
        NavigationTreeListViewAdapter.registerItemType(NavigationTreeItemText.class);
        // Registered on the adapter class through static calls; the list covers the item classes
        // created in this method.
        NavigationTreeListViewAdapter.registerItemType(NavigationTreeItemSeparator.class);
        NavigationTreeListViewAdapter.registerItemType(ChannelModelItemText.class);
        NavigationTreeListViewAdapter.registerItemType(CategoryModelItemText.class);
        NavigationTreeListViewAdapter.registerItemType(FollowableModelItemText.class);
        NavigationTreeListViewAdapter.registerItemType(NavigationTreeItemExpandableGroup.class);
        NavigationTreeListViewAdapter.registerItemType(NavigationTreeItemPage.class);
        NavigationTreeListViewAdapter.registerItemType(NewscastModelItemText.class);
        NavigationTreeListViewAdapter.registerItemType(NavigationTreeItemButton.class);
        NavigationTreeListViewAdapter.registerItemType(PlayableModelItemText.class);
        NavigationTreeListViewAdapter.registerItemType(DrawableModelItemText.class);
        NavigationTreeListViewAdapter.registerItemType(WatchedModelItemText.class);
        NavigationTreeListViewAdapter.registerItemType(NavigationTreeItemTextGroup.class);
        NavigationTreeListViewAdapter.registerItemType(NavigationTreeItemTextSubGroup.class);

        // Collections.sort reorders the returned lists in place. Every channel list built below is
        // derived from this order, so all groups come out alphabetical.
        List<Channel> channels = UserDataHolder.getInstance().getChannels();
        Collections.sort(channels, Channel.ALPHABETICAL_COMPARATOR);
        List<Category> categories = UserDataHolder.getInstance().getCategories();
        Collections.sort(categories, Category.ALPHABETICAL_COMPARATOR);


        // Prepare the menu: build the navigation tree
        NavigationTreeItemText rootMenuItem = new NavigationTreeItemText("root");

        // Create the root navigation items
        List<NavigationTreeItem> rootNavigation = new ArrayList<>();

        // Newscast
        rootNavigation.add(new NewscastModelItemText());

        // Watched history entry; selecting it plays the stored history, see onItemSelect.
        rootNavigation.add(new WatchedModelItemText());

        // Separator
        rootNavigation.add(new NavigationTreeItemSeparator());

        // All channels
        String allChannelsTitle = getString(R.string.navigation_item_all_channels);
        String localChannelsTitle = getString(R.string.navigation_item_local_channels);
        String channelsLocalCountryTitle;
        Locale defaultLocale = Locale.getDefault();
        // This country code splits the channels without a market into home-country and
        // international.
        String country = defaultLocale.getCountry();

        // Only an exact match with en_US uses the string resource. Any other default uses the
        // country's display name, for example de_DE gives "Deutschland".
        if(defaultLocale.equals(Locale.US)){
            channelsLocalCountryTitle = getResources().getString(R.string.navigation_item_country_channels);
        }
        else {
            channelsLocalCountryTitle = defaultLocale.getDisplayCountry();
        }

        String channelsInternationalTitle = getString(R.string.navigation_item_international_channels);
        NavigationTreeItemText channelsMenuItem = new NavigationTreeItemTextGroup(allChannelsTitle);
        List<NavigationTreeItem> allChannelsItems = new ArrayList<>();

        // The three subgroups are created in every case, but the local one only enters the tree on
        // a US locale.
        mLocalChannelsMenuItem = new NavigationTreeItemTextSubGroup(localChannelsTitle);
        NavigationTreeItemText channelsLocalCountryMenuItem = new NavigationTreeItemTextSubGroup(channelsLocalCountryTitle);
        NavigationTreeItemText channelsInternationalMenuItem = new NavigationTreeItemTextSubGroup(channelsInternationalTitle);

        // Build and add all items to their respective NavigationTreeItem
        List<NavigationTreeItem> followedChannelsItems = buildItemsForChannels(channels);

        List<Channel> channelsLocal = new ArrayList<>();
        List<Channel> channelsInternational = new ArrayList<>();
        List<Channel> channelsLocalCountry = new ArrayList<>();

        //Separate the local channels from international channels.
        for (Channel channel : channels) {
            if(channel.getMarket() != null) {
                if(MyLocale.isUs()) {
                    channelsLocal.add(channel);
                }
                continue;
            };

            // The comparison is an exact, case-sensitive string match against the default locale's
            // country code.
            if(channel.getCountry().equals(country)) {
                channelsLocalCountry.add(channel);
            }
            else {
                channelsInternational.add(channel);
            }
        }


        // The local-market subgroup exists only on a US locale and is grouped by market.
        if(MyLocale.isUs()) {
            allChannelsItems.add(buildChannels(localChannelsTitle, mLocalChannelsMenuItem, buildItemsForChannels(channelsLocal), getMarketNavigationExpandableGrouper()));
        }

        // The home-country list is a flat searchable list with no grouper, while the international
        // list is grouped by country.
        allChannelsItems.add(buildChannels(channelsLocalCountryTitle, channelsLocalCountryMenuItem, buildItemsForChannels(channelsLocalCountry), null));
        allChannelsItems.add(buildChannels(channelsInternationalTitle, channelsInternationalMenuItem, buildItemsForChannels(channelsInternational), getCountryNavigationExpandableGrouper()));


        // Add the all channels page
        NavigationTreeItemPage channelsPageItem = new NavigationTreeItemPage(allChannelsTitle);
        // The page holds the two or three subgroups, and the all-channels group item holds that
        // page.
        channelsPageItem.setChildren(allChannelsItems);

        channelsMenuItem.setChildren(channelsPageItem);

        // Nesting: the More wrapper, then the followed filter, then the channel items, so this
        // section lists only followed channels.
        NavigationTreeItemWrapperMore navigationTreeItemWrapperMoreChannels = new NavigationTreeItemWrapperMore();
        NavigationTreeItemWrapperFilter navigationTreeItemWrapperFilterChannels = getFollowedNavigationFilter();;
        navigationTreeItemWrapperMoreChannels.setChildren(navigationTreeItemWrapperFilterChannels);
        navigationTreeItemWrapperFilterChannels.setChildren(followedChannelsItems);

        // Add the channels
        rootNavigation.add(channelsMenuItem);

        // Add followed channels
        rootNavigation.add(navigationTreeItemWrapperMoreChannels);

        // Separator
        rootNavigation.add(new NavigationTreeItemSeparator());


        // Categories
        if(MyLocale.isUs()) {
            // All categories
            NavigationTreeItemText categoriesMenuItem = new NavigationTreeItemTextGroup(getString(R.string.navigation_item_all_categories));

            // Build and add all items to 'Categories'
            List<NavigationTreeItem> categoriesItems = new ArrayList<>();
            // Each category gets two item instances, one for the full page and one for the
            // followed filter, mirroring the channel setup.
            List<NavigationTreeItem> followedCategoriesItems = new ArrayList<>();
            for (Category category : categories) {
                categoriesItems.add(new CategoryModelItemText(category));
                followedCategoriesItems.add(new CategoryModelItemText(category));
            }

            // Add the categories page
            NavigationTreeItemPage categoriesPageItem = new NavigationTreeItemPage(getString(R.string.navigation_item_all_categories));
            categoriesPageItem.setChildren(categoriesItems);

            // The same More, filter, items nesting as for followed channels.
            NavigationTreeItemWrapperMore navigationTreeItemWrapperMore = new NavigationTreeItemWrapperMore();
            NavigationTreeItemWrapperFilter navigationTreeItemWrapperFilter = getFollowedNavigationFilter();
            navigationTreeItemWrapperFilter.setChildren(followedCategoriesItems);
            navigationTreeItemWrapperMore.setChildren(navigationTreeItemWrapperFilter);

            categoriesMenuItem.setChildren(categoriesPageItem);

            // Add the categories
            rootNavigation.add(categoriesMenuItem);

            // Add followed categories
            rootNavigation.add(navigationTreeItemWrapperMore);

            // Separator
            rootNavigation.add(new NavigationTreeItemSeparator());
        }

        // Event Schedule
        DrawableTextModel scheduleTextModel = new DrawableTextModel(getString(R.string.menu_schedule), R.color.menu_settings_color, R.drawable.ic_menu_schedule);
        // Tapping schedule only forwards to the activity's onShowSchedule; back and follow-toggle
        // do nothing for this item.
        DrawableModelItemText scheduleMenuItem = new DrawableModelItemText(scheduleTextModel);
        scheduleMenuItem.setOnClickListener(new NavigationTreeItemClickListener() {
            @Override
            public void onClick(NavigationTreeItem navigationTreeItem) {
                mMenuListener.onShowSchedule();
            }

            @Override
            public void onBack() {

            }

            @Override
            public void onToggleFollowed(NavigationTreeItem navigationTreeItem) {

            }
        });
        rootNavigation.add(scheduleMenuItem);

        // Settings
        DrawableTextModel settingsTextModel = new DrawableTextModel(getString(R.string.menu_settings), R.color.menu_settings_color, R.drawable.ic_menu_settings);
        DrawableModelItemText settingsMenuItem = new DrawableModelItemText(settingsTextModel);
        settingsMenuItem.setOnClickListener(new NavigationTreeItemClickListener() {
            @Override
            public void onClick(NavigationTreeItem navigationTreeItem) {
                // Goes through the same listener as the settings fragment, showing animator child
                // 1 with the right-to-left slide.
                mPanelSettingsFragmentListener.onOpenSettingsView(1);
            }

            @Override
            public void onBack() {

            }

            @Override
            public void onToggleFollowed(NavigationTreeItem navigationTreeItem) {

            }
        });
        rootNavigation.add(settingsMenuItem);

        rootMenuItem.setChildren(rootNavigation);

        // The adapter wraps the whole tree under rootMenuItem.
        mAdapter = new NavigationTreeAdapter(getActivity(), rootMenuItem);
        mNavigationTreeView.setAdapter(mAdapter);
        // Handles selection and follow toggling for every tree item.
        mNavigationTreeView.setOnItemClickListener(new NavigationTreeItemSelectListener.NavigationTreeItemSelectListenerAdapter() {
            @Override
            public void onItemSelect(NavigationTreeItem navigationTreeItem) {
                // A playable item whose id is already playing is ignored. Any other item,
                // including one that matches none of the four branches below, still reaches
                // dataChanged and onStreamChange.
                if (!(navigationTreeItem instanceof PlayableModelItemText) ||
                        !UserDataHolder.getInstance().isPlaying((((PlayableModelItemText) navigationTreeItem).getId()))) {

                    if (navigationTreeItem instanceof ChannelModelItemText) {
                        // Channels and categories request their videos and log the stream type
                        // together with the model's uuid.
                        VideoRequests.getInstance().requestVideoFromChannel((Channel) navigationTreeItem.getModel());
                        Stats.trackEventOpenStream(StreamEnum.CHANNEL, ((Channel) navigationTreeItem.getModel()).getUuid());
                    } else if (navigationTreeItem instanceof CategoryModelItemText) {
                        VideoRequests.getInstance().requestVideoFromCategory((Category) navigationTreeItem.getModel());
                        Stats.trackEventOpenStream(StreamEnum.CATEGORY, ((Category) navigationTreeItem.getModel()).getUuid());
                    }
                    else if(navigationTreeItem instanceof WatchedModelItemText) {
                        // History starts no request: it wraps the current history list as the
                        // stream and marks the watched item's id as playing directly.
                        VideoListModel.getInstance().setStream(new HistoryVideoListWrapper(VideoListModel.getInstance().getHistory()));
                        UserDataHolder.getInstance().setPlayingStream(((WatchedModelItemText) navigationTreeItem).getId());
                        Stats.trackEventOpenStream(StreamEnum.HISTORY, null);
                    }
                    else if (navigationTreeItem instanceof NewscastModelItemText) {
                        // Newscast asks for its videos and logs the stream type with no id.
                        VideoRequests.getInstance().requestNewscast();
                        Stats.trackEventOpenStream(StreamEnum.NEWSCAST, null);
                    }

                    // Data changed
                    navigationTreeItem.dataChanged();
                    // The activity is told after the item's data was refreshed.
                    mMenuListener.onStreamChange();
                }
            }

            @Override
            public void onToggleFollowed(NavigationTreeItem navigationTreeItem) {
                // Assumes every toggled item's model implements com.calnorix.models.Followable; any
                // other model makes this cast throw.
                mMenuListener.onToggleFollowed((com.calnorix.models.Followable) navigationTreeItem.getModel());
            }

        });
    }

    /**
     * Creates one new item per channel, in input order; an empty input gives an empty list.
     */
    private List<NavigationTreeItem> buildItemsForChannels(List<Channel> channels) {
        List<NavigationTreeItem> channelsItems = new ArrayList<>();
        for (Channel channel : channels) {
            channelsItems.add(new ChannelModelItemText(channel));
        }

        return channelsItems;
    }

    /**
     * Builds the tree under channelsMenuItem and returns that same object. channelsTitle labels
     * the search wrapper.
     */
    private NavigationTreeItemText buildChannels(String channelsTitle, NavigationTreeItemText channelsMenuItem, List<NavigationTreeItem> channelsItems, NavigationTreeItemWrapperExpandable channelsItemsGrouper) {
        // Add search
        NavigationTreeItemWrapperSearch search = new NavigationTreeItemWrapperSearch(channelsTitle, new NavigationTreeItemFilter() {
            @Override
            public boolean display(String filter, NavigationTreeItem navigationItem) {
                // A case-insensitive substring match on the channel name, for example "bc" matches
                // "ABC News". An empty filter matches every name, and non-channel items are always
                // shown. toLowerCase uses the default locale.
                return navigationItem instanceof ChannelModelItemText ? ((ChannelModelItemText) navigationItem).getModel().getName().toLowerCase().contains(filter.toLowerCase()) : true;
            }

            @Override
            public boolean display(NavigationTreeItem navigationItem) {
                // The overload without text hides every item.
                return false;
            }
        });

        search.setChildren(channelsItems);

        // With a grouper the nesting is menu item, grouper, search, items; without one it is menu
        // item, search, items.
        if (channelsItemsGrouper != null) {
            channelsItemsGrouper.setChildren(search);
            channelsMenuItem.setChildren(channelsItemsGrouper);
        } else {
            channelsMenuItem.setChildren(search);
        }

        return channelsMenuItem;
    }

    /**
     * Saves the last focus item before exiting the view.
     */
    public void setLastFocusItem() {
        // Walks down from the root, following getFocusedChild while each view is a ViewGroup that
        // has focus. It stops at the deepest focused view, for example root, then list, then row.
        // If the root has no focus, it stays at the root.
        mLastFocusedView = mRootView;
        while (mLastFocusedView != null && mLastFocusedView instanceof ViewGroup) {
            if (mLastFocusedView.hasFocus()) {
                View child = ((ViewGroup) mLastFocusedView).getFocusedChild();
                if (child != null) {
                    mLastFocusedView = child;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the activity once detached.
        mMenuListener = null;
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface Listener {

        /**
         * Called when the schedule menu item is clicked.
         */
        void onShowSchedule();

        /**
         * Called after a selected item has started or switched a stream.
         */
        void onStreamChange();

        /**
         * Receives the model of the item whose follow state was toggled.
         */
        void onToggleFollowed(com.calnorix.models.Followable model);
    }

    /**
     * Move focus to the last selected menu item.
     */
    public void requestFocus() {
        // Focuses whatever setLastFocusItem stored, or the root view if it was never called.
        mLastFocusedView.requestFocus();
    }

    public boolean isFocused() {
        // True when the root or any of its descendants has focus.
        return mRootView.hasFocus();
    }

    public void dataChanged() {
        // Forwards to the tree adapter, so it needs onCreateView to have run.
        mAdapter.dataChanged();
    }
}
