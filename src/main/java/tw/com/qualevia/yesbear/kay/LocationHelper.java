/*
 * Listener contract for location events: the current fix, the last known fix, GPS status changes,
 * and provider status changes with their extras bundle.
 */
package tw.com.qualevia.yesbear.kay;

import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

public interface LocationHelper  {
    void UpdateLocation(Location location);

    void UpdateLastLocation(Location location);

    void UpdateGPSStatus(GpsStatus gpsStatus);

    void UpdateStatus(String provider, int status, Bundle extras);
}
