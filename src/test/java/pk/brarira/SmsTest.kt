/*
 * Covers the SMS retriever path: SMS_RETRIEVED broadcasts that carry a status and a message, and
 * the app hash. The expected hash is computed here step by step, independently of
 * AppSignatureHashHelper.
 */
package pk.brarira

import android.content.Intent
import android.content.pm.Signature
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pk.brarira.worker.AppSignatureHashHelper
import java.security.MessageDigest
import java.util.Base64

class SmsTest : AppTest() {
    private fun retrieved(status: Int, message: String) = Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
        .putExtra(SmsRetriever.EXTRA_STATUS, Status(status)).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message)

    @Test
    fun retrievedSmsHandsItsCodeToThePage() {
        val web = launch().get()
        // A TIMEOUT status is ignored even though its text holds a code. Only the SUCCESS message
        // hands its four-digit code to the page, and only once.
        app.sendBroadcast(retrieved(CommonStatusCodes.TIMEOUT, "Your Brarira code is 111111"))
        app.sendBroadcast(retrieved(CommonStatusCodes.SUCCESS, "<#> Your Brarira code is 4829 FA+9qCX9VSu"))
        idle()
        assertEquals(listOf("javascript: window.OtpClass.setMessageOtp('4829')"), web.loaded.filter { it.contains("Otp") })
    }

    @Test
    fun appHashIsTheSmsRetrieverHashOfPackageAndCertificate() {
        val certificate = Signature("308201a53082010ea003020102")
        // A single signature is installed, so the helper returns exactly one hash.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(certificate)
        // The hash is SHA-256 of the package name, a space and the certificate's hex characters.
        // The first 9 bytes are then Base64-encoded without padding and cut to 11 characters.
        val digest = MessageDigest.getInstance("SHA-256").digest("pk.brarira ${certificate.toCharsString()}".toByteArray())
        val expected = Base64.getEncoder().withoutPadding().encodeToString(digest.copyOf(9)).substring(0, 11)
        assertEquals(listOf(expected), AppSignatureHashHelper(app).appSignatures)
    }
}
