/*
 * Callback contract that hands over an updated android.location.Location object.
 */
package pk.brarira.utils;

import android.location.Location;

public interface LocationUpdateCallback {
    void onLocationUpdate(Location location);
}
