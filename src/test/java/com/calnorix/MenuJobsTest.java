/*
 * Robolectric tests of a signed-in user's main screen: the menu drawer and its pages, following
 * channels and categories, the video data panel, thumbs, and the watched history, run against the
 * stub backend. Each test begins with startSignedIn, which creates a backend user, saves its
 * token, pauses the Choreographer and launches through AppDriver. Menu helpers read the
 * navigation_tree view: its last child is the page on show, and that page's last child is the
 * ListView. Rows are built from the list's adapter, and taps are followed by frames, which
 * advances the paused looper in 16 ms steps and draws the window so animations and scrolls
 * progress. Results are checked against the backend, called as the signed-in user, and against the
 * VideoListModel singleton.
 */
package com.calnorix;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calnorix.activities.MainActivity;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.library.player.PlayerView;
import com.calnorix.models.Video;
import com.calnorix.models.Vote;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.exceptions.NotReadyException;
import com.calnorix.toReorganize.ScheduleActivity;
import com.calnorix.toReorganize.view.ResizableDrawerLayout;
import com.calnorix.toReorganize.view.VideoDataFrameLayout;
import com.calnorix.utils.CalnorixPreferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static com.calnorix.AppDriver.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J21-J24: the menu drawer, following, the video data panel, thumbs and the watched history, on a
 * signed-in user's main screen, against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * Uuids of channels and categories in the stub backend, used to follow them or to look them up
     * in the user's lists.
     */
    private static final String GLOBAL_TECH = "6b4cb242-4a23-4596-a217-beaddbc496cb";
    private static final String FRANCE_ACTU = "7f150524-34b9-45df-9e77-69b10f4205b4";
    private static final String UK_BUSINESS = "ec66a787-95e7-41d1-b731-af10506bf2ef";
    private static final String TECHNOLOGY = "9531985d-5d9d-49f8-9818-e811892f902b";
    private static final String SPORTS = "d23f0824-128b-4f33-8c5c-7fd0a6a3a450";
    private static final String CHICAGO_TODAY = "907a70c3-1012-4037-b64c-e4228c38fb29";
    private static final String WNN = "8e81973e-0bec-47b0-b898-d190f9ebdacc";

    /**
     * Set by startSignedIn; tests that simulate a new start replace driver and main themselves.
     */
    private AppDriver driver;
    private String token;
    private String userUuid;
    private MainActivity main;

    // ---- J21 the menu drawer ----

    @Test
    public void drawerPlaysTheChosenStream() {
        startSignedIn();
        openMenu();
        // Empty labels are rows without an R.id.label view, the separators between sections.
        assertEquals(Arrays.asList("Newscast", "History", "", "All channels", "Global Tech Daily", "US National News",
                "US Sports Central", "World News Network", "", "All categories", "News", "Technology", "", "Schedule",
                "Settings"), labels());
        Video first = model().getCurrent();

        tap("Global Tech Daily");
        assertEquals(StreamEnum.CHANNEL, streamType());
        // From the current index to the end of the stream, the queue must match the channel's
        // first 20 backend videos, in the same order.
        assertEquals(uuids(backend("GET", "channels/" + GLOBAL_TECH + "/videos?limit=20", null).getAsJsonArray()),
                uuids(model().getAllItems().subList(model().getCurrentIndex(), model().getStreamSize())));
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));
        // The row of the stream now playing is marked activated.
        assertTrue(row("Global Tech Daily").findViewById(R.id.label).isActivated());

        openMenu();
        tap("Technology");
        assertEquals(StreamEnum.CATEGORY, streamType());
        assertTrue(uuids(backend("GET", "categories/" + TECHNOLOGY + "/videos?limit=20", null).getAsJsonArray())
                .contains(model().getCurrent().getUuid()));

        openMenu();
        tap("History");
        assertEquals(StreamEnum.HISTORY, streamType());
        // The history stream includes the video shown at start.
        assertTrue(model().getAllItems().contains(first));

        openMenu();
        tap("Newscast");
        assertEquals(StreamEnum.NEWSCAST, streamType());
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));
        // The stream on show again: nothing happens and the menu stays open.
        openMenu();
        tap("Newscast");
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void allChannelsPageGroupsByMarketAndCountryAndSearches() {
        startSignedIn();
        openMenu();
        tap("All channels");
        assertEquals(Arrays.asList("Local channels", "US channels", "International channels"), labels());

        tap("Local channels");
        assertEquals("Local channels", menuTitle());
        // Market groups; the first three are open.
        assertEquals(Arrays.asList("Chicago", "Chicago Today", "Los Angeles", "LA Local 5", "New York", "NY1 Local",
                "Paris"), labels());
        // The filter ignores case: "LOCAL" keeps LA Local 5 and NY1 Local with their market
        // headers, and drops Chicago, whose channel name lacks the word.
        search("LOCAL");
        assertEquals(Arrays.asList("Los Angeles", "LA Local 5", "New York", "NY1 Local"), labels());
        back();

        tap("US channels");
        assertEquals(Arrays.asList("US National News", "US Sports Central"), labels());
        back();

        tap("International channels");
        assertEquals(Arrays.asList("WW", "Global Tech Daily", "World News Network", "Germany", "Rheinblick TV",
                "Spain", "Noticias Hoy", "France", "United Kingdom"), labels());
        // A country row shows its language in more_details.
        assertEquals("German", ((TextView) row("Germany").findViewById(R.id.more_details)).getText().toString());
        tap("France");
        // After expanding France, the search filters within that expanded list.
        search("actu");
        assertEquals(Arrays.asList("France", "France Actu"), labels());
    }

    @Test
    public void aSecondTapOnTheListSlidingOutKeepsThePageOnShow() {
        startSignedIn();
        openMenu();
        tap("All channels");
        ViewGroup tree = (ViewGroup) main.findViewById(R.id.navigation_tree);
        ListView outgoing = menuList();
        // A tap starts the slide to Local channels; during it, another row of the old page.
        press(row("Local channels"));
        // getView builds a new row from the outgoing page's adapter at position 1, standing for a
        // row of the old page still visible during the slide.
        View usChannels = outgoing.getAdapter().getView(1, null, outgoing);
        assertEquals("US channels", label(usChannels));
        press(usChannels);
        frames();
        // After the slide, only one page remains in the tree and it is still Local channels, not
        // US channels.
        assertEquals(1, tree.getChildCount());
        assertEquals("Local channels", menuTitle());
        // The page on show still refreshes: its search filters it.
        search("LOCAL");
        assertEquals(Arrays.asList("Los Angeles", "LA Local 5", "New York", "NY1 Local"), labels());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void outsideTheUsTheMenuHasNoLocalChannelsNorCategories() {
        startSignedIn();
        openMenu();
        // With the German locale, the menu has no categories entry and the channel list is grouped
        // by country.
        assertFalse(labels().contains("All categories"));
        tap("All channels");
        assertEquals(Arrays.asList("Deutschland", "International channels"), labels());
        tap("Deutschland");
        assertEquals(Arrays.asList("Rheinblick TV"), labels());
    }

    @Test
    public void followedChannelsShowFiveThenMore() {
        startSignedIn(FRANCE_ACTU, UK_BUSINESS);
        openMenu();
        // Indexes 0 to 3 are Newscast, History, a separator and All channels; the next six rows
        // are five followed channels, in alphabetical order, and Show more.
        List<String> collapsed = labels().subList(4, 10);
        assertEquals(Arrays.asList("France Actu", "Global Tech Daily", "UK Business Report", "US National News",
                "US Sports Central", "Show more"), collapsed);
        tap("Show more");
        assertEquals(Arrays.asList("France Actu", "Global Tech Daily", "UK Business Report", "US National News",
                "US Sports Central", "World News Network", "Show less"), labels().subList(4, 11));
        tap("Show less");
        // Collapsing again puts Show more back at index 9, after the five channels.
        assertEquals("Show more", labels().get(9));
    }

    @Test
    public void anEmptyChannelFallsBackToTheNewscast() {
        startSignedIn();
        openMenu();
        tap("Global Tech Daily");
        openMenu();
        tap("All channels");
        tap("International channels");
        tap("Rheinblick TV");
        // Picking a channel with no videos shows the empty-stream toast and the queue falls back
        // to the newscast.
        assertEquals(main.getString(R.string.player_empty_stream), ShadowToast.getTextOfLatestToast());
        assertEquals(StreamEnum.NEWSCAST, streamType());
    }

    @Test
    public void scheduleAndSettingsRows() {
        startSignedIn();
        openMenu();
        tap("Schedule");
        // The schedule is opened as a new activity, with the inApp extra set to true.
        Intent schedule = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(ScheduleActivity.getClazz().getName(), schedule.getComponent().getClassName());
        assertTrue(schedule.getBooleanExtra("inApp", false));
        tap("Settings");
        // Settings switches the view_flipper to its second child instead of starting an activity.
        assertEquals(1, ((ViewAnimator) main.findViewById(R.id.view_flipper)).getDisplayedChild());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void drawerOnTablet() {
        startSignedIn();
        openMenu();
        tap("US National News");
        assertEquals(StreamEnum.CHANNEL, streamType());
        assertEquals("US National News", model().getCurrent().getChannel().getName());
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television", application = FireTvApp.class)
    public void drawerOnFireTv() {
        startSignedIn();
        openMenu();
        tap("US National News");
        assertEquals(StreamEnum.CHANNEL, streamType());
        assertEquals("US National News", model().getCurrent().getChannel().getName());
        // Extra frames pass before the drawer check in this configuration.
        frames();
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));
    }

    // ---- J22 following ----

    @Test
    public void followAndUnfollowFromTheMenuRefreshesTheNewscast() {
        startSignedIn();
        openMenu();
        tap("All channels");
        tap("Local channels");
        // Clicking the follow icon sends the follow; frames let the request and the refresh finish
        // before the backend is read.
        followIcon("Chicago Today").performClick();
        frames();
        assertTrue(uuids(backend("GET", "users/" + userUuid + "/channels", null).getAsJsonArray()).contains(CHICAGO_TODAY));
        // The icon is rebuilt from the adapter, and its drawable now comes from ic_unfollow.
        assertEquals(R.drawable.ic_unfollow, shadowOf(followIcon("Chicago Today").getDrawable()).getCreatedFromResId());
        assertTrue(queueChannels().contains("Chicago Today"));
        // Two backs return from Local channels through All channels to the root menu, which lists
        // followed items.
        back();
        back();

        // From the followed list: unfollowed, and gone from it.
        assertTrue(labels().contains("Chicago Today"));
        // Unfollowing from the root list removes the row there and drops the channel from the
        // queue.
        followIcon("Chicago Today").performClick();
        frames();
        assertFalse(uuids(backend("GET", "users/" + userUuid + "/channels", null).getAsJsonArray()).contains(CHICAGO_TODAY));
        assertFalse(labels().contains("Chicago Today"));
        assertFalse(queueChannels().contains("Chicago Today"));

        // Sports, a category, is followed from the All categories page and appears in the root
        // list after back.
        tap("All categories");
        followIcon("Sports").performClick();
        frames();
        assertTrue(uuids(backend("GET", "users/" + userUuid + "/categories", null).getAsJsonArray()).contains(SPORTS));
        back();
        assertTrue(labels().contains("Sports"));
    }

    @Test
    public void followingFromAnEmptyNewscastPlaysTheNewVideos() {
        startSignedIn();
        // The user follows nothing now, and the app starts again on an empty newscast.
        for (String kind : new String[]{"channels", "categories"}) {
            for (String uuid : uuids(backend("GET", "users/" + userUuid + "/" + kind, null).getAsJsonArray())) {
                backend("DELETE", "users/" + userUuid + "/" + kind + "/" + uuid, null);
            }
        }
        // A new driver and start stand for launching again; the old activity is not used after
        // this.
        driver = new AppDriver();
        main = (MainActivity) driver.start(AppDriver.launchIntent(null));
        assertEquals(0, model().getStreamSize());
        openMenu();
        tap("All channels");
        tap("Local channels");
        followIcon("Chicago Today").performClick();
        frames();
        // The first follow fills the empty newscast and starts playing the followed channel.
        assertEquals("Chicago Today", model().getCurrent().getChannel().getName());
    }

    @Test
    public void unfollowFromTheHandsetVideoData() {
        startSignedIn();
        TextView channel = (TextView) main.findViewById(R.id.video_data_channel_follow_text_icon);
        assertEquals("World News Network", channel.getText().toString());
        // On the handset, the channel text in the video data is the unfollow control; using it
        // also marks the unfollow tip as used.
        channel.performClick();
        frames();
        assertFalse(uuids(backend("GET", "users/" + userUuid + "/channels", null).getAsJsonArray()).contains(WNN));
        assertFalse(main.findViewById(R.id.video_data_channel_logo_text).isActivated());
        assertTrue(CalnorixPreferences.getInstance().wasUnfollowTipUsed());
        openMenu();
        assertFalse(labels().contains("World News Network"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletVideoDataFollowsThumbsAndNamesTheChannel() {
        startSignedIn();
        TextView follow = (TextView) main.findViewById(R.id.video_data_btn_follow);
        // On the tablet, the follow button reads Following for a followed channel and switches to
        // Follow after the click.
        assertEquals("Following", follow.getText().toString());
        follow.performClick();
        frames();
        assertEquals("Follow", follow.getText().toString());
        assertFalse(uuids(backend("GET", "users/" + userUuid + "/channels", null).getAsJsonArray()).contains(WNN));

        // J23: the logo cannot be had here, so the channel's name stands in for it.
        final TextView name = (TextView) main.findViewById(R.id.video_data_channel_logo_text);
        // The name appears only after the logo load gives up, so frames pass until it is visible
        // or 20 rounds run out.
        framesUntil(() -> name.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("World News Network", name.getText().toString());

        // J24: thumbs in the video data; down skips to the next video.
        Video first = model().getCurrent();
        CheckedTextView up = (CheckedTextView) main.findViewById(R.id.btn_thumbs_up);
        up.performClick();
        assertTrue(up.isChecked());
        assertEquals(Vote.VOTE_UP, first.getVote());
        // A thumbs-down records the vote and moves on to the next video, which resets the
        // thumbs-up button.
        main.findViewById(R.id.btn_thumbs_down).performClick();
        assertEquals(Vote.VOTE_DOWN, first.getVote());
        assertFalse(first.equals(model().getCurrent()));
        assertFalse(up.isChecked());
    }

    // ---- J23 the video data panel ----

    @Test
    public void handsetVideoDataAndTheUnfollowTip() {
        startSignedIn();
        Video video = model().getCurrent();
        // Title, description and channel name shown in the panel come from the current Video.
        assertEquals(video.getTitle(), text(R.id.video_data_title_expanded));
        assertEquals(video.getTitle(), text(R.id.video_data_title_collapsed));
        assertEquals(video.getDescription(), text(R.id.video_data_description));
        assertEquals("World News Network", text(R.id.video_data_channel_logo_text));
        assertTrue(main.findViewById(R.id.video_data_channel_logo_text).isActivated());

        View tip = main.findViewById(R.id.tip);
        // The first tap on the collapsed title hides the tip, the second shows it again; closing
        // the tip marks it used.
        main.findViewById(R.id.video_data_title_collapsed).performClick();
        frames();
        assertEquals(View.INVISIBLE, tip.getVisibility());
        main.findViewById(R.id.video_data_title_collapsed).performClick();
        frames();
        assertEquals(View.VISIBLE, tip.getVisibility());
        main.findViewById(R.id.tip_close).performClick();
        assertEquals(View.INVISIBLE, tip.getVisibility());
        assertTrue(CalnorixPreferences.getInstance().wasUnfollowTipUsed());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television", application = FireTvApp.class)
    public void fireTvVideoDataAndThumbs() {
        startSignedIn();
        // On the TV configuration the channel name is filled in later, so frames pass until it is
        // not empty.
        framesUntil(() -> !text(R.id.video_data_channel_logo_text).isEmpty());
        assertEquals("World News Network", text(R.id.video_data_channel_logo_text));
        // The TV layout has no follow button in the video data.
        assertEquals(null, main.findViewById(R.id.video_data_btn_follow));

        // J24: a vote, then the end of the video moves on, and the vote is sent with the record.
        Video first = model().getCurrent();
        // The player's bridge from AppDriver.page lets the test send the player's callbacks; each
        // onVideoLoading followed by settle reports the video now loading to the backend.
        PlayerView.JsBridge player = page(main);
        player.onVideoLoading();
        driver.settle();
        main.findViewById(R.id.btn_thumbs_up).performClick();
        player.onVideoEnded();
        driver.settle();
        assertFalse(first.equals(model().getCurrent()));
        player.onVideoLoading();
        driver.settle();
        // The thumbs-up sent before the video ended shows as rating 1 in the first video's record
        // once the next loading has settled.
        assertEquals(1, watched(first).get("rating").getAsInt());
    }

    @Test
    public void aVideoDataPanelWithoutAToggleButtonLaysOut() {
        // A panel built in code with one plain child and no toggle button; measuring exactly 400
        // by 600 and laying out must complete with the full 600 height.
        VideoDataFrameLayout panel = new VideoDataFrameLayout(AppDriver.app());
        panel.addView(new View(AppDriver.app()));
        panel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 400, 600);
        assertEquals(600, panel.getHeight());
    }

    // ---- J24 thumbs, the watched record and the history ----

    @Test
    public void thumbsAndTheWatchedRecord() {
        startSignedIn();
        Video first = model().getCurrent();
        PlayerView.JsBridge player = page(main);
        player.onVideoLoading();
        driver.settle();
        // A record exists as soon as the video starts loading, with read 0.
        assertEquals(0, watched(first).get("read").getAsInt());

        // Reports position 42.4 s of 312 s; the first video's record later reads 42.
        player.onVideoTime(42.4f, 312f);
        CheckedTextView up = (CheckedTextView) main.findViewById(R.id.player_controls_thumbs_up);
        up.performClick();
        assertTrue(up.isChecked());
        // A second click on thumbs-up withdraws the vote, leaving it null.
        up.performClick();
        assertFalse(up.isChecked());
        assertEquals(null, first.getVote());
        // Thumbs-down on the player controls skips to the next video.
        main.findViewById(R.id.player_controls_thumbs_down).performClick();
        driver.settle();
        Video second = model().getCurrent();
        assertFalse(first.equals(second));

        player.onVideoLoading();
        driver.settle();
        JsonObject record = watched(first);
        assertEquals(42, record.get("read").getAsInt());
        // The down vote is stored as rating -1, while the new video's record starts at read 0.
        assertEquals(-1, record.get("rating").getAsInt());
        assertEquals(0, watched(second).get("read").getAsInt());
    }

    @Test
    public void historyIsSavedAndRestored() {
        startSignedIn();
        Video first = model().getCurrent();
        page(main).onVideoLoading();
        driver.settle();
        // A video of another stream, never reported by the player: in the local history only.
        openMenu();
        tap("All channels");
        tap("International channels");
        // Noticias Hoy is played without any player callback, so it reaches only the local
        // history.
        tap("Noticias Hoy");
        Video local = model().getCurrent();
        openMenu();
        // From the International channels page, two backs lead to the root, where Newscast is
        // listed.
        back();
        back();
        tap("Newscast");
        assertTrue(model().getHistory().containsAll(Arrays.asList(first, local)));
        // The video on show when the app stops: in the backend's history only.
        Video second = model().getCurrent();
        // The video on show is reported to the backend, though the test does not wait for it to
        // reach the local history.
        page(main).onVideoLoading();
        driver.settle();

        // The app goes to the background (the history is saved), then a new process starts.
        driver.background();
        assertTrue(CalnorixPreferences.getInstance().getVideoListHistory().contains(local));
        driver = new AppDriver();
        main = (MainActivity) driver.start(AppDriver.launchIntent(null));
        // The restored history merges the saved local list with the backend's, so frames pass
        // until it holds at least the three videos.
        framesUntil(() -> model().getHistory().size() >= 3);
        assertEquals(new HashSet<>(Arrays.asList(first.getUuid(), local.getUuid(), second.getUuid())),
                new HashSet<>(uuids(model().getHistory())));
        openMenu();
        tap("History");
        assertTrue(uuids(model().getAllItems()).contains(local.getUuid()));
    }

    @Test
    public void theWatchedStreamStartsAtItsFirstVideo() {
        startSignedIn();
        Video first = model().getCurrent();
        // The queue is moved past the first video before History is chosen.
        model().next();
        openMenu();
        tap("History");
        // The video left for it is not shown before the Watched stream's own.
        assertEquals(first, model().getCurrent());
        assertEquals(0, model().getCurrentIndex());
    }

    // ---- Helpers ----

    /** A registered user with a saved token, following these channels too: launch, LandingActivity, main screen. */
    private void startSignedIn(String... alsoFollowed) {
        driver = new AppDriver();
        // Country US and language en give the US form of the menu, with local channels and
        // categories.
        JsonObject user = backend("POST", "users", "{\"authType\":\"email\",\"email\":\"" + UUID.randomUUID()
                + "@example.com\",\"password\":\"secret\",\"country\":\"US\",\"language\":\"en\"}").getAsJsonObject();
        token = user.get("token").getAsString();
        userUuid = user.get("uuid").getAsString();
        for (String channel : alsoFollowed) {
            backend("PUT", "users/" + userUuid + "/channels/" + channel, null);
        }
        // Saved before start, so the launch goes through LandingActivity to the main screen.
        CalnorixPreferences.getInstance().saveAuthorizationToken(token);
        // The local-channels tip (J36) is not what these jobs are about.
        CalnorixPreferences.getInstance().saveLocalChannelTipShown(true);
        // Frames come as the clock runs, as on a device: the video list's smooth scroll to the
        // current video can post itself on every frame, and a frame on every idle would not end.
        ShadowChoreographer.setPaused(true);
        main = (MainActivity) driver.start(AppDriver.launchIntent(null));
    }

    /** Calls the stub backend as the signed-in user. */
    private JsonElement backend(String method, String path, String body) {
        // A null body is sent as no body; any other body string is parsed as JSON first.
        return AppDriver.call(method, path, token, body == null ? null : JsonParser.parseString(body));
    }

    private static VideoListModel model() {
        return VideoListModel.getInstance();
    }

    /**
     * Wraps the checked NotReadyException in an AssertionError, so a stream that is not ready
     * fails the test without a throws clause.
     */
    private static StreamEnum streamType() {
        try {
            return model().getStreamType();
        } catch (NotReadyException e) {
            throw new AssertionError(e);
        }
    }

    /** The channels of the queue, from the current video on. */
    private static List<String> queueChannels() {
        List<String> names = new ArrayList<>();
        // Covers only the current video up to the stream's end, skipping videos already left
        // behind.
        for (Video video : model().getAllItems().subList(model().getCurrentIndex(), model().getStreamSize())) {
            names.add(video.getChannel().getName());
        }
        return names;
    }

    /** The backend's watched record of the video. */
    private JsonObject watched(Video video) {
        // Scans up to 100 history entries for the first one whose nested video uuid matches; none
        // found fails the test.
        for (JsonElement e : backend("GET", "users/" + userUuid + "/history?limit=100", null).getAsJsonArray()) {
            if (e.getAsJsonObject().getAsJsonObject("video").get("uuid").getAsString().equals(video.getUuid())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("No watched record of " + video.getTitle());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private ImageView followIcon(String label) {
        return (ImageView) row(label).findViewById(R.id.navigation_item_img_followed);
    }

    private static List<String> uuids(List<Video> videos) {
        List<String> result = new ArrayList<>();
        for (Video video : videos) {
            result.add(video.getUuid());
        }
        return result;
    }

    private static List<String> uuids(JsonArray array) {
        List<String> result = new ArrayList<>();
        for (JsonElement e : array) {
            result.add(e.getAsJsonObject().get("uuid").getAsString());
        }
        return result;
    }

    /** Opens the menu as a user does: the toolbar's drawer button, or the remote's menu key. */
    private void openMenu() {
        // The TV configuration opens the menu with the remote's menu key, others with the
        // toolbar's first child, the drawer button; both must leave the drawer open.
        if (App.getConfiguration().isFireTv) {
            key(KeyEvent.KEYCODE_MENU);
        } else {
            ((Toolbar) main.findViewById(R.id.toolbar)).getChildAt(0).performClick();
            frames();
        }
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
    }

    private void key(int keyCode) {
        // A full press is a down event followed by an up event, then frames.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames();
    }

    private void search(String text) {
        ViewGroup tree = (ViewGroup) main.findViewById(R.id.navigation_tree);
        ((EditText) tree.getChildAt(tree.getChildCount() - 1).findViewById(R.id.searchField)).setText(text);
        driver.settle();
    }

    private void back() {
        ViewGroup tree = (ViewGroup) main.findViewById(R.id.navigation_tree);
        // Uses the back button of the page on show, which is the tree's last child.
        tree.getChildAt(tree.getChildCount() - 1).findViewById(R.id.back).performClick();
        frames();
    }

    private ResizableDrawerLayout drawer() {
        return (ResizableDrawerLayout) main.findViewById(R.id.drawerLayout);
    }

    /** The list of the menu page on show. */
    private ListView menuList() {
        ViewGroup tree = (ViewGroup) main.findViewById(R.id.navigation_tree);
        // The page on show is the tree's last child, and its list is that page's last child.
        ViewGroup page = (ViewGroup) tree.getChildAt(tree.getChildCount() - 1);
        return (ListView) page.getChildAt(page.getChildCount() - 1);
    }

    private String menuTitle() {
        ViewGroup tree = (ViewGroup) main.findViewById(R.id.navigation_tree);
        TextView title = (TextView) tree.getChildAt(tree.getChildCount() - 1).findViewById(R.id.title);
        return title == null ? null : title.getText().toString();
    }

    private List<View> rows() {
        ListView list = menuList();
        List<View> rows = new ArrayList<>();
        // Each row is built anew with getView(i, null, list), so rows off screen are included and
        // none of them is a view on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String label(View row) {
        TextView label = (TextView) row.findViewById(R.id.label);
        // Rows without a label, such as separators, read as "".
        return label == null ? "" : label.getText().toString();
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (View row : rows()) {
            labels.add(label(row));
        }
        return labels;
    }

    private View row(String label) {
        for (View row : rows()) {
            if (label(row).equals(label)) {
                return row;
            }
        }
        // The failure message lists every label, to show what the page held.
        throw new AssertionError("No menu row " + label + " in " + labels());
    }

    /** Taps a menu row where it takes taps (on Fire TV, playable rows only on their inner layout). */
    private void tap(String label) {
        press(row(label));
        frames();
    }

    private static void press(View row) {
        View inner = row.findViewById(R.id.navigation_item_layout);
        (inner != null && inner.hasOnClickListeners() ? inner : row).performClick();
    }

    /** Lets frames pass until the condition holds, or for some seconds of the app's clock. */
    private void framesUntil(BooleanSupplier condition) {
        // At most 20 rounds of frames, 20 × 40 × 16 ms = 12.8 s of app clock.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            frames();
        }
    }

    /** Lets the screen draw for a while, as scrolling drawers need. */
    private void frames() {
        View decor = main.getWindow().getDecorView();
        // At least 1 by 1 pixels, since the decor view may still have zero size before layout.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        // 40 steps of 16 ms, 640 ms of clock, each followed by a draw, so work that advances only
        // while drawing can run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        driver.settle();
    }
}
