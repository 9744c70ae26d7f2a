/*
 * Checks startup and the edge cases of the main page. These are the first URL the activity loads,
 * the splash and error layouts, the pending-upload work the application enqueues, and back
 * handling. The WebViewClient is taken from the shadow and its callbacks are called directly in
 * page order: started, error, finished. The test therefore decides whether an error hits the main
 * frame. Connectivity is set on the ConnectivityManager shadow so retry can be checked both
 * offline and online.
 */
package pk.brarira

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import pk.brarira.webview.ui.WebViewActivity
import pk.brarira.worker.PendingUploadVideoWorker

class StartTest : AppTest() {
    private val site = "https://www.jobsite.example/widget/preview/"

    /**
     * Calls the client's start and finish callbacks for the site address, as a completed load
     * would. The back test depends on it: before it, back finishes the activity; after it, back
     * asks the page.
     */
    private fun WebViewActivity.pageFinished() = shadowOf(myWebView).webViewClient.run {
        onPageStarted(myWebView, site, null)
        onPageFinished(myWebView, site)
    }

    @Test
    fun loggedOutLoadsTheSiteUnderTheSplash() {
        val activity = launch().get()
        assertEquals(site, activity.loaded.first())
        assertSame(activity.myWebView, activity.binding.webView)
        // The splash stays visible after launch while the site loads under it.
        assertEquals(View.VISIBLE, activity.binding.splashLayout.visibility)
        // no Play Store here: the forced-update check finds no update and starts no flow
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun savedUserTokenLoadsTheWorkerPage() {
        prefs.edit().putString("userToken", "token-1").apply()
        assertEquals(site + "worker", launch().get().loaded.first())
    }

    @Test
    fun applicationEnqueuesThePendingUploadWork() {
        // Calling onCreate again enqueues once more, yet exactly one uncancelled entry must exist
        // under the worker's class name, so the second start doesn't add a duplicate.
        app.onCreate() // the process starts again
        val work = WorkManager.getInstance(app).getWorkInfosByTag(PendingUploadVideoWorker::class.java.name).get()
        assertEquals(1, work.size)
        assertFalse(work[0].state == WorkInfo.State.CANCELLED)
    }

    @Test
    fun offlinePageShowsTheErrorLayoutAndRetryReloadsOnceOnline() {
        val activity = launch().get()
        val client = shadowOf(activity.myWebView).webViewClient
        var mainFrame = false
        // isForMainFrame follows the mainFrame variable, so one request object covers both the
        // sub-resource case and the main-frame case.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(site)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val offline = object : WebResourceError() {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP.
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // An image of the page fails: the page stays.
        client.onPageStarted(activity.myWebView, site, null)
        client.onReceivedError(activity.myWebView, request, offline)
        client.onPageFinished(activity.myWebView, site)
        assertEquals(View.GONE, activity.binding.errorLayout.visibility)

        mainFrame = true
        client.onPageStarted(activity.myWebView, site, null)
        client.onReceivedError(activity.myWebView, request, offline)
        client.onPageFinished(activity.myWebView, site)
        // A main-frame error shows the error layout and also hides the splash.
        assertEquals(View.VISIBLE, activity.binding.errorLayout.visibility)
        assertEquals(View.GONE, activity.binding.splashLayout.visibility)

        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false))
        // Retry while the active network is disconnected does not reload. Once the network is
        // connected, one click reloads exactly once.
        val retry = activity.binding.errorLayout.findViewById<Button>(R.id.bRetry)
        retry.performClick()
        assertEquals(0, shadowOf(activity.myWebView).reloadInvocations)

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        retry.performClick()
        assertEquals(1, shadowOf(activity.myWebView).reloadInvocations)
    }

    @Test
    fun backPopsAFragmentThenAsksThePageThenLeaves() {
        val controller = launch()
        val activity = controller.get()
        // Before any page has finished loading, back finishes the activity at once.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val loaded = launch().get()
        loaded.pageFinished()
        // A fragment is pushed onto the back stack in the container, over the loaded page.
        loaded.supportFragmentManager.beginTransaction().addToBackStack(null)
            .add(R.id.clContainer, Fragment()).commit()
        idle()
        // The first back pops that fragment and sends nothing to the page.
        loaded.onBackPressed()
        idle()
        assertEquals(0, loaded.supportFragmentManager.backStackEntryCount)
        assertFalse(loaded.loaded.contains("javascript:window.ApplicationClass.goBack()"))
        // With no fragment left, back calls goBack in the page and the activity stays open.
        loaded.onBackPressed()
        assertEquals("javascript:window.ApplicationClass.goBack()", loaded.loaded.last())
        assertFalse(loaded.isFinishing)
    }
}
