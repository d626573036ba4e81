/*
 * Gets a single location fix for a caller. startListening registers one shared listener with the
 * GPS and network providers that exist on the device, and the first non-null fix is passed on
 * before all updates are removed. getLastKnowLocation instead reads the cached fixes of enabled
 * providers when fine location permission is granted, and picks between them by age and accuracy.
 */
package com.calnorix.toReorganize.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

public class LocationHelper {

	public interface LocationUpdatesListener {
		void onLocationAcquired(Location location);
	}

	// The minimum distance to change Updates in meters
	private static final int LOCATION_UPDATE_DISTANCE = 0;
	// The minimum time between updates in milliseconds
	private static final int LOCATION_UPDATE_DELAY = 0;
	/**
	 * 120000 ms; fixes further apart than this are judged by age alone.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private LocationManager mLocationManager;
	private LocationUpdatesListener mListener;
	/**
	 * One instance serves both providers, so the single removeUpdates call in stopListening
	 * detaches it from both.
	 */
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				mListener.onLocationAcquired(location);
				// Stopping after the first fix makes the helper one-shot; a new fix needs another
				// startListening.
				stopListening();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}
	};
	private final Context mContext;

	public LocationHelper(Context context, LocationUpdatesListener listener) {
		mListener = listener;
		mContext = context;
		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * A provider missing from the device is skipped, so with neither present nothing is registered
	 * and the callback never runs. Permission is not checked here.
	 */
	public void startListening() {
		if (doesProviderExist(LocationManager.GPS_PROVIDER)) {
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					LOCATION_UPDATE_DELAY,
					LOCATION_UPDATE_DISTANCE,
					mLocationListener);
		}

		if (doesProviderExist(LocationManager.NETWORK_PROVIDER)) {
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER,
					LOCATION_UPDATE_DELAY,
					LOCATION_UPDATE_DISTANCE,
					mLocationListener);
		}
	}

	private boolean doesProviderExist(String provider) {
		// getAllProviders lists providers even when they are disabled, so this tests presence, not
		// whether the provider is on.
		return mLocationManager.getAllProviders().contains(provider);
	}

	public void stopListening() {
		mLocationManager.removeUpdates(mLocationListener);
	}

	public boolean hasProviderEnabled() {
		boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		return isLocationPermissionGranted() && (isGPSEnabled || isNetworkEnabled);
	}

	/**
	 * @return the better of the last known gps and network locations, or whichever one is available
	 */
	public Location getLastKnowLocation() {
		Location result;
		Location location = getLocationForProvider(LocationManager.GPS_PROVIDER);
		Location location1 = getLocationForProvider(LocationManager.NETWORK_PROVIDER);
		// With both fixes present they are compared; otherwise the one present is returned, or
		// null when neither is.
		if (location != null && location1 != null) {
			result = getBetterLocation(location, location1);
		} else {
			result = location != null ? location : location1;
		}
		return result;
	}

	private Location getLocationForProvider(String provider) {
		boolean providerEnabled = false;
		if (mLocationManager.isProviderEnabled(provider) && isLocationPermissionGranted()) {
			providerEnabled = true;
		}
		// Null when the provider is off or permission is missing, as well as when the provider has
		// no cached fix.
		return !providerEnabled ? null : mLocationManager.getLastKnownLocation(provider);
	}

	private boolean isLocationPermissionGranted() {
		return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	private Location getBetterLocation(Location location, Location currentBestLocation) {
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		// Example: a GPS fix 3 minutes newer than the network fix wins regardless of accuracy, and
		// one 3 minutes older loses.
		if (isSignificantlyNewer) {
			return location;
		} else if (isSignificantlyOlder) {
			return currentBestLocation;
		}

		// Accuracy is a radius in meters, so a larger value is worse; the int cast drops
		// fractions, so 20.4 against 20.0 counts as equal.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		boolean isSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

		if (isMoreAccurate) {
			return location;
		} else if (isNewer && !isLessAccurate) {
			return location;
		} else if (isNewer && !isSignificantlyLessAccurate && isSameProvider) {
			// Example: a fix 30 s newer with radius 50 against 20 gives a delta of 30. That is
			// less accurate but not by over 200, so it wins only when both fixes report the same
			// provider.
			return location;
		}
		return currentBestLocation;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		// Null-safe: two null providers count as the same.
		return provider1 == null ? provider2 == null : provider1.equals(provider2);
	}
}
