/*
 * Turns system connectivity broadcasts into a LiveData stream of ConnectionModel values. The
 * receiver is registered only while the LiveData has active observers and is unregistered when the
 * last one leaves, so no events arrive in between. The private _isConnected flag makes it post
 * only when the state flips between connected and disconnected.
 */
package pk.brarira.custom

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.lifecycle.LiveData

class ConnectionLiveData(private val context: Context) : LiveData<ConnectionModel?>() {
    /**
     * Starts false, so the first connected broadcast always posts and a first disconnected one
     * posts nothing.
     */
    private var _isConnected = false
    // Posted types: 0 = disconnected, 1 = wifi, 2 = mobile
    private val networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.extras != null) {
                val info: NetworkInfo =
                    intent.extras?.get(ConnectivityManager.EXTRA_NETWORK_INFO) as NetworkInfo
                if (info.isConnectedOrConnecting) {
                    // Only mobile and wifi post. A switch from one to the other while already
                    // connected posts nothing because the flag is still true.
                    when (info.type) {
                        ConnectivityManager.TYPE_MOBILE -> if (!_isConnected) {
                            _isConnected = true
                            postValue(ConnectionModel(2, true))
                        }

                        ConnectivityManager.TYPE_WIFI -> if (!_isConnected) {
                            _isConnected = true
                            postValue(ConnectionModel(1, true))
                        }
                    }
                } else if (_isConnected) {
                    _isConnected = false
                    postValue(ConnectionModel(0, false))
                }
            }
        }
    }

    override fun onActive() {
        super.onActive()
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(networkReceiver, filter)
    }


    override fun onInactive() {
        super.onInactive()
        context.unregisterReceiver(networkReceiver)
    }
}
