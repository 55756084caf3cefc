/*
 * Wraps the system LocationManager as a single instance for the whole process, over the GPS and
 * network providers. A caller passes a LocationHelper to initLocation, which drops any earlier
 * listener, hands over the newest last-known fix and then streams every new fix and status change
 * from both providers to that helper. Only one listener is registered at a time, and
 * removeLocationUpdatesListener stops it.
 */
package tw.com.qualevia.yesbear.kay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Hands the fixes of the GPS and network providers to one LocationHelper at a time.
 */
public class LocationUtils {
    /**
     * Both providers are asked for stored fixes and for live updates.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static LocationUtils sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private LocationListener mListener;

    private LocationUtils(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Always built from the application context, so the instance holds no activity; a different
     * application context replaces the instance.
     */
    public static synchronized LocationUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new LocationUtils(appContext);
        }
        return sInstance;
    }

    /**
     * True when at least one of the two providers is enabled, false when both are off.
     */
    public boolean isLocationServiceEnabled() {
        for (String provider : PROVIDERS) {
            if (mLocationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without the location permission nothing is requested.
     */
    @SuppressLint("MissingPermission")
    public void initLocation(final LocationHelper helper) {
        // Runs first, even when the permission is missing, so an earlier helper stops getting
        // updates either way.
        removeLocationUpdatesListener();
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Location lastLocation = null;
        for (String provider : PROVIDERS) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            // Keeps the fix with the latest time stamp: with a GPS fix at time 5000 and a network
            // fix at time 8000, the network fix wins; a provider with no stored fix is skipped.
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
        // When no provider has a stored fix, the helper gets no last-location call and waits for
        // live updates.
        if (lastLocation != null) {
            helper.UpdateLastLocation(lastLocation);
        }

        // Enable and disable events are ignored, so a provider turned on later is not subscribed
        // until initLocation is called again.
        mListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                helper.UpdateLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                helper.UpdateStatus(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : PROVIDERS) {
            if (mLocationManager.isProviderEnabled(provider)) {
                // Asks for updates at most every 1000 ms with no minimum distance; disabled
                // providers are not requested at all.
                mLocationManager.requestLocationUpdates(provider, 1000, 0, mListener);
            }
        }
    }

    /**
     * Does nothing when no listener is registered, so it can be called repeatedly.
     */
    public void removeLocationUpdatesListener() {
        if (mListener != null) {
            mLocationManager.removeUpdates(mListener);
            mListener = null;
        }
    }
}
