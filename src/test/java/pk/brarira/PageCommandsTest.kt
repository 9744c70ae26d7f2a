package pk.brarira

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Locale

/** The device's geocoder service, which knows one place. */
@Implements(Geocoder::class)
class OnePlaceGeocoder {
    /**
     * Copies the given coordinates into a single Address with a fixed address line, sub-locality,
     * locality, admin area and country. maxResults is ignored, so the list always holds exactly
     * one entry.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.US).apply {
            this.latitude = latitude
            this.longitude = longitude
            setAddressLine(0, "Main Boulevard, Gulberg, Lahore")
            subLocality = "Gulberg"
            locality = "Lahore"
            adminArea = "Punjab"
            countryName = "Pakistan"
        })
}

class PageCommandsTest : AppTest() {

    @Test
    fun getTokenTellsThePageTheSystemVersionAndToken() {
        val activity = launch().get()
        // setOS and setVersion are loaded at once, while the GCM token arrives later and has to be
        // waited for.
        assertTrue(activity.page("inapp://getToken"))
        assertTrue(activity.loaded.contains("javascript:window.ApplicationClass.setOS('android')"))
        assertTrue(activity.loaded.contains("javascript:window.ApplicationClass.setVersion(12)"))
        activity.waitFor("javascript:window.ApplicationClass.setGCM('")
    }

    @Test
    fun setTokenKeepsTheUserAndLogoutForgetsIt() {
        val activity = launch().get()
        // setToken is ignored while the WebView is on another host, even when the path contains
        // the site's name. The token is saved only after the site's own address has been loaded.
        activity.myWebView.loadUrl("https://elsewhere.example/jobsite.example/")
        activity.page("inapp://setToken,abc123,employer")
        assertFalse(prefs.contains("userToken"))
        activity.myWebView.loadUrl("https://www.jobsite.example/widget/preview/")
        activity.page("inapp://setToken,abc123,employer")
        assertEquals("abc123", prefs.getString("userToken", ""))
        assertEquals("employer", prefs.getString("UserRegisterType", ""))
        activity.page("inapp://enableRefresh")
        assertTrue(activity.binding.swipetorefresh.isEnabled)
        // logout removes userToken entirely, not just its value, and turns pull-to-refresh off
        // again.
        activity.page("inapp://logout")
        assertFalse(prefs.contains("userToken"))
        assertFalse(activity.binding.swipetorefresh.isEnabled)
    }

    @Test
    fun loaderCommandsAndTokenExpiry() {
        val activity = launch().get()
        activity.page("inapp://showLoader")
        assertEquals("javascript:window.ApplicationClass.sLoader()", activity.loaded.last())
        activity.page("inapp://hideLoader")
        assertEquals("javascript:window.ApplicationClass.hLoader()", activity.loaded.last())
        // An ordinary site address is not a command, so page returns false and leaves it to the
        // WebView.
        assertFalse(activity.page("https://www.jobsite.example/jobs"))
        activity.page("inapp://tokenExpired")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun exitAsksFirst() {
        val activity = launch().get()
        activity.page("inapp://exit")
        // Tapping No closes the dialog and the activity keeps running. A second exit opens a new
        // dialog, and its Yes finishes the activity.
        val no = ShadowDialog.getLatestDialog()
        no.findViewById<TextView>(R.id.btnNo).performClick()
        assertFalse(no.isShowing)
        assertFalse(activity.isFinishing)
        activity.page("inapp://exit")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnYes).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksOpenTheirApps() {
        val activity = launch().get()
        // Each call takes the next started intent from the shadow's queue, so the checks must run
        // in the same order as the commands.
        val started = { shadowOf(activity).nextStartedActivity }
        activity.page("inapp://dial,03001234567")
        started().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:03001234567", it.dataString) }
        // Arguments follow the command, separated by commas: first the number, then the text. The
        // space in the text becomes + in the built URL.
        activity.page("inapp://whatsapp,923001234567,Hello there")
        started().let {
            assertEquals("com.whatsapp", it.`package`)
            assertEquals("https://api.whatsapp.com/send?phone=923001234567&text=Hello+there", it.dataString)
        }
        activity.page("inapp://openURL,https://example.org/terms")
        started().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://example.org/terms", it.dataString) }
        // A mailto link, though not an inapp command, also leaves the app, as a SENDTO intent.
        activity.page("mailto:jobs@jobsite.example")
        started().let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto:jobs@jobsite.example", it.dataString) }
        // getCPD opens this app's details screen in settings for a result, so its intent is read
        // from the for-result queue.
        activity.page("inapp://getCPD")
        shadowOf(activity).nextStartedActivityForResult.let {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.intent.action)
            assertEquals("package:pk.brarira", it.intent.dataString)
        }
    }

    @Test
    fun getDateShowsTheGivenDateWithinTheYearsAndHandsBackThePick() {
        val activity = launch().get()
        // The arguments are the field id, the date, then two year offsets. 05/03/2000 is read as
        // day 5, month index 2 (March, counted from zero) and year 2000. The minimum year here is
        // 2000 − 1 = 1999, counted from the given date. The maximum is the current year + 2.
        activity.page("inapp://getDate,dob,05/03/2000,-1,2")
        val slashed = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertEquals(2000, slashed.datePicker.year)
        assertEquals(2, slashed.datePicker.month)
        assertEquals(5, slashed.datePicker.dayOfMonth)
        val min = Calendar.getInstance().apply { timeInMillis = slashed.datePicker.minDate }
        assertEquals(1999, min.get(Calendar.YEAR))
        val max = Calendar.getInstance().apply { timeInMillis = slashed.datePicker.maxDate }
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 2, max.get(Calendar.YEAR))

        activity.page("inapp://getDate,joining,09-01-2001,-5,0")
        val dashed = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertEquals(2001, dashed.datePicker.year)
        // Pressing OK without changing the picker hands back the same date, in the dashed form it
        // came in, together with the field id.
        dashed.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("javascript:window.ApplicationClass.setDate('09-01-2001','joining')", activity.loaded.last())
    }

    @Test
    @Config(shadows = [PageShadow::class, OnePlaceGeocoder::class])
    fun getLocationAsksPermissionThenHandsThePageOneFix() {
        val activity = launch().get()
        activity.page("inapp://getLocation,field7")
        // Only coarse location is requested. Nothing reaches the page until the permission is
        // answered and a location fix arrives.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions.single())

        // The permission is granted and the network provider enabled before the permission result
        // is delivered, and the fix is simulated only after that.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        activity.answerPermissions(PackageManager.PERMISSION_GRANTED)
        locations.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 31.5; longitude = 74.35 })
        idle()
        // The JSON mixes the fix with the geocoder's place. address is the sub-locality, city the
        // locality, province the admin area, completeAddress the first address line, and fieldId
        // repeats the command's argument.
        assertEquals("javascript:window.ApplicationClass.setLocation('{\"lat\":31.5,\"long\":74.35,\"address\":\"Gulberg\"," +
            "\"city\":\"Lahore\",\"province\":\"Punjab\",\"country\":\"Pakistan\"," +
            "\"completeAddress\":\"Main Boulevard, Gulberg, Lahore\",\"fieldId\":\"field7\"}')", activity.loaded.last())
    }
}
