/*
 * Runs as a started, unbound service that turns location fixes into broadcasts. Each start command
 * reports the freshest last-known fix across the enabled providers, and the first start also
 * subscribes to updates from each of them, which onDestroy removes again. mListening is the shared
 * flag that keeps repeated starts from subscribing twice.
 */
package com.belrivio.live;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * The activity track's locating service (action "START_LOCATING"), which ConnectParentsFragment
 * starts through a repeating alarm and stops. Each start reports the newest known location, and
 * while it runs every new fix is reported too, by the broadcast "NEW LOCATION SENT" with the
 * extra "newLoca" ("latitude,longitude").
 */
public class LocatingService extends Service implements LocationListener {
	private static final String TAG = "LocatingService";
	public static final String ACTION = "START_LOCATING";
	public static final String BROADCAST = "NEW LOCATION SENT";

	private LocationManager mLocationManager;
	/**
	 * True once updates were requested; later starts and onDestroy check it.
	 */
	private boolean mListening = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Location newest = null;
			for (String provider : mLocationManager.getProviders(true)) {
				Location l = mLocationManager.getLastKnownLocation(provider);
				// Fixes are compared by their own time, so the most recent fix of any provider
				// wins, not the most accurate one.
				if (l != null && (newest == null || l.getTime() > newest.getTime())) {
					newest = l;
				}
				if (!mListening) {
					// At most one update per provider every 10 seconds, with no minimum distance.
					mLocationManager.requestLocationUpdates(provider, 10 * 1000, 0, this);
				}
			}
			mListening = true;
			if (newest != null) {
				sendLocation(newest);
			}
		} catch (SecurityException e) {
			Log.e(TAG, "no permission to locate: " + e);
		}
		// The system does not restart the service if it is killed; only a new start command runs
		// it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mListening) {
			mLocationManager.removeUpdates(this);
			mListening = false;
		}
		super.onDestroy();
	}

	private void sendLocation(Location l) {
		Intent i = new Intent(BROADCAST);
		// Latitude and longitude joined as decimal text, for example "31.2,121.5".
		i.putExtra("newLoca", l.getLatitude() + "," + l.getLongitude());
		sendBroadcast(i);
	}

	@Override
	public void onLocationChanged(Location location) {
		sendLocation(location);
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
}
