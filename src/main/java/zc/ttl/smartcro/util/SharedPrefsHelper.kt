/*
 * Wraps a SharedPreferences instance with typed put and get overloads and named accessors for app
 * state. That state is the login and check-in flags, user and check-in data strings, the FCM token
 * and its new-token flag, a session token and the app version. Each named accessor maps to one
 * fixed key string and calls the generic overloads. Reads fall back to a default such as false or
 * an empty string when nothing has been saved.
 */
package zc.ttl.smartcro.util

import android.content.SharedPreferences

/**
 * Every write opens its own editor and calls apply, so the value is visible to later reads at once
 * while the disk write finishes in the background.
 */
class SharedPrefsHelper(private val mSharedPreferences: SharedPreferences) {
    private val KEY_FCM_TOKEN: String = "fcm_token"

    fun put(key: String, value: String) {
        val prefsEditor = mSharedPreferences.edit()
        prefsEditor.putString(key, value).apply()
    }

    fun put(key: String, value: Int) {
        val prefsEditor = mSharedPreferences.edit()
        prefsEditor.putInt(key, value).apply()
    }

    fun put(key: String, value: Float) {
        val prefsEditor = mSharedPreferences.edit()
        prefsEditor.putFloat(key, value).apply()
    }

    fun put(key: String, value: Boolean) {
        val prefsEditor = mSharedPreferences.edit()
        prefsEditor.putBoolean(key, value).apply()
    }

    /**
     * Callers can write helper[key, default], and the default's type picks the overload. The
     * stored value must have that type, because SharedPreferences throws ClassCastException on a
     * mismatch.
     */
    operator fun get(key: String, defaultValue: String): String? {
        return mSharedPreferences.getString(key, defaultValue)
    }


    operator fun get(key: String, defaultValue: Int): Int? {
        return mSharedPreferences.getInt(key, defaultValue)
    }

    operator fun get(key: String, defaultValue: Float): Float? {
        return mSharedPreferences.getFloat(key, defaultValue)
    }

    operator fun get(key: String, defaultValue: Boolean): Boolean? {
        return mSharedPreferences.getBoolean(key, defaultValue)
    }


    /**
     * Removes the key whether or not it exists; removing an absent key changes nothing.
     */
    fun deleteSavedData(key: String) {
        val prefsEditor = mSharedPreferences.edit()
        prefsEditor.remove(key).apply()
    }


    private fun has(key: String): Boolean {
        return mSharedPreferences.contains(key)
    }

    /**
     * Same effect as deleteSavedData, but skips opening an editor when the key is absent.
     */
    private fun delete(key: String) {
        if (mSharedPreferences.contains(key)) {
            val prefsEditor = mSharedPreferences.edit()
            prefsEditor.remove(key).apply()
        }
    }

    //*******************  GETTERS and SETTERS  *********************//
    val isLoggedIn: Boolean
        get() = this[KEY_IS_LOGIN,false] ?: false

    /**
     * Both flags read false until their setter has run, for example on a fresh install.
     */
    val isCheckedIn:Boolean
        get() = this[KEY_IS_CHECKED_IN,false] ?: false

    fun UserLoggedIn(isLoggedIn: Boolean) {
        put(KEY_IS_LOGIN, isLoggedIn)
    }
    /**
     * Stores the flag that isCheckedIn reads, whatever the parameter is named.
     */
    fun SetCheckIn(isLoggedIn: Boolean) {
        put(KEY_IS_CHECKED_IN, isLoggedIn)
    }

    fun saveUserData(userDataString: String) {
        put(KEY_USER_DATA, userDataString)
    }

    fun saveCheckInData(checkInData: String) {
        put(KEY_CHECKED_IN_DATA, checkInData)
    }

    /**
     * Returns an empty string when no user data has been saved or after deleteUserData, so an
     * emptiness check covers both cases.
     */
    fun getUserData(): String? {
        return get(KEY_USER_DATA,"")
    }

    fun deleteUserData() {
        delete(KEY_USER_DATA)
    }

    fun getCheckInData(): String? {
        return get(KEY_CHECKED_IN_DATA,"")
    }

    fun deleteCheckIn() {
        delete(KEY_CHECKED_IN_DATA)
    }


    fun saveIsNewFcmToken(isNewToken: Boolean) {
        put(KEY_IS_NEW_FCM, isNewToken)
    }

    fun isNewFcmToken() : Boolean? {
        return get(KEY_IS_NEW_FCM, false)
    }


    fun saveFcmToken(fcmToken: String) {
        put(KEY_FCM_TOKEN, fcmToken)
    }

    fun getFcmToken(): String? {
        return get(KEY_FCM_TOKEN,"")
    }


    /**
     * Writes under the session token key, separate from the FCM token key, so saveToken and
     * saveFcmToken never overwrite each other.
     */
    fun saveToken(fcmToken: String) {
        put(KEY_SESSION_TOKEN, fcmToken)
    }

    fun getToken(): String? {
        return get(KEY_SESSION_TOKEN,"")
    }


    fun saveAppVersion(appVersion : String) {
        put(KEY_VERSION_NAME, appVersion)
    }

    fun getAppVersion(): String? {
        return get(KEY_VERSION_NAME,"")
    }

    /**  FCM Token helper  */

    private val KEY_IS_NEW_FCM: String = "is_new_FCM"

    /**
     * These keys are declared below the methods that use them, but methods only run after
     * construction has initialized them.
     */
    private val KEY_SESSION_TOKEN: String = "session_token"


    private val KEY_VERSION_NAME: String = "version_name"


    val KEY_COMPRESSED_PATH ="key_compressed_path"

    val KEY_USER_TOKEN ="key_user_token"

    val KEY_CNIC ="key_cnic"


    companion object {
        /** <<<<<<<<<<<<<<<<<<<<<<<<<<< Keys >>>>>>>>>>>>>>>>>>>>>>>>>>>   */
        var PREF_KEY_ACCESS_TOKEN = "access-fcmToken"

        /**
         * These strings are the actual entry names in the preferences store, so renaming one loses
         * values saved under the old name.
         */
        private val KEY_IS_LOGIN: String = "is_logged"
        private val KEY_USER_DATA: String = "key_user_data"
        private val KEY_IS_CHECKED_IN: String = "is_checked_in"
        private val KEY_CHECKED_IN_DATA: String = "key_checked_in_data"


        private val KEY_IS_CHECK_IN_FROM_DIFFERENT_DEVICE: String = "key_is_check_in_from_different_device"
        private val KEY_IS_CHECK_IN_FROM_DIFFERENT_DEVICE_ID: String = "key_is_check_in_from_different_device_id"

    }
}
