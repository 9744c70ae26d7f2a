/*
 * Computes app-signature hashes from the signing certificates reported by the package manager.
 * appSignatures reads the certificates and passes each one, with the package name, to hash, which
 * digests it and shortens the result; the hashes that succeed form the returned list.
 */
package pk.brarira.worker

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * The 11-character hashes that the SMS Retriever expects at the end of a message for this app:
 * SHA-256 of the package name and a signing certificate, base64 of its first 9 bytes.
 */
class AppSignatureHashHelper(context: Context) : ContextWrapper(context) {

    /**
     * Recomputed on each read; an unknown package yields an empty list, and a certificate whose
     * hash fails is left out.
     */
    val appSignatures: ArrayList<String>
        get() {
            val hashes = ArrayList<String>()
            try {
                @Suppress("DEPRECATION")
                val signatures = packageManager
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
                signatures?.mapNotNullTo(hashes) { hash(packageName, it.toCharsString()) }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(TAG, "Package not found", e)
            }
            return hashes
        }

    companion object {
        private const val TAG = "AppSignatureHashHelper"
        private const val NUM_HASHED_BYTES = 9
        private const val NUM_BASE64_CHAR = 11

        private fun hash(packageName: String, signature: String): String? {
            // The package name and the certificate string are joined by one space before hashing.
            val appInfo = "$packageName $signature"
            return try {
                val digest = MessageDigest.getInstance("SHA-256")
                    .digest(appInfo.toByteArray(StandardCharsets.UTF_8))
                    .copyOfRange(0, NUM_HASHED_BYTES)
                // 9 bytes are 72 bits, which base64 writes as exactly 12 characters without
                // padding, so the substring keeps the first 11.
                Base64.encodeToString(digest, Base64.NO_PADDING or Base64.NO_WRAP)
                    .substring(0, NUM_BASE64_CHAR)
                    .also { Log.d(TAG, "pkg: $packageName -- hash: $it") }
            } catch (e: Exception) {
                // Any failure, not only a missing algorithm, returns null for this certificate.
                Log.e(TAG, "hash: NoSuchAlgorithm", e)
                null
            }
        }
    }
}
