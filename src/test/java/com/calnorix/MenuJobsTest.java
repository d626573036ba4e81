package com.calnorix;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calnorix.activities.MainActivity;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.exceptions.NotReadyException;
import com.calnorix.toReorganize.ScheduleActivity;
import com.calnorix.toReorganize.view.ResizableDrawerLayout;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J21-J24: the menu drawer, following, the video data panel, thumbs and the watched history, on a
 * signed-in user's main screen, against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    private static final String GLOBAL_TECH = "6b4cb242-4a23-4596-a217-beaddbc496cb";
    private static final String FRANCE_ACTU = "7f150524-34b9-45df-9e77-69b10f4205b4";
    private static final String UK_BUSINESS = "ec66a787-95e7-41d1-b731-af10506bf2ef";
    private static final String TECHNOLOGY = "9531985d-5d9d-49f8-9818-e811892f902b";

    private AppDriver driver;
    private String token;
    private String userUuid;
    private MainActivity main;

    // ---- J21 the menu drawer ----

    @Test
    public void drawerPlaysTheChosenStream() {
        startSignedIn();
        openMenu();
        assertEquals(Arrays.asList("Newscast", "History", "", "All channels", "Global Tech Daily", "US National News",
                "US Sports Central", "World News Network", "", "All categories", "News", "Technology", "", "Schedule",
                "Settings"), labels());
        Video first = model().getCurrent();

        tap("Global Tech Daily");
        assertEquals(StreamEnum.CHANNEL, streamType());
        assertEquals(uuids(backend("GET", "channels/" + GLOBAL_TECH + "/videos?limit=20", null).getAsJsonArray()),
                uuids(model().getAllItems().subList(model().getCurrentIndex(), model().getStreamSize())));
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));
        assertTrue(row("Global Tech Daily").findViewById(R.id.label).isActivated());

        openMenu();
        tap("Technology");
        assertEquals(StreamEnum.CATEGORY, streamType());
        assertTrue(uuids(backend("GET", "categories/" + TECHNOLOGY + "/videos?limit=20", null).getAsJsonArray())
                .contains(model().getCurrent().getUuid()));

        openMenu();
        tap("History");
        assertEquals(StreamEnum.HISTORY, streamType());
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
        search("LOCAL");
        assertEquals(Arrays.asList("Los Angeles", "LA Local 5", "New York", "NY1 Local"), labels());
        back();

        tap("US channels");
        assertEquals(Arrays.asList("US National News", "US Sports Central"), labels());
        back();

        tap("International channels");
        assertEquals(Arrays.asList("WW", "Global Tech Daily", "World News Network", "Germany", "Rheinblick TV",
                "Spain", "Noticias Hoy", "France", "United Kingdom"), labels());
        assertEquals("German", ((TextView) row("Germany").findViewById(R.id.more_details)).getText().toString());
        tap("France");
        search("actu");
        assertEquals(Arrays.asList("France", "France Actu"), labels());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void outsideTheUsTheMenuHasNoLocalChannelsNorCategories() {
        startSignedIn();
        openMenu();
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
        List<String> collapsed = labels().subList(4, 10);
        assertEquals(Arrays.asList("France Actu", "Global Tech Daily", "UK Business Report", "US National News",
                "US Sports Central", "Show more"), collapsed);
        tap("Show more");
        assertEquals(Arrays.asList("France Actu", "Global Tech Daily", "UK Business Report", "US National News",
                "US Sports Central", "World News Network", "Show less"), labels().subList(4, 11));
        tap("Show less");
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
        assertEquals(main.getString(R.string.player_empty_stream), ShadowToast.getTextOfLatestToast());
        assertEquals(StreamEnum.NEWSCAST, streamType());
    }

    @Test
    public void scheduleAndSettingsRows() {
        startSignedIn();
        openMenu();
        tap("Schedule");
        Intent schedule = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(ScheduleActivity.getClazz().getName(), schedule.getComponent().getClassName());
        assertTrue(schedule.getBooleanExtra("inApp", false));
        tap("Settings");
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
        frames();
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));
    }

    // ---- Helpers ----

    /** A registered user with a saved token, following these channels too: launch, LandingActivity, main screen. */
    private void startSignedIn(String... alsoFollowed) {
        driver = new AppDriver();
        JsonObject user = backend("POST", "users", "{\"authType\":\"email\",\"email\":\"" + UUID.randomUUID()
                + "@example.com\",\"password\":\"secret\",\"country\":\"US\",\"language\":\"en\"}").getAsJsonObject();
        token = user.get("token").getAsString();
        userUuid = user.get("uuid").getAsString();
        for (String channel : alsoFollowed) {
            backend("PUT", "users/" + userUuid + "/channels/" + channel, null);
        }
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
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.backend().url() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return JsonParser.parseString(s.useDelimiter("\\A").next());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static VideoListModel model() {
        return VideoListModel.getInstance();
    }

    private static StreamEnum streamType() {
        try {
            return model().getStreamType();
        } catch (NotReadyException e) {
            throw new AssertionError(e);
        }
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
        if (App.getConfiguration().isFireTv) {
            key(KeyEvent.KEYCODE_MENU);
        } else {
            ((Toolbar) main.findViewById(R.id.toolbar)).getChildAt(0).performClick();
            frames();
        }
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
    }

    private void key(int keyCode) {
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
        tree.getChildAt(tree.getChildCount() - 1).findViewById(R.id.back).performClick();
        frames();
    }

    private ResizableDrawerLayout drawer() {
        return (ResizableDrawerLayout) main.findViewById(R.id.drawerLayout);
    }

    /** The list of the menu page on show. */
    private ListView menuList() {
        ViewGroup tree = (ViewGroup) main.findViewById(R.id.navigation_tree);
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
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String label(View row) {
        TextView label = (TextView) row.findViewById(R.id.label);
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
        throw new AssertionError("No menu row " + label + " in " + labels());
    }

    /** Taps a menu row where it takes taps (on Fire TV, playable rows only on their inner layout). */
    private void tap(String label) {
        View row = row(label);
        View inner = row.findViewById(R.id.navigation_item_layout);
        (inner != null && inner.hasOnClickListeners() ? inner : row).performClick();
        frames();
    }

    /** Lets the screen draw for a while, as scrolling drawers need. */
    private void frames() {
        View decor = main.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        driver.settle();
    }
}
