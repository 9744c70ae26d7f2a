/*
 * Wraps LocationHelper, which starts listening for network-based location as soon as it is
 * constructed. It passes the first location to the callback and then unregisters itself, so each
 * instance delivers at most one update.
 */
package pk.brarira.utils

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log

object Singleton {

    class LocationHelper(context: Context, listener: LocationUpdateCallback) {

        var locationManager: LocationManager
        /**
         * Nullable and stored in a field because the listener reads this field to remove itself
         * after the first fix.
         */
        var locationListener: LocationListener? = null

        init {
            Log.i("LOCATION", "init")
            locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            locationListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    Log.i("LOCATION", "$location")

                    listener.onLocationUpdate(location)
                    // Only a single fix is needed, so stop listening after the first one
                    locationListener?.apply { locationManager.removeUpdates(this) }

                }

                override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                }

                override fun onProviderEnabled(provider: String) {
                    Log.i("LOCATION", "onProviderEnabled")
                }

                override fun onProviderDisabled(provider: String) {
                    Log.i("LOCATION", "onProviderDisabled")
                }
            }
            // A minimum time of 0 and a minimum distance of 0 ask for updates as often as the
            // provider can give them. Android throws a SecurityException if location permission
            // has not been granted.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, locationListener as LocationListener)
        }

    }

}
