/*
 * Robolectric tests walk a new user through the onboarding selector, from launch to the main
 * screen, on handset, tablet and TV screens. Each test starts the selector through AppDriver and
 * works the seed grid and its "locales" or "local_channels" fragments. It then either taps done
 * and reads what UserDataHolder marks as followed, or reads SeedHolder's selected seeds directly.
 * DeviceGeocoder stands in for Geocoder in every test of the class: it answers from places a test
 * registers and records each thread that asks, and its resetter clears both between tests.
 * Location tests set the shadow LocationManager's permission, providers and fixes, and use
 * awaitAnswer to wait for the background geocoding before checking badges.
 */
package com.calnorix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.wrapperModel.SeedWrapper;
import com.calnorix.models.Category;
import com.calnorix.models.Channel;
import com.calnorix.toReorganize.FireTvContentSelectorActivity;
import com.calnorix.toReorganize.FireTvScheduleActivity;
import com.calnorix.toReorganize.PlayContentSelectorActivity;
import com.calnorix.toReorganize.PlayScheduleActivity;
import com.calnorix.toReorganize.SigningActivity;
import com.calnorix.toReorganize.seeds.SeedHolder;
import com.calnorix.toReorganize.streams.UserDataHolder;
import com.calnorix.toReorganize.view.CalnorixDialog;
import com.calnorix.toReorganize.view.ContentSelectorToggleButton;
import com.calnorix.toReorganize.view.CountableToggleButton;
import com.calnorix.utils.CalnorixPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5-J7, the onboarding's topics, countries and local channels, on handset, tablet and Fire TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnboardingJobsTest.DeviceGeocoder.class)
public class OnboardingJobsTest {
    /**
     * Robolectric qualifiers for a landscape screen of smallest width 600dp, 960 by 600 dp; here
     * the country list is shown as a fragment view rather than a dialog.
     */
    static final String TABLET = "sw600dp-w960dp-h600dp-land";
    /**
     * Television UI mode at 960 by 540 dp landscape; the test using it also swaps in its own
     * application class through Config.
     */
    static final String FIRE_TV = "w960dp-h540dp-land-television";

    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    // ---- J5 topics ----

    @Test
    public void topicsPickedOnHandsetAreFollowedByTheNewUser() {
        // With nobody signed in, a plain launch lands on the selector, as the assertion below
        // requires.
        Activity selector = driver.start(AppDriver.launchIntent(null));
        assertTrue(selector instanceof PlayContentSelectorActivity);
        // Preselected: the flagged topics, and the countries World and that of the device's locale.
        assertTrue(topic(selector, "News").isChecked());
        assertTrue(topic(selector, "Technology").isChecked());
        assertFalse(topic(selector, "Sports").isChecked());
        // Grid child 1 is the more-countries button; "2" counts World plus the locale's country,
        // United States under Robolectric's default en_US locale.
        assertEquals("2", badge(grid(selector).getChildAt(1)));
        // With its badge, the more-countries row keeps room for its title beside its icon.
        assertTrue(grid(selector).getChildAt(1).findViewById(R.id.title).getWidth() > 0);
        // The local-channels flag is already set once the selector is showing.
        assertTrue(CalnorixPreferences.getInstance().wasLocalChannelsSeen());

        // Sports goes from unchecked to checked and News from checked to unchecked, so with
        // Technology still preselected the followed topics become Sports and Technology.
        topic(selector, "Sports").performClick();
        topic(selector, "News").performClick();
        // Done opens the schedule, which the helper skips together with signing.
        selector.findViewById(R.id.done).performClick();
        skipScheduleAndSigning();
        // The expected order is the order of UserDataHolder's category list, not the order of the
        // clicks.
        assertEquals(Arrays.asList("Sports", "Technology"), followedCategories());
        // This channel comes from the United States seed, which was preselected and never touched.
        assertTrue(followedChannels().contains("US National News"));
    }

    // ---- J6 countries ----

    @Test
    @Config(qualifiers = TABLET)
    public void countriesPickedOnTabletAreFollowedByTheNewUser() {
        Activity selector = driver.start(AppDriver.launchIntent(null));
        // Kept as a reference so its badge can be read again after the list closes.
        View moreCountries = grid(selector).getChildAt(1);
        moreCountries.performClick();
        // Lets the fragment transaction started by the click commit before the fragment is looked
        // up.
        driver.settle();
        // On this screen the "locales" fragment is a plain fragment with its own view, unlike the
        // handset's dialog.
        View list = fragment(selector, "locales").getView();
        assertEquals(Arrays.asList("France", "Spain", "United Kingdom", "United States", "World"),
                rows((ListView) list.findViewById(R.id.list), R.id.country));
        row((ListView) list.findViewById(R.id.list), R.id.country, "France").performClick();
        // "3" counts World and United States from the preselection plus France.
        assertEquals("3", ((TextView) list.findViewById(R.id.list_counter)).getText().toString());
        // The list lies wholly on the screen, beside a copy of the button with its title.
        assertTrue(new Rect(0, 0, list.getWidth(), list.getHeight())
                .contains(AppDriver.bounds(list.findViewById(R.id.list_container))));
        assertEquals("More countries", ((ContentSelectorToggleButton) list.findViewById(R.id.more_countries)).getTitle());

        // Back closes the list, which sits beside the button, and keeps its selection.
        key(selector, KeyEvent.KEYCODE_BACK);
        assertNull(fragment(selector, "locales"));
        // The grid's button shows the same count the list showed, so the selection outlived the
        // list.
        assertEquals("3", badge(moreCountries));
        selector.findViewById(R.id.done).performClick();
        skipScheduleAndSigning();
        // A channel of France, followed only because France was picked above.
        assertTrue(followedChannels().contains("France Actu"));
    }

    @Test
    public void countriesPickedInTheHandsetDialogAreKeptWhenItCloses() {
        Activity selector = driver.start(AppDriver.launchIntent(null));
        View moreCountries = grid(selector).getChildAt(1);
        moreCountries.performClick();
        driver.settle();
        // On the handset the same "locales" tag holds a DialogFragment, and its rows are searched
        // in the dialog.
        Dialog dialog = ((DialogFragment) fragment(selector, "locales")).getDialog();
        // The names stand out from the dialog's background.
        TextView name = (TextView) row((ListView) dialog.findViewById(R.id.list), R.id.country, "Spain").findViewById(R.id.country);
        // The parent of list_container must have a plain ColorDrawable background, or this cast
        // fails.
        int background = ((ColorDrawable) ((View) dialog.findViewById(R.id.list_container).getParent()).getBackground()).getColor();
        // Luminance runs from 0 to 1, so the name and background must differ by more than half
        // that range.
        assertTrue(Math.abs(Color.luminance(background) - Color.luminance(name.getCurrentTextColor())) > 0.5);
        // Spain is added and World, preselected, is removed.
        row((ListView) dialog.findViewById(R.id.list), R.id.country, "Spain").performClick();
        row((ListView) dialog.findViewById(R.id.list), R.id.country, "World").performClick();
        key(dialog, KeyEvent.KEYCODE_BACK);

        assertNull(fragment(selector, "locales"));
        // Selected seeds in order: United States from the preselection first, then Spain.
        assertEquals(Arrays.asList("US\nen", "ES\nes"), labels(SeedHolder.getInstance().getSelectedSeeds(Seed.TypeEnum.COUNTRY)));
        // "2" counts United States and Spain, with World gone.
        assertEquals("2", badge(moreCountries));
    }

    // ---- J7 local channels ----

    @Test
    public void aCountryButtonMadeInCodeHasOneSetOfViews() {
        Activity selector = driver.start(AppDriver.launchIntent(null));
        // Both constructors must yield the same number of children; a doubled inflation would show
        // here as a larger count.
        assertEquals(new CountableToggleButton(selector, null).getChildCount(),
                new CountableToggleButton(selector).getChildCount());
    }

    @Test
    @Config(qualifiers = FIRE_TV, application = FireTvApp.class)
    public void fireTvFindsLocalChannelsByIpAndFiltersThem() {
        Activity selector = driver.start(AppDriver.launchIntent(null));
        // The TV configuration opens its own selector activity.
        assertTrue(selector instanceof FireTvContentSelectorActivity);
        // The backend places 127.0.0.1 in New York.
        assertEquals("1", text(selector, R.id.count_keeper_selected));
        // The progress view is gone once that lookup has finished.
        assertEquals(View.GONE, selector.findViewById(R.id.ip_sniffing_progress).getVisibility());

        selector.findViewById(R.id.count_button).performClick();
        driver.settle();
        Dialog dialog = ((DialogFragment) fragment(selector, "local_channels")).getDialog();
        // The dialog takes more than half the TV screen.
        assertTrue(dialog.getWindow().getDecorView().getWidth() > selector.getWindow().getDecorView().getWidth() / 2);
        // The rows helper gives "" for the separator row, which has no market text.
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // Nearby markets come first, then a separator, then the others.
        assertEquals(Arrays.asList("New York", "", "Chicago", "Los Angeles", "Paris"), rows(list, R.id.market));
        // The market found for the device starts checked.
        assertTrue(((Checkable) row(list, R.id.market, "New York").findViewById(R.id.market)).isChecked());
        ((EditText) dialog.findViewById(R.id.search_market)).setText("CHI");
        assertEquals(Arrays.asList("Chicago"), rows(list, R.id.market));
        row(list, R.id.market, "Chicago").performClick();
        // list_back closes the dialog; settle lets the fragment removal run.
        dialog.findViewById(R.id.list_back).performClick();
        driver.settle();

        assertNull(fragment(selector, "local_channels"));
        // "2" counts New York from the lookup plus Chicago picked in the dialog.
        assertEquals("2", text(selector, R.id.count_keeper_selected));
        assertEquals(Arrays.asList("New York", "Chicago"), labels(SeedHolder.getInstance().getSelectedSeeds(Seed.TypeEnum.MARKET)));
        selector.findViewById(R.id.done).performClick();
        // follow returns the next started activity, which must be the TV schedule.
        assertTrue(driver.follow() instanceof FireTvScheduleActivity);
    }

    @Test
    public void handsetFindsLocalChannelsNearItsLastFix() throws InterruptedException {
        LocationManager locations = locationManager();
        // Permission is granted before the start, so the app has no need to ask (checked below).
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known GPS fix is what the app reads at start; its coordinates match the place
        // registered next.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(34.05, -118.24));
        // The geocoder's key is built from these same doubles, so the fix must carry exactly these
        // values.
        DeviceGeocoder.place(34.05, -118.24, "US", "90012");

        Activity selector = driver.start(AppDriver.launchIntent(null));
        // The geocoding runs on another thread; this waits for it and then lets the posted answer
        // land.
        DeviceGeocoder.awaitAnswer(driver);
        View localChannels = grid(selector).getChildAt(0);
        // Grid child 0 is the local-channels button; "1" is the Los Angeles market found from the
        // fix.
        assertEquals("1", badge(localChannels));
        assertFalse(CalnorixPreferences.getInstance().wasLocationPermissionAsked());
        // The geocoder was never called on the main thread.
        assertFalse(DeviceGeocoder.sAsking.contains(Looper.getMainLooper().getThread()));

        localChannels.performClick();
        driver.settle();
        Dialog dialog = ((DialogFragment) fragment(selector, "local_channels")).getDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // Los Angeles is nearest and comes first, then the separator, then the rest.
        assertEquals(Arrays.asList("Los Angeles", "", "Chicago", "New York", "Paris"), rows(list, R.id.market));
        ((EditText) dialog.findViewById(R.id.search_market)).setText("york");
        row(list, R.id.market, "New York").performClick();
        // "2" counts Los Angeles and New York.
        assertEquals("2", ((TextView) dialog.findViewById(R.id.list_counter)).getText().toString());
        key(dialog, KeyEvent.KEYCODE_BACK);
        driver.settle();

        assertEquals("2", badge(localChannels));
        selector.findViewById(R.id.done).performClick();
        skipScheduleAndSigning();
        // Each of these channels belongs to one of the two picked markets.
        assertTrue(followedChannels().containsAll(Arrays.asList("LA Local 5", "NY1 Local")));
    }

    @Test
    public void handsetWithoutAFixOffersTheLocationSettingsAndWaitsForOne() throws InterruptedException {
        LocationManager locations = locationManager();
        // With both providers off there is no fix to use.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        DeviceGeocoder.place(41.88, -87.63, "US", "60601");
        Activity selector = driver.start(AppDriver.launchIntent(null));
        // With no permission granted at start, the app asked for it.
        assertTrue(CalnorixPreferences.getInstance().wasLocationPermissionAsked());

        // Granted, but with the location off: the app offers the location settings.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Stands in for the system's reply to the app's permission request.
        selector.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        driver.settle();
        // The "dialog" tag here holds an AlertDialog offering the location settings.
        AlertDialog settings = (AlertDialog) ((DialogFragment) fragment(selector, "dialog")).getDialog();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        // The positive button starts the system's location-source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(AppDriver.app()).getNextStartedActivity().getAction());
        // Leaving and coming back drives the activity through pause and resume, where the app
        // looks again.
        driver.background();

        // Back with the GPS on, it looks for one fix and then for the markets near it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is now on, so on resume the app starts listening for a fix.
        driver.foreground();
        View localChannels = grid(selector).getChildAt(0);
        // The icon animates while the app waits for a fix.
        assertTrue(localChannels.findViewById(R.id.icon_layout).getAnimation() != null);
        // The simulated fix goes to the app's registered listener.
        shadowOf(locations).simulateLocation(fix(41.88, -87.63));
        DeviceGeocoder.awaitAnswer(driver);
        // The app stops listening after the first fix.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertNull(localChannels.findViewById(R.id.icon_layout).getAnimation());
        // The Chicago coordinates from place give the one market.
        assertEquals(Arrays.asList("Chicago"), labels(SeedHolder.getInstance().getSelectedSeeds(Seed.TypeEnum.MARKET)));
        assertEquals("1", badge(localChannels));
    }

    @Test
    public void seedRequestErrorsShowTheNetworkOrTheServerDialog() throws IOException {
        int closedPort;
        // Binding port 0 gets a free port and closing it leaves nothing listening, so requests
        // there fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The host is static, so it stays set for the start that follows.
        com.calnorix.communication.generated.Config.setHost("http://127.0.0.1:" + closedPort + "/v3/");
        Activity selector = driver.start(AppDriver.launchIntent(null));
        // A refused connection shows the app's own dialog class.
        assertTrue(fragment(selector, "dialog") instanceof CalnorixDialog);

        // A path under the test backend whose answer leads to the server-error message asserted
        // below.
        com.calnorix.communication.generated.Config.setHost(AppDriver.backend().url() + "none/");
        // A second start reads the new host.
        selector = driver.start(AppDriver.launchIntent(null));
        Dialog alert = ((DialogFragment) fragment(selector, "dialog")).getDialog();
        assertEquals(selector.getString(R.string.session_server_error),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    // ---- helpers ----

    /** Skips the schedule and signs in later: the main screen of a new anonymous user. */
    private void skipScheduleAndSigning() {
        // Each follow takes the activity started by the previous screen.
        Activity schedule = driver.follow();
        assertTrue(schedule instanceof PlayScheduleActivity);
        // Skips through the action bar menu item, as a user tap would.
        shadowOf(schedule).clickMenuItem(R.id.menu_onboarding_skip);
        Activity signing = driver.follow();
        assertTrue(signing instanceof SigningActivity);
        shadowOf(signing).clickMenuItem(R.id.menu_onboarding_skip);
        assertTrue(driver.follow() instanceof com.calnorix.activities.PlayMainActivity);
    }

    /**
     * Keeps UserDataHolder's order and drops unfollowed categories.
     */
    private static List<String> followedCategories() {
        List<String> followed = new ArrayList<>();
        for (Category category : UserDataHolder.getInstance().getCategories()) {
            if (category.isFollowed()) {
                followed.add(category.getLabel());
            }
        }
        return followed;
    }

    /**
     * Names of followed channels in UserDataHolder's order.
     */
    private static List<String> followedChannels() {
        List<String> followed = new ArrayList<>();
        for (Channel channel : UserDataHolder.getInstance().getChannels()) {
            if (channel.isFollowed()) {
                followed.add(channel.getName());
            }
        }
        return followed;
    }

    private static AbsListView grid(Activity selector) {
        return (AbsListView) selector.findViewById(R.id.seeds_list);
    }

    /**
     * Items that are not SeedWrappers are skipped; the view is built anew by the adapter rather
     * than taken from the grid's children, so off-screen items are found too, and an unknown label
     * fails the test.
     */
    private static ContentSelectorToggleButton topic(Activity selector, String label) {
        Adapter adapter = grid(selector).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SeedWrapper && label.equals(((SeedWrapper) item).getLabel())) {
                return (ContentSelectorToggleButton) adapter.getView(i, null, grid(selector));
            }
        }
        throw new AssertionError("no topic " + label);
    }

    /** The count on a local-channels or more-countries button, "" when hidden. */
    private static String badge(View button) {
        TextView count = (TextView) button.findViewById(R.id.selected_count);
        // A hidden count reads as "", so a test can tell "no badge" from "0".
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /**
     * Same visibility rule as badge, for any text view of the activity.
     */
    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static Fragment fragment(Activity activity, String tag) {
        // FragmentManager returns null for an absent tag, which the close checks rely on.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The texts of a list's rows; "" for a row without that text (a separator). */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
            texts.add(text == null ? "" : text.getText().toString());
        }
        return texts;
    }

    /**
     * Returns the first row whose text matches; rows without that text, such as separators, are
     * passed over.
     */
    private static View row(ListView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView view = (TextView) row.findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<String> labels(List<SeedWrapper> seeds) {
        List<String> labels = new ArrayList<>();
        for (SeedWrapper seed : seeds) {
            labels.add(seed.getLabel());
        }
        return labels;
    }

    /**
     * A key press needs both down and up to reach Back handling; settle runs any work it posts.
     */
    private void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        driver.settle();
    }

    /**
     * Same press sent to a dialog, whose own window receives Back.
     */
    private void key(Dialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        driver.settle();
    }

    private static LocationManager locationManager() {
        return (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double latitude, double longitude) {
        // Location's time would otherwise stay 0; this stamps the fix with the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * The device's geocoder: the addresses of the places a test has named. A device's goes to the
     * network, so it notes the threads that ask it: the main thread would hold the screen.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Keys are "latitude,longitude" from plain double concatenation, so place and lookup must
         * use identical doubles.
         */
        private static final Map<String, Address> sPlaces = new HashMap<>();
        /**
         * Written by geocoding threads and read by the test thread while it iterates, hence a
         * copy-on-write list.
         */
        static final List<Thread> sAsking = new CopyOnWriteArrayList<>();

        static void place(double latitude, double longitude, String country, String postalCode) {
            // A fixed locale is passed for every address, whatever the device's locale.
            Address address = new Address(Locale.US);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setCountryCode(country);
            address.setPostalCode(postalCode);
            sPlaces.put(latitude + "," + longitude, address);
        }

        /**
         * Robolectric calls this between tests, so places and threads from one test never reach
         * the next.
         */
        @Resetter
        public static void reset() {
            sPlaces.clear();
            sAsking.clear();
        }

        /**
         * Waits for a thread to ask and end, then lets the app take up the answer it posted. A fix
         * comes through the main looper, which runs meanwhile.
         */
        static void awaitAnswer(AppDriver driver) throws InterruptedException {
            // Polls for up to 5 s until some thread has asked, idling the main looper each time so
            // the fix is delivered and the request can start.
            for (long end = System.currentTimeMillis() + 5000; sAsking.isEmpty() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // Waits up to 5 s for each asking thread to end, so its answer has been posted.
            for (Thread thread : sAsking) {
                thread.join(5000);
            }
            // Runs the answer the thread posted to the main looper.
            driver.settle();
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Records the caller before answering, so awaitAnswer and the main-thread check both
            // see it.
            sAsking.add(Thread.currentThread());
            Address address = sPlaces.get(latitude + "," + longitude);
            // An unknown place gives an empty list; maxResults is not used.
            return address == null ? new ArrayList<Address>() : Arrays.asList(address);
        }
    }
}
