/*
 * Service that subscribes to both the GPS and the network location providers when it is created.
 * It copies each fix's latitude and longitude into SymeZaUtil.userModel, and unsubscribes in
 * onDestroy. Fixes that arrive while no user model is set are dropped.
 */
package com.symeza.symeza.cn_zsdc_10298.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;

/**
 * Puts the device's location fixes into the signed-in user's position while it runs.
 */
public class GPSService extends Service implements LocationListener {
	private static final String TAG = GPSService.class.getSimpleName();
	private LocationManager locationManager;

	@Override
	public void onCreate() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Each provider is requested on its own, so a failure for one (for example a
		// SecurityException) is logged and the other is still tried. Updates are asked for every
		// 10000 ms with a minimum distance of 0 m.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				locationManager.requestLocationUpdates(provider, 10000, 0, this);
			} catch (Exception e) {
				Log.e(TAG, "request location updates error : " + e.getMessage());
			}
		}
	}

	@Override
	public void onDestroy() {
		// removeUpdates drops this listener from every provider it was registered with in
		// onCreate.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes from either provider overwrite the same two fields, so the latest fix wins
		// whatever its source.
		if (SymeZaUtil.userModel != null && location != null) {
			SymeZaUtil.userModel.setMyLatitude(location.getLatitude());
			SymeZaUtil.userModel.setMyLongitude(location.getLongitude());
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

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
