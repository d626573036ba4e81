/*
 * Runs the onboarding screen where the user picks seeds (topics, nearby markets and countries) and
 * then moves on to the schedule screen. onResume loads the full seed list when the holder is
 * empty, then looks for nearby markets: on Fire TV through an IP-based request, elsewhere through
 * the location permission, a location fix and reverse geocoding. Those steps end in requestSeeds,
 * whose response fills the seed holder, the adapter and any open locales or local channels
 * fragment. Selections come back from those fragments through exitFragment, onExit and the back
 * key, and the Done, Skip and Existing buttons hand control to the schedule screen.
 */
package com.calnorix.toReorganize;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.gson.reflect.TypeToken;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.activities.AppLifecycleCallback;
import com.calnorix.activities.CalnorixAppActivity;
import com.calnorix.adapters.seeds.SeedAdapter;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.api.SeedApi;
import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.generated.response.ApiErrorResponse;
import com.calnorix.communication.generated.response.HttpBadRequest;
import com.calnorix.communication.generated.response.HttpNetworkError;
import com.calnorix.communication.generated.response.HttpTimeoutError;
import com.calnorix.communication.wrapperModel.SeedWrapper;
import com.calnorix.toReorganize.seeds.SeedHolder;
import com.calnorix.toReorganize.utils.FragmentAlertDialog;
import com.calnorix.toReorganize.utils.LocationHelper;
import com.calnorix.toReorganize.view.CollapsibleHeader;
import com.calnorix.toReorganize.view.EnableLocationFragmentDialog;
import com.calnorix.toReorganize.view.ScrollableAwareListView;
import com.calnorix.toReorganize.view.CalnorixDialog;
import com.calnorix.utils.Logger;
import com.calnorix.utils.CalnorixPreferences;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ContentSelectorActivity extends CalnorixAppActivity implements View.OnClickListener,
        LocalesFragment.FragmentInteractionListener, EnableLocationFragmentDialog.OnEnableLocationCanceled {

    private Button mDone;
    private View mProgress;
    private View mProgressIpSniffing;

    /**
     * Picks the concrete subclass to launch from the app configuration: the Fire TV variant when
     * isFireTv is set, the Play variant otherwise.
     */
    public static Class<?> getClazz() {
        return  App.getConfiguration().isFireTv ? FireTvContentSelectorActivity.class : PlayContentSelectorActivity.class ;
    }

    private static final Logger log = Logger.getLogger(ContentSelectorActivity.class);

    private View mExisting;
    private View mSkip;

    private CalnorixPreferences prefs;
    private SeedHolder mSeedHolder = SeedHolder.getInstance();

    private LocationHelper mLocationHelper;
    /**
     * Starts as the last known fix from onCreate and is replaced by each fix from
     * mLocationListener; null here makes onResume go through the permission check.
     */
    private Location mLastLocation;

    private static final String DIALOG_TAG = "dialog";
    private static final int LOCATION_REQUEST_CODE = 1;
    protected SeedAdapter mSeedAdapter;


    /**
     * Receives fixes once enableLocation has started the helper and hands each one to
     * checkLocation, which may send the nearby-market request.
     */
    private LocationHelper.LocationUpdatesListener mLocationListener = new LocationHelper
            .LocationUpdatesListener() {
        @Override
        public void onLocationAcquired(Location location) {
            mLastLocation = location;
            checkLocation(mLastLocation);
        }
    };

    /**
     * Reverse-geocodes to at most one address and asks for market seeds only when a country code
     * and at least one postal code were found. With no address, or on an IOException, the postal
     * code list stays empty, so no request is sent and the adapter stops animating. The geocoder
     * may go to the network, so it runs off the main thread and the request is sent from the main
     * thread.
     */
    private void checkLocation(final Location location) {
        if(location != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Geocoder gcd = new Geocoder(ContentSelectorActivity.this, Locale.getDefault());
                    List<Address> addresses;
                    final ArrayList<String> zipCodes = new ArrayList<>();
                    String countryCode = Locale.getDefault().getCountry();
                    try {
                        addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if(addresses != null && !addresses.isEmpty()){
                            countryCode = addresses.get(0).getCountryCode();
                            for(Address address : addresses){
                                if (address.getPostalCode() != null) {
                                    zipCodes.add(address.getPostalCode());
                                }
                            }
                        }
                    } catch (IOException e) {
                        log.w("LOCATION", "The network unavailable while getting the address from location  ");
                    }
                    final String country = countryCode;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (country != null && !zipCodes.isEmpty()){
                                requestSeeds(country, zipCodes, false);
                            } else {
                                mSeedAdapter.animate(false);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(App.getConfiguration().defaultOrientation);

        setContentView(R.layout.activity_content_selector);
        initViews();

        mLocationHelper = new LocationHelper(getApplicationContext(), mLocationListener);
        // May be null, for example before any fix exists; onResume then takes the permission path
        // instead of geocoding straight away.
        mLastLocation = mLocationHelper.getLastKnowLocation();

    }

    protected abstract void setListeners();

    private void initViews() {
        ImageButton back = (ImageButton) findViewById(R.id.back);
        if(back != null){
            back.setVisibility(View.GONE);
        }

        AbsListView listViewSeeds  = (AbsListView) findViewById(R.id.seeds_list);

        // Called from onCreate through initViews, so a subclass's getSeedAdapter runs before that
        // subclass's own listeners are set up.
        mSeedAdapter = getSeedAdapter();
        listViewSeeds.setAdapter(mSeedAdapter);

        // On handsets the seeds list is cast to ScrollableAwareListView, so the handset layout has
        // to supply that view type; scroll direction is forwarded to collapse or expand the
        // header.
        if ( App.getConfiguration().isHandset) {
            final CollapsibleHeader mHeader = (CollapsibleHeader) findViewById(R.id.collapsible_header);
            ((ScrollableAwareListView) listViewSeeds).setOnDetectScrollListener(new ScrollableAwareListView.OnDetectScrollListener() {
                @Override
                public void onUpScrolling() {
                    mHeader.onUpScrolling();
                }

                @Override
                public void onDownScrolling() {
                    mHeader.onDownScrolling();
                }
            });

        }

        // Runs after the adapter is attached and before Done, Skip and Existing get their click
        // listeners.
        setListeners();

        mProgressIpSniffing = findViewById(R.id.ip_sniffing_progress);

        mDone = (Button) findViewById(R.id.done);
        mDone.setOnClickListener(this);

        // Skip and Existing are optional in the layout; onClick handles both the same way, by
        // clearing the selection and moving on.
        mSkip = findViewById(R.id.skip);
        if(mSkip != null) {
            mSkip.setOnClickListener(this);
        }

        mExisting = findViewById(R.id.existing);
        if(mExisting != null) {
            mExisting.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The full seed list is fetched only when the holder has none, so coming back to this
        // screen does not reload it.
        if(mSeedHolder.getAllSeeds().isEmpty()){
            requestSeeds(null,null,false);
        }

        // prefs has to be assigned here, before the branch below, because checkPermission reads it
        // to decide whether the permission prompt was already shown.
        prefs = CalnorixPreferences.getInstance();
        prefs.saveLocalChannelOnBoardingSeen(true);

        // Fire TV with no nearby markets asks for markets by IP; otherwise a missing location
        // leads to the permission check, and a known location with no markets yet is geocoded.
        // When markets are already loaded, nothing more happens.
        if (App.getConfiguration().isFireTv && mSeedHolder.getNearbyMarkets().isEmpty()) {
            requestSeeds(null, null, true);
        } else if (mLastLocation == null) {
            checkPermission();
        } else if (mSeedHolder.getNearbyMarkets().isEmpty()) {
            checkLocation(mLastLocation);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while the screen is hidden; onResume can start them again through
        // checkPermission and enableLocation.
        mLocationHelper.stopListening();
    }

    /**
     * If the permission is missing and was already asked for once, nothing is done, so no market
     * request is made from location. The outcome of a new prompt arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // The permission is requested only once
            if (!prefs.wasLocationPermissionAsked()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_REQUEST_CODE);

            prefs.saveLocationPermissionAsked(true);
        }

        } else {
            // Permission already granted
            enableLocation();
        }
    }

    /**
     * Without an enabled provider, and not on Fire TV, the user is asked to enable location unless
     * a fragment tagged "dialog" already exists or the app is in the background. Otherwise updates
     * start and the adapter animates until checkLocation, a failed request or a cancelled dialog
     * calls animate(false).
     */
    private void enableLocation() {
        if(!mLocationHelper.hasProviderEnabled() && !App.getConfiguration().isFireTv){
            EnableLocationFragmentDialog enableLocationFragment =
                    (EnableLocationFragmentDialog) getSupportFragmentManager()
                            .findFragmentByTag("dialog");
            if(enableLocationFragment == null && AppLifecycleCallback.getInstance().isForeground()){
                EnableLocationFragmentDialog newLocationFragment =
                      new EnableLocationFragmentDialog();
                newLocationFragment.show(getSupportFragmentManager(),
                        "dialog");
            }
        } else {
            mLocationHelper.startListening();
            mSeedAdapter.animate(true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {

            // Only a granted result for the location request goes on to enableLocation; a denial
            // leaves the screen without nearby markets.
            if (requestCode == LOCATION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableLocation();
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_onboarding_skip) {
            skip();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 16 is the request code moveToNextStep uses for the schedule screen; when that screen
        // returns OK, this one returns OK to its own caller and closes.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Done keeps the topics picked in the adapter before moving on, while Skip and Existing
        // clear every selection first.
        if (v == mDone) {
            saveData();
            moveToNextStep();
        } else if (v == mSkip || v == mExisting) {
            skip();
        }
    }

    /**
     * The type is MARKET when postal codes are given or ip is true, and null, meaning the full
     * list, otherwise. For example requestSeeds("US", ["10001"], false) sends a MARKET request and
     * shows neither the full-screen overlay nor the IP progress, only hiding the action bar on
     * handsets, while requestSeeds(null, null, false) shows the overlay.
     */
    private void requestSeeds (String countryCode, ArrayList<String> zipCodes, boolean ip) {
        String type;
        if(zipCodes != null && !zipCodes.isEmpty() || ip){
            type = Seed.TypeEnum.MARKET.getKey();
        } else {
            type = null;
        }

        showProgress(type, ip);

        final Type listType = new TypeToken<List<Seed>>(){}.getType();

        ApiResponseListener<List<Seed>> listener = new ApiResponseListener<List<Seed>>(listType) {
            @Override
            public void onResponse(List<Seed> response) {
                hideProgress(type, ip);
                if(type == null){
                    mSeedHolder.initSeeds((ArrayList<Seed>) response);
                } else if(type.equals(Seed.TypeEnum.MARKET.getKey())){
                    mSeedAdapter.animate(false);
                    mSeedHolder.setNearbyMarkets((ArrayList<Seed>) response);
                    updateSelectedSeeds(mSeedHolder.getNearbyMarkets(), Seed.TypeEnum.MARKET);
                }
                mSeedAdapter.notifyDataSetChanged();
                setSeedsData();
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                hideProgress(type, ip);
                // The market animation is stopped on failure as well, so it does not keep running
                // after an error.
                if (Seed.TypeEnum.MARKET.getKey().equals(type)) {
                    mSeedAdapter.animate(false);
                }
                // Network and timeout errors show the network dialog; every other error shows the
                // server error alert.
                if(error instanceof HttpNetworkError || error instanceof HttpTimeoutError){
                    showDialog(CalnorixDialog.newInstance(CalnorixDialog.DialogType.NETWORK_ERROR));
                } else if(error instanceof  HttpBadRequest){
                    showAlertDialog(R.string.session_server_error);
                } else {
                    showAlertDialog(R.string.session_server_error);
                }
            }
        };

        SeedApi.seedsGet(countryCode, type, zipCodes, ip, listener);
    }

    /**
     * Refreshes whichever of the two picker fragments is currently attached, found by the tags
     * they are shown with.
     */
    private void setSeedsData() {
        LocalChannelsFragment localChannelsFrag =
                (LocalChannelsFragment) getSupportFragmentManager()
                .findFragmentByTag("local_channels");
        if (localChannelsFrag != null){
            localChannelsFrag.setData();
        }

        LocalesFragment localesChannelsFrag =
                (LocalesFragment) getSupportFragmentManager()
                        .findFragmentByTag("locales");
        if (localesChannelsFrag != null){
            localesChannelsFrag.setLocalesData();
        }
    }

    private void moveToNextStep() {
        // Passing a null type and ip true hides both the full-screen overlay and the IP progress
        // view before leaving.
        hideProgress(null, true);

        Intent intent = new Intent(this, ScheduleActivity.getClazz());
        startActivityForResult(intent, 16);

    }

    /**
     * Clears every selected seed so that nothing picked so far is carried to the next step.
     */
    protected void skip() {
        mSeedHolder.clearSelectedSeeds();
        moveToNextStep();
    }

    private void saveData() {
        mSeedHolder.updateSelectedSeeds(mSeedAdapter.getSelectedTopics(), Seed.TypeEnum.TOPIC);
    }

    protected abstract SeedAdapter getSeedAdapter();

    @Override
    public void exitFragment(ArrayList<SeedWrapper> selectedSeeds, String tag ) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        getSupportFragmentManager().popBackStack();

        if (tag.equals("locales")){
            updateSelectedSeeds(selectedSeeds, Seed.TypeEnum.COUNTRY);
        } else {
            updateSelectedSeeds(selectedSeeds, Seed.TypeEnum.MARKET);
        }
    }

    /**
     * Subclasses override this to update their own views after the holder changes; every selection
     * path in this class goes through it.
     */
    protected void updateSelectedSeeds(ArrayList<SeedWrapper> seeds, Seed.TypeEnum type){

        mSeedHolder.updateSelectedSeeds(seeds, type);
    }

    @Override
    public void onExit(ArrayList<SeedWrapper> seeds, String tag) {
        if(tag.equals("locales")){
            updateSelectedSeeds(seeds, Seed.TypeEnum.COUNTRY);
        } else {
            updateSelectedSeeds(seeds, Seed.TypeEnum.MARKET);
        }
    }

    @Override
    public void onCanceledEnableLocationDialog() {
        mSeedAdapter.animate(false);
    }

    /**
     * A null type, the full seed request, uses a full-screen overlay that is inflated and added
     * over the content once and only made visible again later. ip shows the inline IP view when
     * the layout has one.
     */
    protected void showProgress(String type, boolean ip){
        if (type == null) {
            if (mProgress == null) {
                mProgress = LayoutInflater.from(this).inflate(R.layout.activity_sessions_progress, null);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                addContentView(mProgress, params);
            } else {
                mProgress.setVisibility(View.VISIBLE);
            }
        }
        if(mProgressIpSniffing != null && ip){
            mProgressIpSniffing.setVisibility(View.VISIBLE);
        }
        if (App.getConfiguration().isHandset && getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
    }

    /**
     * Mirrors showProgress: the overlay is hidden only for a null type and the IP view only when
     * ip is true, and the handset action bar is shown again in both cases.
     */
    protected void hideProgress(String type, boolean ip){

        if (type == null && mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        if(ip && mProgressIpSniffing != null){
            mProgressIpSniffing.setVisibility(View.GONE);
        }
        if(App.getConfiguration().isHandset && getSupportActionBar() != null){
            getSupportActionBar().show();
        }
    }


    protected void showAlertDialog(int msgId) {
        showDialog(FragmentAlertDialog.newInstance(msgId));
    }

    /**
     * Nothing is shown while the activity is not visible. Any fragment already tagged "dialog" is
     * replaced, and the transaction goes on the back stack.
     */
    private void showDialog(DialogFragment newFragment){
        if(mActivityVisible){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Create and show the dialog.
            newFragment.show(ft, "dialog");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the selections in an open locales or local channels fragment are saved before
        // the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LocalesFragment fragLocales = (LocalesFragment) getSupportFragmentManager()
                    .findFragmentByTag("locales");
            if (fragLocales != null){
                updateSelectedSeeds(fragLocales.getSelectedLocales(), Seed.TypeEnum.COUNTRY);
            }

            LocalChannelsFragment fragmentLocalChannels = (LocalChannelsFragment) getSupportFragmentManager()
                    .findFragmentByTag("local_channels");
            if (fragmentLocalChannels != null){
                updateSelectedSeeds(fragmentLocalChannels.getSelectedMarkets(), Seed.TypeEnum.MARKET);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
