package pk.brarira

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.work.impl.WorkManagerImpl
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.engine.CameraEngine
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.util.DataSource
import pk.brarira.webview.ui.WebViewActivity
import java.io.File

/**
 * Keeps every URL that the page is asked to load, the JavaScript calls among them. As on a device,
 * a JavaScript call leaves the page's URL as it was.
 */
@Implements(WebView::class)
class PageShadow : ShadowWebView() {
    val loaded = mutableListOf<String>()

    @Implementation
    override fun loadUrl(url: String) {
        loaded += url
        if (!url.startsWith("javascript:")) super.loadUrl(url)
    }
}

/** The app under Robolectric: MyApplication starts each test, as on a device. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadow::class])
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("Rozgarpreference", Context.MODE_PRIVATE)

    @Before
    fun device() {
        // What Android does at the app's start and Robolectric leaves out: start the manifest's
        // provider of the Firebase stand-in.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        // The device's media player: every source plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @After
    fun forgetWorkManager() {
        // WorkManager keeps its instance in static fields, which outlive each test's application.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }

    fun launch(intent: Intent? = null): ActivityController<WebViewActivity> =
        Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /**
     * The camera device ends a take and CameraView's engine hands it on, which Robolectric's camera
     * cannot do: a picture's JPEG bytes or a video's file.
     */
    fun CameraView.takes(picture: ByteArray? = null, video: File? = null) {
        val callbacks = CameraView::class.java.getDeclaredField("mCameraCallbacks")
            .apply { isAccessible = true }.get(this) as CameraEngine.Callback
        fun <T> stub(type: Class<T>) = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        picture?.let { callbacks.dispatchOnPictureTaken(stub(PictureResult.Stub::class.java).apply { data = it; format = PictureFormat.JPEG }) }
        video?.let { callbacks.dispatchOnVideoTaken(stub(VideoResult.Stub::class.java).apply { file = it }) }
        idle()
    }

    /** The user answers the activity's last permission request, for every permission in it. */
    fun WebViewActivity.answerPermissions(result: Int) = shadowOf(this).lastRequestedPermission.let {
        onRequestPermissionsResult(it.requestCode, it.requestedPermissions.map { p -> p }.toTypedArray(),
            IntArray(it.requestedPermissions.size) { result })
    }

    /** The page opens an inapp:// (or other) URL. */
    fun WebViewActivity.page(url: String): Boolean =
        shadowOf(myWebView).webViewClient.shouldOverrideUrlLoading(myWebView, url)

    val WebViewActivity.loaded: List<String> get() = Shadow.extract<PageShadow>(myWebView).loaded

    /** Waits for work on other threads to reach the page. */
    fun WebViewActivity.waitFor(prefix: String): String {
        repeat(200) {
            idle()
            loaded.lastOrNull { it.startsWith(prefix) }?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("the page got no $prefix in $loaded")
    }
}
