/*
 * Receives Firebase push messages, lets the base service process each one first, then passes it to
 * the private handleMessage step.
 */
package pk.brarira.firebasepushnotification

import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        handleMessage(remoteMessage)
    }

    private fun handleMessage(remoteMessage: RemoteMessage) {
    }
}
