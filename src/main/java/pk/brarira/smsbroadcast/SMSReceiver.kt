/*
 * Filters SMS Retriever broadcasts down to successful ones and passes the first run of 4 to 6
 * digits in the message to the listener set through setOTPListener.
 */
package pk.brarira.smsbroadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS Retriever broadcast and hands the one-time code of a retrieved message to the
 * listener.
 */
class SMSReceiver : BroadcastReceiver() {

    private var otpListener: OTPReceiveListener? = null

    fun setOTPListener(listener: OTPReceiveListener) {
        otpListener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Another action, missing extras, a non-success status or an absent message each end the
        // call silently.
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        if (status.statusCode != CommonStatusCodes.SUCCESS) return
        val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
        // Only the first match is sent, so "Your code 482913, ref 7788" gives "482913"; nothing is
        // sent while no listener is set.
        OTP_PATTERN.find(message)?.let { otpListener?.onOTPReceived(it.value) }
    }

    interface OTPReceiveListener {
        fun onOTPReceived(otp: String)
    }

    companion object {
        private val OTP_PATTERN = Regex("\\d{4,6}")
    }
}
