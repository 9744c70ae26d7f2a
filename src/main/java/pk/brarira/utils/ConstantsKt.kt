/*
 * Sets the Java class name for these top-level helpers to ConstantsKt. The helpers turn a content
 * Uri into a whole number of megabytes, log the language of the current input method and the
 * default locale, and check whether notifications are turned on, including per channel on newer
 * Android versions.
 */
@file:JvmName("ConstantsKt")

package pk.brarira.utils

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.inputmethod.InputMethodManager

import androidx.core.app.NotificationManagerCompat

import java.io.File
import java.net.URISyntaxException
import java.util.Locale

import pk.brarira.PathUtil

/**
 *
 * Returns size in Megabytes
 */
@Throws(URISyntaxException::class)
fun getFileSizeInMB(uri: Uri, context: Context): Int {
    // PathUtil.getPath resolves the Uri to a file path, and the file is measured from that path.
    val file = File(PathUtil.getPath(context, uri))
    val fileSizeInKB: Int = (file.length() / 1024).toInt()  //convert the size to Kb
    // Integer division rounds down at each step, so 31,457,279 bytes gives 30,719 KB and then 29
    // MB, and any file under 1 MB gives 0.
    return fileSizeInKB / 1024  //convert the size to Mb
}

/**
 * Nothing is returned. The function only writes the detected languages to the log.
 */
fun getCurrentLanguage(context: Context) {
    val imeManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    val localeStr = imeManager.currentInputMethodSubtype.locale
    val displayLangName = Locale(localeStr).displayLanguage

    Log.e("CurrentLanguage", "getCurrentLanguage: ${imeManager.currentInputMethodSubtype.languageTag}")
    Log.e("CurrentLanguage", "getCurrentLanguage: ${Locale.getDefault().toLanguageTag()}")
    Log.e("CurrentLanguage", "getCurrentLanguage: $displayLangName")
    Log.e("CurrentLanguage", "getCurrentLanguage: ${Locale.getDefault().displayLanguage}")
}

fun areNotificationsEnabled(notificationManager: NotificationManagerCompat): Boolean {
    if (!notificationManager.areNotificationsEnabled()) {
        return false
    }
    // Notification channels exist only from API 26 on. `return false` inside `forEach` leaves the
    // whole function at the first blocked channel. For example, two channels with one set to
    // IMPORTANCE_NONE gives false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channels = notificationManager.notificationChannels
        channels
                .filter { it.importance == NotificationManager.IMPORTANCE_NONE }
                .forEach { return false }
        return true
    }
    return true
}
