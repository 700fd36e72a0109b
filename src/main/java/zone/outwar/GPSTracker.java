package zone.outwar;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the last known fix, GPS first, then network.
 */
public class GPSTracker {
    private LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns null when neither provider has a fix.
     */
    public Location getLocation() {
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }
}
