package pk.brarira.webview.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.ConsoleMessage
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import pk.brarira.PathUtil
import pk.brarira.PreparingDialog
import pk.brarira.R
import pk.brarira.callback.PermissionCallback
import pk.brarira.camera.ui.CameraActivity
import pk.brarira.camera.ui.VideoActivity
import pk.brarira.common.CommonFunctions
import pk.brarira.custom.ConnectionLiveData
import pk.brarira.custom.ConnectionModel
import pk.brarira.databinding.ActivityWebviewBinding
import pk.brarira.jobpost.ui.RecordAudioFragment
import pk.brarira.jobpost.ui.RecordEmployerAudioFragment
import pk.brarira.main.ui.PermissionFragment
import pk.brarira.smsbroadcast.SMSReceiver
import pk.brarira.upload.callback.UploadCallback
import pk.brarira.utils.LocationUpdateCallback
import pk.brarira.utils.Singleton
import pk.brarira.utils.VideoEnabledWebView
import pk.brarira.worker.AppSignatureHashHelper
import pk.brarira.worker.UploadVideoWorker
import pk.brarira.worker.VideoCompressWorker

/**
 * The activity is the single receiver for both audio-sheet fragments' item clicks, through the two
 * onItemClick overloads. It also receives openCamera, openGallery and onRetryButtonClicked from
 * the implemented callbacks, so those fragments talk back to the page only through this class.
 */
class WebViewActivity : AppCompatActivity(), UploadCallback, PermissionCallback,
    RecordAudioFragment.ItemClickListener, ViewTreeObserver.OnScrollChangedListener,RecordEmployerAudioFragment.ItemClickListener {
    val TAG = WebViewActivity::class.java.simpleName;
    /**
     * This is the page's pending callback from onShowFileChooser. It must get exactly one
     * onReceiveValue call and then be set to null, either here in onActivityResult, in a
     * permission-denied path, or by a background job. A new chooser first answers the old one with
     * null.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * This is the content Uri the camera was told to write to. If a chooser result then comes back
     * with no data string and no clip data, the code treats the pick as a camera shot rather than
     * a gallery pick.
     */
    var capturedUri: Uri? = null
    lateinit var myWebView: WebView
    /**
     * These five fields keep a download's parameters while the storage permission is being
     * requested. onRequestPermissionsResult or the settings return (code 4000) replay them into
     * downloadFile.
     */
    private var url: String? = null
    private var userAgent: String? = null
    private var contentDisposition: String? = null
    private var mimetype: String? = null
    private var contentLength: Long? = null
    private var acceptTypes: Array<String> = arrayOf()
    /**
     * Set by onReceivedError and by the offline branch of the connection observer. When the page
     * is revealed, this flag decides whether the error layout is shown instead of the WebView.
     */
    private var isError = false
    /**
     * Zero is treated as "no fix". getLastLocation skips geocoding when either coordinate is
     * exactly 0.0.
     */
    private var mLatitude: Double = 0.0
    private var mLongitude: Double = 0.0
    /**
     * Kept in a field because the location permission prompt is asynchronous. The grant handler in
     * onRequestPermissionsResult calls getLastLocation(fieldID) with the value the page last sent.
     */
    private var fieldID = ""
    protected var mLastLocation: Location? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mCapturedImageURI: Uri? = null
    /**
     * Single-Uri callback used by the openFileChooser overloads that take ValueCallback<Uri?>. It
     * is answered through request code FILECHOOSER_RESULTCODE_1.
     */
    private var mUploadMessage: ValueCallback<Uri?>? = null
    private var intentFilter: IntentFilter? = null
    private var smsReceiver: SMSReceiver? = null
    /**
     * onPageStarted sets this to "success". A host-lookup error in onReceivedError sets it to
     * "failure". While it is still empty, none of the three reveal routines change the layout.
     */
    private var pageStatus = ""
    private var internetLimited: Boolean = false
    private var intentType = ""
    /**
     * Becomes true once a page is revealed without error. After that, Back injects the page's
     * goBack, the Back button on the error layout no longer closes the activity, and connectivity
     * changes only toggle the error layout instead of reloading.
     */
    private var isPageLoaded = false
    private var isPageStartedCalled = false
    /**
     * The whole getAppAudio command URL is stored so that showRecordAudioSheet can read the text
     * after the first comma later, even after a permission round trip.
     */
    private var appAudioUrl = ""
    lateinit var binding: ActivityWebviewBinding
    private lateinit var sharedPreferences: SharedPreferences
    private var isWebViewLoaded = false
    private var deeplinkUrl: String? = null
    /**
     * Once this is set, every later loadWebView call (for example, on reconnect) loads this
     * rewritten deep-link page instead of the home page.
     */
    private var deepLinkPage: String? = null
    private var deeplinkUrlScheme: String? = null
    private var deeplinkUrlHost: String? = null
    private var deeplinkUrlPath: String? = null
    private var deeplinkUrlPathPreFix: String? = null
    /**
     * Request code for the legacy openFileChooser overloads. It is handled separately from
     * REQUEST_SELECT_FILE in onActivityResult.
     */
    private val FILECHOOSER_RESULTCODE_1 = 1010
    val REQUEST_SELECT_FILE = 10001
    val REQUEST_VIDEO_CAPTURE = 101
    /**
     * Set by the enableRefresh command and cleared on logout. While it is false,
     * dispatchTouchEvent leaves pull-to-refresh alone.
     */
    private var isSwipeable = false

    /**
     * Name of the private preferences file. clearPref wipes all of it on logout, including the
     * token and any pending notification id.
     */
    private val sharedPrefFile = "Rozgarpreference"
    private val MULTI_PER_CODE = 75
    private var isTokenExpired = false

    /**
     * videoPath, destVideoPath and cnic are filled from VideoActivity's result (code 1192). All
     * three must be non-null before compressAndUploadVideo is queued.
     */
    var videoPath: String? = ""
    var destVideoPath: String? = ""
    var cnic: String? = ""
    /**
     * Stored with a "file:" prefix so it can be turned back into a Uri by Uri.parse and
     * PathUtil.getPath when the camera result comes back without data.
     */
    var mCameraPhotoPath: String? = null
    /**
     * A progress dialog. It is shown while a picked video is handed to compression and hidden when
     * the image chooser path finishes or the chooser is cancelled.
     */
    val alert = PreparingDialog()


    /**
     * Pull-to-refresh is enabled only while the WebView is scrolled to the top (scrollY ≤ 0). This
     * way a downward drag in the middle of the page scrolls the page instead of triggering
     * Dashboard.doRefresh.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev)
        if (isSwipeable) {
            binding.swipetorefresh.isEnabled =
                findViewById<VideoEnabledWebView>(R.id.webView).getScrollY() <= 0
        }
        return false
    }

    private var isJobPostAudio = false


    /**
     * This starts false. The first loadWebView shows the splash and sets it to true. The first
     * successful reveal hides the splash and resets it to false, so the splash appears on the
     * first load and not on later page loads.
     */
    private var isSplashLoad: Boolean? = false


    /**
     * Setup order matters. The binding and myWebView must exist before loadWebView runs.
     * smsReceiver is created here because onCreate runs before onResume, where the receiver is
     * registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("WebViewActivity", "onCreateCalled ")
        binding = DataBindingUtil.setContentView(this, R.layout.activity_webview)
        // The update manager is created before checkUpdate so the immediate-update flow can start
        // while the page is loading.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        checkUpdate();
        // Assigned before any video result can arrive, because compressAndUploadVideo uses the
        // lateinit workManager.
        workManager = WorkManager.getInstance(applicationContext);
        myWebView = findViewById(R.id.webView)
        AppSignatureHashHelper(this).appSignatures
        intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        sharedPreferences = getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        initSmsListener()
        initBroadCast()
        // The home or worker page is loaded first. A deep link found further down in onCreate is
        // loaded on top of it.
        loadWebView()

        binding.swipetorefresh.isEnabled = false
        binding.swipetorefresh.setOnRefreshListener(

            SwipeRefreshLayout.OnRefreshListener {
                // Refreshing is handed to the page's own Dashboard.doRefresh instead of reloading
                // the WebView. The spinner is cleared at once, so the page must show its own
                // progress.
                myWebView.loadUrl("javascript:window.Dashboard.doRefresh()")
                binding.swipetorefresh.isRefreshing = false
            }
        )

        val aniSlide: Animation =
            AnimationUtils.loadAnimation(this.applicationContext, R.anim.zoom_in)
        // The splash logo appears and zooms in 700 ms after creation. The listener attached below
        // is already in place when the animation starts, so onAnimationEnd runs and reveals the
        // powered-by image.
        Handler(Looper.getMainLooper()).postDelayed({
            binding.ivSplash.visibility = View.VISIBLE
            binding.ivSplash.startAnimation(aniSlide)
            aniSlide.fillAfter = false
        }, 700)


        aniSlide.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                binding.ivPoweredBy.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // Retry works only when a network is reported. It hides the splash and the white cover,
        // shows the page loader, and reloads the current URL.
        binding.errorLayout.findViewById<Button>(R.id.bRetry).setOnClickListener {
            if (CommonFunctions.isNetworkConnected(this)) {
                binding.splashLayout.visibility = View.GONE
                binding.whiteBackground.visibility = View.GONE
                Log.d("TAGWhiteScreen", "Enable")
                myWebView.loadUrl("javascript:window.ApplicationClass.sLoader()")
                myWebView.reload()
            }
        }
        // Before any page has loaded, the error layout's Back button closes the activity. After a
        // load it does nothing.
        binding.errorLayout.findViewById<Button>(R.id.bBack).setOnClickListener {
            if (!isPageLoaded) {
                finish()
            }
        }

        binding.errorLayout.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        Log.d("Main", "onCreate Called ")

        // Before the first successful load, a connection of type 1 or 2 reloads the site and a
        // disconnect shows the error layout. After a load, connectivity only switches between the
        // page and the error layout, without reloading.
        val connectionLiveData = ConnectionLiveData(this)
        connectionLiveData.observe(this, Observer<ConnectionModel?> { network ->
            if (isPageLoaded == false) {
                if (network?.isConnected == true) {
                    when (network.type) {
                        1, 2 -> {
                            // The splash is shown again only while the first load is still
                            // pending, meaning loadWebView set isSplashLoad and no reveal has
                            // cleared it yet.
                            if (isSplashLoad == true) {
                                binding.splashLayout.visibility = View.VISIBLE
                            } else {
                                binding.splashLayout.visibility = View.GONE
                                binding.whiteBackground.visibility = View.GONE
                                Log.d("TAGWhiteScreen", "Enable")
                            }


                            // Re-applies the WebView settings and reloads the start page. A stored
                            // deep-link page takes priority, then the worker page if a token is
                            // saved.
                            loadWebView()
                        }
                        else -> {
                            // do nothing
                        }
                    }
                } else if (network?.isConnected == false) {
                    myWebView.visibility = View.GONE
                    binding.errorLayout.visibility = View.VISIBLE
                }
            } else {
                // After a successful load, reconnection just clears isError and shows the WebView
                // again, keeping the page's state.
                if (network?.isConnected == true) {
                    when (network.type) {
                        1, 2 -> {

                            isError = false
                            myWebView.visibility = View.VISIBLE
                            binding.errorLayout.visibility = View.GONE
                        }
                        else -> {
                            // do nothing
                        }
                    }
                } else if (network?.isConnected == false) {
                    isError = true
                    myWebView.visibility = View.GONE
                    binding.errorLayout.visibility = View.VISIBLE
                }
            }
        })

        // A push notification that launched the activity leaves its id in preferences. The
        // enableRefresh command later hands it to the page once the user is signed in.
        if (intent.extras != null) {
            val str = setNotification(intent.extras!!)
            Log.d("PushNotification", str + "")
            if (str != "") {
                sharedPreferences.edit().putString("notification_id", str).apply()

            }
        }
        // deepLinkPage wraps the incoming link for the site's deep-link route. The site prefix is
        // stripped and every "?" becomes "#|#". For example, a link path "jobs/42?ref=x" becomes
        // uri=jobs/42#|#ref=x, so the query survives inside a single parameter.
        deeplinkUrl = if (intent != null && intent.data != null) intent.data.toString() else null
        if (deeplinkUrl != null && deeplinkUrl != "") {
            deepLinkPage = "https://www.jobsite.example/deep-link?uri=" + deeplinkUrl?.replace(
                "https://www.jobsite.example/",
                ""
            )?.replace("?", "#|#")
            myWebView.loadUrl(deepLinkPage!!)

        }
    }

    /**
     * Starts the SMS Retriever so that a matching SMS arrives as a SMS_RETRIEVED_ACTION broadcast,
     * which smsReceiver handles.
     */
    private fun initSmsListener() {
        SmsRetriever.getClient(this).run {
            startSmsRetriever()
        }
    }

    /**
     * The receiver's OTP is pushed into the page with OtpClass.setMessageOtp. The receiver itself
     * is registered in onResume and unregistered in onPause, so OTPs are delivered only while the
     * activity is in the foreground.
     */
    private fun initBroadCast() {
        intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        smsReceiver = SMSReceiver()
        smsReceiver!!.setOTPListener(object : SMSReceiver.OTPReceiveListener {

            override fun onOTPReceived(otp: String) {
                Log.d("OTP", "onOTPReceived")

                myWebView.loadUrl("javascript: window.OtpClass.setMessageOtp('$otp')")
            }
        })
    }

    /**
     * Returns the notification_id extra, or null when the bundle has no such key.
     */
    private fun setNotification(extras: Bundle): String? {
        val message = extras.getString("notification_id");
        Log.d("TAG", "setNotificationRoute: $message")
        return message
    }

    /**
     * Only the coarse location permission is checked and requested. That is enough for the
     * geocoded place string sent to the page.
     */
    private fun checkPermissions(): Boolean {
        val fineLocationPermissionState = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        return fineLocationPermissionState == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The location request is made whether or not a rationale should be shown.
     */
    private fun requestPermissions() {
        val shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        if (shouldProvideRationale) {
            startLocationPermissionRequest()
        } else {
            startLocationPermissionRequest()
        }


    }

    /**
     * Uses REQUEST_PERMISSIONS_REQUEST_CODE (34). onRequestPermissionsResult matches that code to
     * resume getLastLocation.
     */
    private fun startLocationPermissionRequest() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            REQUEST_PERMISSIONS_REQUEST_CODE
        )
    }


    /**
     * Singleton.LocationHelper delivers a location through the callback. A usable fix is geocoded
     * by getPlace and sent to the page with ApplicationClass.setLocation. The page call happens
     * even when getPlace returns an empty string, so the page gets '' on geocoding failure.
     */
    private fun getLastLocation(fieldId: String) {
        val locationCallback = object : LocationUpdateCallback {
            override fun onLocationUpdate(location: Location?) {
                if (location != null) {
                    mLatitude = location.latitude
                    mLongitude = location.longitude
                    // A coordinate of exactly 0.0 on either axis is treated as no fix, and nothing
                    // is sent.
                    if (mLongitude != 0.0 && mLatitude != 0.0) {
                        val data = getPlace(mLatitude, mLongitude, fieldId)
                        if (data != "") {
                            Log.e(
                                TAG,
                                "getLastLocation: javascript:window.ApplicationClass.setLocation('$data')"
                            )
                        }
                        myWebView.loadUrl("javascript:window.ApplicationClass.setLocation('" + data + "')")
                    }
                }
            }
        }

        Singleton.LocationHelper(this, locationCallback)
    }

    /**
     * Reverse-geocodes one address and returns it as JSON, or "" on any exception. The exception
     * may come from the Geocoder itself, from an empty result list (get(0) throws), or from a null
     * locality, area or address line hitting a !! below.
     */
    private fun getPlace(lat: Double, lng: Double, fieldId: String): String {
        try {
            val geocoder: Geocoder = Geocoder(this, Locale.getDefault())

            // At most one result is requested, and only index 0 is read.
            val result: List<Address>? = geocoder.getFromLocation(lat, lng, 1)
            val addressLine: String? = result?.get(0)?.getAddressLine(0)
            val latitude = result?.get(0)?.latitude
            val longitude = result?.get(0)?.longitude
            val areaName = result?.get(0)?.subLocality
            val cityName = result?.get(0)?.locality
            val provinceName = result?.get(0)?.adminArea
            val countryName = result?.get(0)?.countryName
            // Every field goes through !!. For example, an address with no subLocality throws a
            // NullPointerException, and the method returns "" instead of partial JSON.
            val myLocation = MyLocation(
                lat = latitude!!, long = longitude!!, address = areaName!!,
                city = cityName!!, province = provinceName!!, country = countryName!!,
                completeAddress = addressLine!!, fieldId = fieldID
            )
            // Gson uses the property names as JSON keys, giving an object such as {"lat":…,
            // "long":…, "address":…, "city":…, …, "fieldId":…} that the page parses.
            val gsonString = Gson().toJson(myLocation)
            Log.e(TAG, "getPlace: $gsonString")
            return gsonString
        } catch (e: Exception) {
            return ""

        }


    }

    /**
     * JSON payload for ApplicationClass.setLocation. address holds the sub-locality and
     * completeAddress holds the first full address line.
     */
    data class MyLocation(
        val lat: Double,
        val long: Double,
        val address: String,
        val city: String,
        val province: String,
        val country: String,
        val completeAddress: String,
        val fieldId: String
    )


    /**
     * Configures the WebView, installs the two clients and the download listener, then loads the
     * start page. It can run more than once (from onCreate and from the connection observer), and
     * each run reloads.
     */
    private fun loadWebView() {
        isWebViewLoaded = true
        myWebView.settings?.run {
            domStorageEnabled = true
            // JavaScript must be enabled because every native-to-page reply is a javascript: URL
            // and every page-to-native request is a navigation.
            javaScriptEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            allowFileAccess = true
            allowContentAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            databaseEnabled = true
            loadsImagesAutomatically = true
            setAppCacheEnabled(true)
            setGeolocationEnabled(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                // Lets an HTTPS page load HTTP subresources on Lollipop and later. Before Lollipop
                // the default already allowed this.
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            setGeolocationDatabasePath(filesDir.path)

        }
        myWebView.webViewClient = MyWebClient()
        myWebView.webChromeClient = MyWebChromeClient()
        /**
         * With storage permission, the download is queued at once between the page's show-loader
         * and hide-loader calls. Without it, the parameters are stored and permission is
         * requested, and the grant path replays downloadFile.
         */
        myWebView.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if (CommonFunctions.checkStoragePermission(this@WebViewActivity)) {
                if (binding.splashLayout.visibility == View.VISIBLE) {
                    binding.splashLayout.visibility = View.GONE
                }
                myWebView.loadUrl("javascript:window.ApplicationClass.sLoader()")
                downloadFile(url, userAgent, contentDisposition, mimetype, contentLength)
                myWebView.loadUrl("javascript:window.ApplicationClass.hLoader()")
            } else {
                setValuesForDownloadFile(
                    url,
                    userAgent,
                    contentDisposition,
                    mimetype,
                    contentLength
                )
                CommonFunctions.requestStoragePermissionForDownloadFile(this@WebViewActivity)
            }
        })



        if (deepLinkPage != null) {
            myWebView.loadUrl(deepLinkPage!!)
        } else if (sharedPreferences.getString(
                "userToken",
                ""
            ) == ""
        ) {
            myWebView.loadUrl(baseUrl)
            Log.d("url", "$baseUrl")
        } else {
            myWebView.loadUrl("${baseUrl}worker")
            Log.d("url", "${baseUrl}worker")
        }
        /**
         * The splash is shown on the first load only. isSplashLoad stays true until a reveal
         * clears it.
         */
        if (isSplashLoad == false) {
            binding.splashLayout.visibility = View.VISIBLE
            isSplashLoad = true
        }
    }

    /**
     * Stores the pending download. Calling it with all nulls clears the pending download after it
     * has been queued.
     */
    private fun setValuesForDownloadFile(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long?
    ) {
        this.url = url
        this.userAgent = userAgent
        this.contentDisposition = contentDisposition
        this.mimetype = mimetype
        this.contentLength = contentLength
    }

    /**
     * Hands the file to DownloadManager with a name guessed from the URL, Content-Disposition and
     * MIME type. The file goes into the public Downloads folder, and the system notification stays
     * visible after completion. userAgent and contentLength are not passed on.
     */
    private fun downloadFile(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long?
    ) {
        val request = DownloadManager.Request(Uri.parse(url))
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            URLUtil.guessFileName(url, contentDisposition, mimetype)
        )
        val downloadManager =
            getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
        Toast.makeText(this.applicationContext, "Downloading File", Toast.LENGTH_LONG).show();
    }


    /**
     * Resets the load flags and drops the receiver reference. Unregistering already happened in
     * onPause.
     */
    override fun onDestroy() {
        isPageLoaded = false
        internetLimited = false
        super.onDestroy()
        smsReceiver = null
        Log.d(TAG, "onDestroy: ")
    }

    /**
     * Bridges page navigations to native commands and tracks the page's load state in pageStatus
     * and isError. onPageStarted, onReceivedError and onPageFinished run in that order for a
     * failing main-frame load.
     */
    inner class MyWebClient : WebViewClient() {

        val activity: WebViewActivity get() = this@WebViewActivity

        /**
         * mailto: links go to an ACTION_SENDTO handler. Other URLs go through
         * handleUrlInterception, and anything it does not consume is left to the WebView.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {

            var uri: Uri? = request?.url
            if (uri.toString().startsWith("mailto:")) {
                startActivity(Intent(Intent.ACTION_SENDTO, uri));
                return true
            } else {
                if (request?.url != null && handleUrlInterception(request.url.toString()))
                    return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Older-API variant of the same routing, used on platforms that call the String overload.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {


            if (url != null && url.startsWith("mailto:")) {
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            }


            return if (url != null && handleUrlInterception(url)) {
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

        fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            Log.d(
                "MyApplication", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId()
            )
            return true
        }

        /**
         * Returns true when the URL was a recognised command and must not be loaded. Matching uses
         * contains() in a fixed order, so the first branch whose marker appears anywhere in the
         * URL wins. Arguments follow the command as comma-separated parts, with part 0 being the
         * command itself.
         */
        fun handleUrlInterception(url: String): Boolean {
            Log.d("saveURL", ":${myWebView.url} ")
            Log.d("WebViewActivityurl", ":$url ")
            // Commands are taken only from the site's own pages.
            if (myWebView.url?.startsWith("https://www.jobsite.example/") != true) return false
            try {
                // getToken fetches the messaging token for the page. It also runs the same reveal
                // logic as onPageFinished, using the current pageStatus, so the page can dismiss
                // the splash itself. It then reports the OS and version 12 to the page.
                if (url.contains("inapp://getToken")) {
                    getFCMToken()
                    sharedPreferences.run {

                        getString("userToken", "")
                    }
                    sharedPreferences.run {
                        getString("UserRegisterType", "")
                    }

                    if (pageStatus.contains("success")) {

                        findViewById<ConstraintLayout>(R.id.clMainWebview).visibility =
                            View.VISIBLE
                        binding?.whiteBackground?.visibility = View.GONE
                        myWebView.loadUrl("javascript:window.ApplicationClass.hLoader()")
                        if (isSplashLoad == true) {
                            binding.splashLayout.visibility = View.GONE
                            isSplashLoad = false
                        }

                        if (isError == true) {
                            findViewById<View>(R.id.view)?.visibility = View.GONE
                            binding.errorLayout.visibility = View.VISIBLE
                            binding.errorLayout.findViewById<Button>(R.id.bBack).visibility =
                                View.GONE
                        } else {
                            isPageLoaded = true
                            findViewById<View>(R.id.view)?.visibility = View.VISIBLE
                            binding.errorLayout.visibility = View.GONE
                            binding.errorLayout.findViewById<Button>(R.id.bBack).visibility =
                                View.GONE
                        }
                    } else if (pageStatus.contains("failure")) {
                        findViewById<ConstraintLayout>(R.id.clMainWebview).visibility =
                            View.VISIBLE
                        binding?.whiteBackground?.visibility = View.GONE
                        myWebView.loadUrl("javascript:window.ApplicationClass.hLoader()")
                        binding.splashLayout.visibility = View.GONE
                        findViewById<View>(R.id.view)?.visibility = View.GONE
                        binding.errorLayout.visibility = View.VISIBLE
                        binding.errorLayout.findViewById<Button>(R.id.bBack).visibility =
                            View.GONE
                    }
                    myWebView.loadUrl("javascript:window.ApplicationClass.setOS('android')")
                    myWebView?.loadUrl("javascript:window.ApplicationClass.setVersion(12)")
                } else if (url.contains("getPostJobAudio")) {
                    // isJobPostAudio records which sheet to reopen if the audio permission is
                    // granted later, in onRequestPermissionsResult or after returning from
                    // settings with code 8000.
                    isJobPostAudio = true
                    if (CommonFunctions.checkAudioAndStoragePermission(this@WebViewActivity)) {
                        showRecordEmployerAudioSheet()
                    } else {
                        CommonFunctions.requestAudioAndStoragePermission(this@WebViewActivity)
                    }
                } else if (url.contains("inapp://getDate")) {
                    val getDate = url.split(",")
                    selectDatePicker(getDate[1], getDate[2], getDate[3].toInt(), getDate[4].toInt())
                } else if (url.contains("inapp://getCPD")) {
                    // Opens this app's system settings page with request code 5000.
                    openSettingsForContact()

                } else if (url.contains(("inapp://getGCM"))) {
                    getFCMToken()
                } else if (url.contains("inapp://getContacts")) {

                } else if (url.contains("inapp://enableRefresh")) {
                    // Enables pull-to-refresh. If a user token exists, any stored notification id
                    // is passed to Dashboard.setNotificationId and then blanked, so each
                    // notification is delivered to the page once.
                    binding.swipetorefresh.isEnabled = true
                    isSwipeable = true
                    if (sharedPreferences.getString("userToken", "") != "") {
                        val getNotificationId = sharedPreferences.getString("notification_id", "")
                        if (getNotificationId != "") {
                            myWebView.loadUrl("javascript: window.Dashboard.setNotificationId('$getNotificationId')")
                            sharedPreferences.edit().putString("notification_id", "").apply()
                        }


                    }

                } else if (url.contains("inapp://getAppAudio")) {
                    // Part 1 of this URL is read later by showRecordAudioSheet. A URL without a
                    // comma makes that read throw.
                    isJobPostAudio = false
                    appAudioUrl = url
                    if (CommonFunctions.checkAudioAndStoragePermission(this@WebViewActivity)) {
                        showRecordAudioSheet()
                    } else {
                        CommonFunctions.requestAudioAndStoragePermission(
                            this@WebViewActivity
                        )
                    }
                } else if (url.contains("inapp://logout")) {
                    // Logging out wipes all preferences, including the token, so the next
                    // loadWebView opens baseUrl instead of the worker page.
                    clearPref()
                    binding.swipetorefresh.isEnabled = false
                    isSwipeable = false
                } else if (url.contains("inapp://otp")) {

                } else if (url.contains("inapp://dial")) {
                    // Part 1 is put after "tel:" and opened in the dialer. Nothing is dialled
                    // without the user pressing call.
                    val dialData = url.split(",")
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:${dialData[1]}")
                    startActivity(intent)
                } else if (url.contains("inapp://whatsapp")) {
                    // Part 1 is the phone number, inserted as given. Part 2 is the message,
                    // URL-encoded as UTF-8 so spaces and symbols survive, for example "Hi there"
                    // becomes "Hi+there". The intent is pinned to the com.whatsapp package.
                    val whatsApp = url.split(",")
                    val url = "https://api.whatsapp.com/send?phone=" + whatsApp[1] + "&text=" + URLEncoder.encode(
                        whatsApp[2],
                        "UTF-8"
                    )
                    val i = Intent(Intent.ACTION_VIEW)
                    i.setPackage("com.whatsapp")
                    i.data = Uri.parse(url)
                    startActivity(i)
                } else if (url.contains("inapp://openURL")) {
                    // Part 1 is opened with ACTION_VIEW by whichever app handles that URI.
                    val linkData = url.split(",")
                    val i =
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(linkData[1])
                        )
                    startActivity(i)
                } else if (url.contains("inapp://setToken")) {

                    // Part 1 is stored as userToken and part 2 as UserRegisterType. A comma inside
                    // the token would shift the parts.
                    val setToken = url.split(",");
                    val editor = sharedPreferences.edit()
                    editor.putString("userToken", setToken[1])
                    editor.putString("UserRegisterType", setToken[2])
                    editor.apply()
                    editor.commit()
                    Log.d("UserToken", " token stored")
                } else if (url.contains("inapp://showLoader")) {
                    // showLoader and hideLoader let the page ask native code to call back into its
                    // own loader functions.
                    myWebView.loadUrl("javascript:window.ApplicationClass.sLoader()")
                } else if (url.contains("inapp://hideLoader")) {
                    myWebView.loadUrl("javascript:window.ApplicationClass.hLoader()")
                } else if (url.contains("inapp://tokenExpired")) {
                    // Closes the activity. isTokenExpired is set, but the stored token is left in
                    // place.
                    Log.d("Expired", "Expired ")
                    isTokenExpired = true
                    finish()
                } else if (url.contains("inapp://getLocation")) {
                    // Part 1 is the page field the location belongs to. Without permission, the
                    // request is made and the grant handler continues with the same fieldID.
                    binding.swipetorefresh.isEnabled = true
                    val getLocData = url.split(",");
                    fieldID = getLocData[1]



                    if (!checkPermissions()) {
                        requestPermissions()
                    } else {
                        getLastLocation(fieldID)
                    }
                } else if (url.contains("inapp://exit")) {
                    // Shows a non-cancellable confirm dialog. Only Yes finishes the activity.
                    exitApp()
                } else if (url.contains("inapp://getVideo")) {
                    // Part 1, when present, is passed as cnic to VideoActivity with an empty
                    // videoPath. The result comes back under request code 1192.
                    val intent = Intent(
                        this@WebViewActivity,
                        VideoActivity::class.java
                    )
                    if (url.contains(",")) {
                        val imageData = url.split(",").toTypedArray()
                        Log.d("TAG", "handleUrlInterception:$imageData[1] ")
                        if (imageData.size > 2) {
                            intent.putExtra("cnic", imageData[1])
                            intent.putExtra("videoPath", "")
                        } else {
                            intent.putExtra("cnic", imageData[1])
                            intent.putExtra("videoPath", "")
                        }
                    } else {
                        intent.putExtra("cnic", "")
                        intent.putExtra("videoPath", "")
                    }

                    startActivityForResult(
                        intent,
                        1192
                    )
                } else if (url.contains("inapp://getUserPicture")) {
                    // The three picture commands differ only in camera type (1, 2 or 3) and
                    // intentType. Part 1 becomes imagePath and an optional part 2 becomes error.
                    // Results arrive under 1122.
                    val intent =
                        Intent(this@WebViewActivity, CameraActivity::class.java)
                    intent.putExtra("type", 1)

                    if (url.contains(",")) {
                        val imageData = url.split(",")
                        if (imageData.size > 2) {
                            intent.putExtra("imagePath", imageData[1])
                            intent.putExtra("error", imageData[2])
                        } else {
                            intent.putExtra("imagePath", imageData[1])
                        }
                    } else {
                        intent.putExtra("imagePath", "")
                    }

                    startActivityForResult(intent, 1122)
                    // Set after launching. onActivityResult is delivered later on the main thread,
                    // so intentType is already in place when the image is sent back with it.
                    intentType = "getUserPicture"

                } else if (url.contains("inapp://getNICFront")) {
                    val intent =
                        Intent(this@WebViewActivity, CameraActivity::class.java)
                    intent.putExtra("type", 2)

                    if (url.contains(",")) {
                        val imageData = url.split(",")
                        if (imageData.size > 2) {
                            intent.putExtra("imagePath", imageData[1])
                            intent.putExtra("error", imageData[2])
                        } else {
                            intent.putExtra("imagePath", imageData[1])
                        }
                    } else {
                        intent.putExtra("imagePath", "")
                    }

                    startActivityForResult(intent, 1122)
                    intentType = "getNICFront"

                } else if (url.contains("inapp://getBack")) {
                    val intent =
                        Intent(this@WebViewActivity, CameraActivity::class.java)
                    intent.putExtra("type", 3)
                    if (url.contains(",")) {
                        val imageData = url.split(",")
                        if (imageData.size > 2) {
                            intent.putExtra("imagePath", imageData[1])
                            intent.putExtra("error", imageData[2])
                        } else {
                            intent.putExtra("imagePath", imageData[1])
                        }
                    } else {
                        intent.putExtra("imagePath", "")
                    }

                    startActivityForResult(intent, 1122)
                    intentType = "getNICBack"
                } else {
                    // Not a command, so the WebView loads the URL normally.
                    return false
                }
            } catch (e: Exception) {

            }
            // Also reached after a caught exception, so a malformed command is consumed rather
            // than loaded as a page.
            return true
        }





        /**
         * Opens a date picker bounded by year offsets and sends the chosen date back through
         * ApplicationClass.setDate, with the page's format string echoed unchanged.
         */
        private fun selectDatePicker(
            format: String,
            selectedDate: String? = "",
            minDate: Int? = 0,
            maxDate: Int? = 0
        ) {
            val cal: Calendar = Calendar.getInstance()
            val todayCal: Calendar = Calendar.getInstance()

            var year: Int
            var month: Int
            var day: Int

            if (selectedDate != "") {

                // The separator picks the parse pattern: "15-03-1990" uses dd-MM-yyyy and
                // "15/03/1990" uses dd/MM/yyyy. A date with neither separator gets an empty
                // pattern, parse throws, and the caller's catch swallows the exception, so no
                // picker appears.
                val MY_FORMAT = if (selectedDate!!.contains("-")) {
                    "dd-MM-yyyy"
                } else if (selectedDate.contains("/")) {
                    "dd/MM/yyyy"
                } else ""
                val sdf =
                    SimpleDateFormat(MY_FORMAT)
                cal.time = sdf.parse(selectedDate)
                year = cal.get(Calendar.YEAR)
                month = cal.get(Calendar.MONTH)
                day = cal.get(Calendar.DAY_OF_MONTH)


            } else {
                year = cal.get(Calendar.YEAR)
                month = cal.get(Calendar.MONTH)
                day = cal.get(Calendar.DAY_OF_MONTH)
            }

            // The minimum is offset from the selected date, or from today when none is given. The
            // maximum is offset from today. For example, selected 15-03-1990 with min -60 and max
            // -18 allows 15-03-1930 up to today minus 18 years.
            cal.add(Calendar.YEAR, minDate!!);
            todayCal.add(Calendar.YEAR, maxDate!!);
            var minDateToShow = cal.time
            val dateMilli: Long = minDateToShow.time
            val dateMilliMax: Long = todayCal.timeInMillis

            val dpd =
                DatePickerDialog(
                    this@WebViewActivity,
                    DatePickerDialog.OnDateSetListener { _, pickedYear, monthOfYear, dayOfMonth ->
                        val pickedDate = String.format(
                            Locale.getDefault(),
                            "%02d-%02d-%04d",
                            dayOfMonth,
                            monthOfYear + 1,
                            pickedYear
                        )
                        myWebView.loadUrl("javascript:window.ApplicationClass.setDate('$pickedDate','$format')")
                    },
                    year,
                    month,
                    day
                )

            // These limits are in epoch milliseconds. If min ends up after max, the picker's own
            // range rules decide what is shown.
            dpd.datePicker.minDate = dateMilli
            dpd.datePicker.maxDate = dateMilliMax
            dpd.show()
        }

        /**
         * Marks the load as "success" until an error says otherwise. While the splash is up, the
         * page loader is not triggered, so the splash covers the load.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.d("webLifeCycle", "onPageStarted ")
            isError = false
            isPageStartedCalled = true
            pageStatus = "success"
            if (isSplashLoad == true) {
                binding.splashLayout.visibility = View.VISIBLE
            } else {
                myWebView.loadUrl("javascript:window.ApplicationClass.sLoader()")
            }
        }

        /**
         * The first of three identical reveal routines, also run from progress above 80 and from
         * the getToken command. "success" without error shows the page and sets isPageLoaded. Any
         * error shows the error layout. The splash is cleared either way.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d("webLifeCycle", "onPageFinished ")
            if (pageStatus.contains("success")) {

                findViewById<ConstraintLayout>(R.id.clMainWebview).visibility = View.VISIBLE
                binding?.whiteBackground?.visibility = View.GONE
                myWebView.loadUrl("javascript:window.ApplicationClass.hLoader()")
                if (isSplashLoad == true) {
                    binding.splashLayout.visibility = View.GONE
                    isSplashLoad = false
                }
                if (isError == true) {
                    view?.visibility = View.GONE
                    binding.errorLayout.visibility = View.VISIBLE
                    binding.errorLayout.findViewById<Button>(R.id.bBack).visibility = View.GONE
                } else {
                    isPageLoaded = true
                    view?.visibility = View.VISIBLE
                    binding.errorLayout.visibility = View.GONE
                    binding.errorLayout.findViewById<Button>(R.id.bBack).visibility = View.GONE
                }
            } else if (pageStatus.contains("failure")) {

                findViewById<ConstraintLayout>(R.id.clMainWebview).visibility = View.VISIBLE
                binding?.whiteBackground?.visibility = View.GONE
                myWebView.loadUrl("javascript:window.ApplicationClass.hLoader()")
                binding.splashLayout.visibility = View.GONE
                view?.visibility = View.GONE
                binding.errorLayout.visibility = View.VISIBLE
                binding.errorLayout.findViewById<Button>(R.id.bBack).visibility = View.GONE
            }
        }

        /**
         * HTTP error statuses are only logged. They do not change pageStatus or isError, so a 404
         * page still reveals as a success.
         */
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            Log.d("onError", "onReceivedError: $errorResponse ")
        }

        /**
         * Translates network errors into page state. Only main-frame errors count, so a failing
         * image or script does not hide the page.
         */
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            Log.d("webLifeCycle", "onError ")
            Log.d("onError", "onReceivedError: ${error?.description} , ${error?.errorCode}")
            if (request?.isForMainFrame == false) return

            // Unknown, redirect-loop and unsupported-scheme errors leave the state untouched. Host
            // lookup sets "failure", which shows the error layout on reveal. Any other code sets
            // only isError, so a "success" reveal then shows the error layout.
            when (error?.errorCode) {
                WebViewClient.ERROR_UNKNOWN -> {

                }
                WebViewClient.ERROR_REDIRECT_LOOP, WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {

                }
                WebViewClient.ERROR_HOST_LOOKUP -> {
                    pageStatus = "failure"
                    internetLimited = true
                    isError = true
                }
                else -> isError = true
            }
        }

    }

    /**
     * Drives the early reveal from load progress and opens native pickers for the page's file
     * inputs.
     */
    inner class MyWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            Log.e("OnWebviewProgress", "onProgressChanged: $newProgress")
            // Above 80 the page is revealed before onPageFinished. Every later progress step
            // repeats the reveal and re-injects hLoader, so the reveal must stay idempotent.
            if (newProgress > 80) {

                if (pageStatus.contains("success")) {

                    findViewById<ConstraintLayout>(R.id.clMainWebview).visibility = View.VISIBLE
                    binding?.whiteBackground?.visibility = View.GONE
                    myWebView.loadUrl("javascript:window.ApplicationClass.hLoader()")
                    if (isSplashLoad == true) {
                        binding.splashLayout.visibility = View.GONE
                        isSplashLoad = false
                    }
                    if (isError == true) {
                        view?.visibility = View.GONE
                        binding.errorLayout.visibility = View.VISIBLE
                        binding.errorLayout.findViewById<Button>(R.id.bBack).visibility = View.GONE
                    } else {
                        isPageLoaded = true
                        view?.visibility = View.VISIBLE
                        binding.errorLayout.visibility = View.GONE
                        binding.errorLayout.findViewById<Button>(R.id.bBack).visibility = View.GONE
                    }
                } else if (pageStatus.contains("failure")) {

                    findViewById<ConstraintLayout>(R.id.clMainWebview).visibility = View.VISIBLE
                    binding?.whiteBackground?.visibility = View.GONE
                    myWebView.loadUrl("javascript:window.ApplicationClass.hLoader()")
                    binding.splashLayout.visibility = View.GONE
                    view?.visibility = View.GONE
                    binding.errorLayout.visibility = View.VISIBLE
                    binding.errorLayout.findViewById<Button>(R.id.bBack).visibility = View.GONE
                }
            }
        }

        protected fun openFileChooser(uploadMsg: ValueCallback<Uri?>, acceptType: String?) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            startActivityForResult(
                Intent.createChooser(
                    i,
                    "File Chooser"
                ), FILECHOOSER_RESULTCODE_1
            )
        }

        /**
         * Returning true tells the WebView the callback will be answered. Without camera and
         * storage permission, the chooser waits for REQUEST_CAMERA_AND_STORAGE_WEB, and a
         * permanent denial answers null.
         */
        override fun onShowFileChooser(
            mWebView: WebView,
            filePath: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {

            // Double check that we don't have any existing callbacks
            uploadMessage?.onReceiveValue(null)
            uploadMessage = filePath
            // openFileChooser reads element 0 of this array.
            acceptTypes = fileChooserParams.acceptTypes
            if (CommonFunctions.checkCameraAndStoragePermissionWeb(this@WebViewActivity)) {
                openFileChooser()
            } else {
                CommonFunctions.requestCameraAndStoragePermissionWeb(this@WebViewActivity)
            }

            return true
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri?>, acceptType: String?, capture: String?) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            startActivityForResult(
                Intent.createChooser(
                    i,
                    "File Chooser"
                ), FILECHOOSER_RESULTCODE_1
            )
        }

        protected fun openFileChooser(uploadMsg: ValueCallback<Uri?>) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            startActivityForResult(
                Intent.createChooser(
                    i,
                    "File Chooser"
                ), FILECHOOSER_RESULTCODE_1
            )
        }

    }


    /**
     * Clears every key in the preferences file, not just the token.
     */
    private fun clearPref() {
        val editor = sharedPreferences.edit()
        editor.clear()
        editor.apply()
    }


    /**
     * Created in onCreate. The install listener uses it with !!, so it must be set before any
     * update is downloaded.
     */
    private var appUpdateManager: AppUpdateManager? = null
    val RC_IS_UPDATED = 102

    /**
     * When an immediate update finishes downloading, the listener is unregistered first, then
     * completeUpdate installs the update and restarts the app.
     */
    private val listener: InstallStateUpdatedListener? = InstallStateUpdatedListener { installState ->
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            Log.d("$TAG UpdateForced", "An update has been downloaded")
            showSnackBarForCompleteUpdate()
            appUpdateManager!!.completeUpdate()
        }
    }


    /**
     * Builds the same CameraActivity request as the picture commands: type, part 1 as imagePath,
     * optional part 2 as error, request code 1122. The intentType parameter is not stored.
     */
    fun LaunchCameraForRegistrationProcess(url: String, intentType: String, type: Int) {
        val intent =
            Intent(this@WebViewActivity, CameraActivity::class.java)
        intent.putExtra("type", type)

        if (url.contains(",")) {
            val imageData = url.split(",")
            if (imageData.size > 2) {
                intent.putExtra("imagePath", imageData[1])
                intent.putExtra("error", imageData[2])
            } else {
                intent.putExtra("imagePath", imageData[1])
            }
        } else {
            intent.putExtra("imagePath", "")
        }
        startActivityForResult(intent, 1122)
    }


    /**
     * Yes finishes the activity. No only closes the dialog. setCancelable(false) stops Back or an
     * outside tap from dismissing it.
     */
    private fun exitApp() {
        val dialog = Dialog(this, R.style.Dialog_Theme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        val btnYes = dialog.findViewById<TextView>(R.id.btnYes)
        val btnNo = dialog.findViewById<TextView>(R.id.btnNo)
        dialog.show()
        btnYes.setOnClickListener {
            finish()
        }

        btnNo.setOnClickListener {
            dialog.dismiss()
        }
    }

    data class contacts(val key: String, val name: String, val phone: String)

    data class abc(@SerializedName("s1") val s1: Int)

    /**
     * Deletes the temporary photo file, then sends the JPEG to the page as a data URI, tagged with
     * intentType (for example "getNICFront") so the page knows which field it fills.
     */
    fun onGetImageBase64(base64Image: String?) {
        photo?.delete()
        Log.d("SendIntentType", "${intentType}")

        myWebView.loadUrl("javascript:window.ApplicationClass.hLoader()")
        myWebView.loadUrl(
            "javascript:window.ApplicationClass.setAppImage('data:image/jpeg;base64,$base64Image','${intentType}')"
        )

    }

    /**
     * Passes the string through unchanged, without a data: prefix. It is used when CameraActivity
     * returns an existing image in the result's type field.
     */
    private fun onGetImageExisting(base64Image: String?) {
        Log.d("SendIntentType", "${intentType}")

        myWebView.loadUrl("javascript:window.ApplicationClass.hLoader()")
        myWebView.loadUrl(
            "javascript:window.ApplicationClass.setAppImage('${base64Image}','${intentType}')"
        )

    }

    var photo: File? = null
    override fun openCamera() {
        if (CommonFunctions.checkCameraAndStoragePermission(this)) {
            myWebView.loadUrl("javascript:window.ApplicationClass.sLoader()")
            val cameraIntent =
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            photo = File(getExternalFilesDir(null), "tempFile.jpg");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo))
            } else {
                val fromFile = Uri.fromFile(photo)

                val path = fromFile.path

                if (path != null) {
                    val imageUri = FileProvider.getUriForFile(
                        applicationContext,
                        applicationContext.packageName + ".fileprovider",
                        File(path)
                    )
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    cameraIntent.addFlags(FLAG_GRANT_READ_URI_PERMISSION)
                }
            }
            // The capture is launched only if some app can handle it. The loader is hidden right
            // after launching, before any result arrives.
            cameraIntent.resolveActivity(packageManager)?.also {
                startActivityForResult(cameraIntent, 1122)
            }
            myWebView.loadUrl("javascript:window.ApplicationClass.hLoader()")
        } else {
            CommonFunctions.requestCameraAndStoragePermission(this)
        }


    }

    /**
     * Picks a single image with request code 2233. Without storage permission, the request goes
     * through REQUEST_GALLERY, and a grant reopens this method.
     */
    override fun openGallery() {

        if (CommonFunctions.checkStoragePermission(this)) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, 2233)
        } else {
            CommonFunctions.requestStoragePermissionForGallery(this)
        }
    }

    private fun openFileChooser() {

        val type = acceptTypes[0].split("/")
        var captureIntent: Intent? = null
        var isVideo: Boolean;
        if (type[0] == "image" || type[0] == "imagefront" || type[0] == "imageback") {
            isVideo = false
            captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            captureIntent.addFlags(FLAG_GRANT_READ_URI_PERMISSION)
            captureIntent.addFlags(FLAG_GRANT_WRITE_URI_PERMISSION)
            captureIntent.addFlags(FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        } else if (type[0] == "video" || type[0] == "videofront" || type[0] == "videoback") {
            isVideo = true
            captureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        } else {
            isVideo = false
        }

        if (type[0] == "image" || type[0] == "imagefront" || type[0] == "imageback") {
            // The photo path is reserved before launch. mCameraPhotoPath and capturedUri are what
            // onActivityResult uses to find the shot when the camera returns no data.
            if (captureIntent!!.resolveActivity(packageManager) != null) {
                // Create the File where the photo should go
                var photoFile: File? = null
                try {
                    photoFile = createImageFile()
                    captureIntent.putExtra("PhotoPath", mCameraPhotoPath)
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    Log.e("ErrorCreatingFile", "Unable to create Image File", ex)
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.absolutePath

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // Front-facing requests get 1 and back-facing get 0. The extra's key
                        // depends on the SDK level.
                        if (type[0] == "imagefront" || type[0] == "videofront") {
                            captureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
                        } else if (type[0] == "imageback" || type[0] == "videoback") {
                            captureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 0)
                        }
                    } else {
                        if (type[0] == "imagefront" || type[0] == "videofront") {
                            captureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1)
                        } else if (type[0] == "imageback" || type[0] == "videoback") {
                            captureIntent.putExtra("android.intent.extras.CAMERA_FACING", 0)
                        }
                    }


                    capturedUri = FileProvider.getUriForFile(
                        this,
                        this.packageName + ".fileprovider",
                        photoFile
                    )
                    Log.d("capturedUri", "Log1: $capturedUri")
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedUri)
                } else
                    captureIntent = null
            }

            // Hides the progress dialog for image requests once the capture setup is done.
            alert.hide(this)
        }


        // EXTRA_ALLOW_MULTIPLE is set only for non-video types, which is why a video result is
        // expected as a single dataString.
        val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (!isVideo)
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.type = acceptTypes[0];
        var chooserIntent: Intent? = null
        // Becomes an empty array when no capture intent could be prepared, so the chooser then
        // offers only the picker.
        val intentArray = captureIntent?.run {

            arrayOf(captureIntent)
        } ?: arrayOf()
        chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

        // Handled in onActivityResult under REQUEST_SELECT_FILE.
        startActivityForResult(chooserIntent, REQUEST_SELECT_FILE)
    }

    /**
     * Variant chooser that always writes captures to tempFile.jpg and titles the chooser in Urdu.
     * It has no multi-select and no lens hints.
     */
    private fun openFileChooser1() {
        var captureIntent: Intent? = null

        val type =
            "/".toRegex().split(acceptTypes[0], 0).toTypedArray()
        if (type[0] == "image" || type[0] == "imagefront" || type[0] == "imageback") {
            captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        } else if (type[0] == "video" || type[0] == "videofront" || type[0] == "videoback") {
            captureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        }

        if (type[0] == "image" || type[0] == "imagefront" || type[0] == "imageback") {
            photo = File(getExternalFilesDir(null), "tempFile.jpg");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                captureIntent?.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo))
            } else {
                val fromFile = Uri.fromFile(photo)
                val path = fromFile.path

                if (path != null) {
                    val imageUri = FileProvider.getUriForFile(
                        applicationContext,
                        applicationContext.packageName + ".fileprovider",
                        File(path)
                    )
                    captureIntent?.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    captureIntent?.addFlags(FLAG_GRANT_READ_URI_PERMISSION)
                }

            }
        }
        var i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        i.type = acceptTypes[0];
        val intentArray = captureIntent?.run {

            arrayOf(captureIntent)
        } ?: arrayOf()

        var chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "تصویر منتخب کریں")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

        startActivityForResult(chooserIntent, REQUEST_SELECT_FILE)
    }

    /**
     * Decodes the image, re-encodes it as JPEG at quality 50, and returns Base64 with NO_WRAP, so
     * no line breaks end up inside the single-quoted JavaScript string. A null Uri returns null.
     */
    fun getBase64FromUri(selectedFile: Uri?): String? {
        if (selectedFile != null) {
            val stream = contentResolver.openInputStream(selectedFile)
            var bitmap = stream.use { BitmapFactory.decodeStream(it) }
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)

            val byteArrayImage = baos.toByteArray()
            return Base64.encodeToString(byteArrayImage, Base64.NO_WRAP)
        }
        return null;
    }

    lateinit var workManager: WorkManager
    /**
     * Only logs the compression state for work tagged tagCompressVideo.
     */
    private val compressVideoObserver: Observer<List<WorkInfo>> = Observer { workInfos ->
        workInfos?.forEach { workInfo ->
            if (workInfo.tags.contains("tagCompressVideo")) {
                Log.d("WorkerCompress", workInfo.state.name)
            }
        }
    }
    /**
     * Watches every job tagged tagUploadVideo. When one reaches SUCCEEDED, the page reloads the
     * profile so the new video shows. Running and failed states are only logged.
     */
    private val uploadVideoObserver: Observer<List<WorkInfo>> = object : Observer<List<WorkInfo>> {
        override fun onChanged(workInfos: List<WorkInfo>?) {
            if (workInfos != null && workInfos.isNotEmpty()) {
                for (workInfo in workInfos) {
                    for (tag in workInfo.tags) {
                        if (tag == "tagUploadVideo") {
                            when (workInfo.state) {
                                WorkInfo.State.SUCCEEDED -> {
                                    Log.d("WorkerUpload", "SUCCEEDED")
                                    myWebView.loadUrl("javascript:window.Dashboard.reloadProfile()")
                                }
                                WorkInfo.State.RUNNING -> {
                                    Log.d("WorkerUpload", "RUNNING")
                                }
                                WorkInfo.State.FAILED -> {
                                    Log.d("WorkerUpload", "FAILED")
                                }
                                else -> {}
                            }

                        }
                    }
                }

            }
        }
    }


    /**
     * Chains compression and then upload as one unique work chain named "UPLOAD_VIDEO". The upload
     * request gets no input of its own, so it works from the compression step's output, which
     * WorkManager passes down the chain.
     */
    @SuppressLint("RestrictedApi")
    fun compressAndUploadVideo(videoPath: String, videoDest: String, cnic: String) {
        val userToken = sharedPreferences.getString("userToken", "")
        // Compression waits until storage is not low. The user token goes in with the paths and
        // cnic.
        val compressVideo = OneTimeWorkRequest.Builder(VideoCompressWorker::class.java)
            .setInputData(
                workDataOf(
                    "keyVideoPath" to videoPath,
                    "keyVideoDestPath" to videoDest,
                    "keyCNIC" to cnic,
                    "keyUserToken" to userToken
                )
            )
            .setConstraints(
                Constraints.Builder()
                    .setRequiresStorageNotLow(true)
                    .build()
            )
            .keepResultsForAtLeast(30, TimeUnit.SECONDS)
            .addTag("tagCompressVideo")
            .build()

        // Upload runs only with a connected network. Results are kept for at least 60 seconds, so
        // the observer can still see SUCCEEDED when the work finishes while no one is listening.
        val uploadVideo = OneTimeWorkRequest.Builder(UploadVideoWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .keepResultsForAtLeast(60, TimeUnit.SECONDS)
            .addTag("tagUploadVideo")
            .build()

        // REPLACE cancels an unfinished earlier chain with the same name, so only the latest video
        // is uploaded.
        workManager.beginUniqueWork(
            "UPLOAD_VIDEO",
            ExistingWorkPolicy.REPLACE,
            compressVideo
        ).then(uploadVideo).enqueue()

        // Both observers use observeForever, so they are not tied to the activity's lifecycle and
        // keep receiving updates after it stops.
        workManager.getWorkInfosByTagLiveData("tagCompressVideo")
            .observeForever(compressVideoObserver)
        workManager.getWorkInfosByTagLiveData("tagUploadVideo")
            .observeForever(uploadVideoObserver)
    }

    /**
     * Shares text with an optional JPEG. From Android N on, the file goes out as a FileProvider
     * content Uri with a read grant.
     */
    private fun shareIntent(file: File?, message: String) {
        val intent = Intent()
        if (file != null) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            } else {
                val fromFile = Uri.fromFile(file)
                val path = fromFile.path
                if (path != null) {
                    val imageUri = FileProvider.getUriForFile(
                        applicationContext,
                        applicationContext.packageName + ".fileprovider",
                        File(path)
                    )

                    intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                }
            }
        }


        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.type = if (file != null) "image/jpeg" else "text/plain"
        intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, "send"))
    }


    /**
     * Dispatches every started activity by request code: 1122 camera images, 1192 video, 2233
     * gallery, REQUEST_SELECT_FILE and FILECHOOSER_RESULTCODE_1 page choosers, and 3000–9000
     * returns from settings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_IS_UPDATED) {


        } else if (requestCode == 1122) {
            // With no type in the result, the data Uri points at a captured file. Its path becomes
            // photo, and compression runs off the main thread. A non-null type carries an existing
            // image string. Cancelling tells the page to go back.
            if (resultCode == RESULT_OK) {

                if (data?.type == null) {

                    myWebView.loadUrl("javascript:window.ApplicationClass.sLoader()")

                    data?.data?.let { photo = File(URI(it.toString())) }

                    lifecycleScope.launch(Dispatchers.IO) {
                        compressAndSendPhoto()
                    }
                } else
                    onGetImageExisting(data?.type)
            } else {
                myWebView.loadUrl("javascript:window.ApplicationClass.goBack()")
            }
        } else if (requestCode == 1192) {
            if (resultCode == RESULT_OK) {

                // VideoActivity returns the source path, the destination path and the cnic. The
                // page's videoUploaded call runs as soon as the work is queued, before the upload
                // completes.
                videoPath = data?.getStringExtra("key_video_path")
                destVideoPath = data?.getStringExtra("key_video_dest_path")
                cnic = data?.getStringExtra("key_cnic")

                if (videoPath != null && destVideoPath != null && cnic != null) {
                    compressAndUploadVideo(videoPath!!, destVideoPath!!, cnic!!)
                }
                myWebView.loadUrl("javascript:window.VIDEOCLASS.videoUploaded()")
            } else {
                myWebView.loadUrl("javascript:window.ApplicationClass.goBack()")
            }

        } else if (requestCode == 2233) {

            // handleImageResult runs on the IO dispatcher. Any page update it makes must switch
            // back to the main thread to touch the WebView.
            if (resultCode == RESULT_OK) {
                lifecycleScope.launch(Dispatchers.IO) {
                    handleImageResult(data)
                }
            }
        } else if (requestCode == REQUEST_SELECT_FILE) {
            // Exactly one answer must reach uploadMessage. Synchronous picks answer it at the end
            // of this block. Camera shots, multi-image picks and videos leave it pending for a
            // background job. Cancelling answers with an empty array.
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (requestCode != REQUEST_SELECT_FILE || uploadMessage == null) {
                        super.onActivityResult(requestCode, resultCode, data)
                        return
                    }
                    // Ref holders give the coroutines and the final check a shared, mutable slot
                    // for the results and the video flag.
                    val results = Ref.ObjectRef<Array<Uri>?>()
                    // Check that the response is a good one
                    val isVideo = Ref.BooleanRef()
                    // Set when the result is handed back from a background job
                    var isAnsweredLater = false
                    if (resultCode == Activity.RESULT_OK) {
                        // No data means the camera wrote to the reserved file. The "file:" path is
                        // resolved and compressed in the background.
                        if (data == null) {
                            // If there is not data, then we may have taken a photo
                            if (mCameraPhotoPath != null) {
                                val imagePath = PathUtil.getPath(
                                    this@WebViewActivity,
                                    Uri.parse(mCameraPhotoPath)
                                )
                                Log.e("mCameraPhotoPath", "onActivityResult: ${imagePath}")
                                GlobalScope.launch {
                                    imagePath?.let { compressAndSend(this, it, results) }
                                }
                                isAnsweredLater = true
                            }
                        } else {
                            // This is an ACTION_PICK intent. Handle the data.

                            if (capturedUri != null && data.dataString == null && data.clipData == null) {
                                // Some camera apps return an empty Intent instead of null.
                                // capturedUri plus no data string and no clip data is treated the
                                // same as the null case.
                                if (mCameraPhotoPath != null) {
                                    val imagePath = PathUtil.getPath(
                                        this@WebViewActivity,
                                        Uri.parse(mCameraPhotoPath)
                                    )
                                    Log.e("mCameraPhotoPath", "onActivityResult: ${mCameraPhotoPath}")
                                    GlobalScope.launch {
                                        imagePath?.let { compressAndSend(this, it, results) }
                                    }
                                    isAnsweredLater = true
                                }
                            } else {

                                val dataString = data.dataString
                                var url: Uri? = null
                                val clipData = data.clipData
                                // Multiple items arrived. If any item's MIME type starts with
                                // "video", the whole pick is treated as one video (the last such
                                // item). Otherwise every Uri is compressed together.
                                if (clipData != null) {
                                    var pickedUris = ArrayList<Uri>()
                                    var isMultipleImages = true
                                    var singleVideo: Uri? = null

                                    for (i in 0 until clipData.itemCount) {
                                        val item = clipData.getItemAt(i)
                                        pickedUris.add(item.uri)
                                        var type = contentResolver?.getType(item.uri)
                                        if (type != null && type.startsWith("video")) {
                                            singleVideo = item.uri;
                                            isMultipleImages = false;
                                            isVideo.element = true;
                                        }
                                    }
                                    if (isMultipleImages) {
                                        isAnsweredLater = true
                                        GlobalScope.launch {
                                            CompressImagesCoroutine(this@WebViewActivity, pickedUris, results)(this)
                                        }
                                    } else {
                                        singleVideo?.let {
                                            isVideo.element = true;
                                            alert.show(this)
                                            GlobalScope.launch {
                                                CompressVideoCoroutine(this@WebViewActivity, it)(this)
                                            }
                                        }
                                    }
                                } else {
                                    // A single picked Uri. Videos go to compression with the
                                    // dialog shown. Images are returned directly as a one-element
                                    // array.
                                    dataString?.let {
                                        url = Uri.parse(it);
                                        var type = contentResolver?.getType(url!!)
                                        if (type != null && type.startsWith("video")) {
                                            isVideo.element = true;
                                            alert.show(this)
                                            val videoUri = url!!
                                            GlobalScope.launch {
                                                compressVideoForUpload(this@WebViewActivity, videoUri, isVideo)
                                            }
                                        }
                                        if (!isVideo.element) {
                                            results.element = arrayOf(url as Uri)
                                        }

                                    }

                                }

                            }

                        }
                    }
                    // Answered here only for synchronous image picks, or when nothing was picked
                    // and results is still null.
                    if (!isVideo.element && !isAnsweredLater) {
                        uploadMessage!!.onReceiveValue(results.element)
                        uploadMessage = null
                    }


                    return
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    if (requestCode == FILECHOOSER_RESULTCODE_1 && mUploadMessage != null) {
                        var result: Uri? = null
                        try {
                            result =
                                if (resultCode != RESULT_OK) {
                                    null
                                } else {
                                    // retrieve from the private variable if the intent is null
                                    if (data == null) mCapturedImageURI else data.data
                                }
                        } catch (e: Exception) {
                            Toast.makeText(applicationContext, "activity :$e", Toast.LENGTH_LONG)
                                .show()
                        }
                        mUploadMessage!!.onReceiveValue(result)
                        mUploadMessage = null
                    } else {
                        super.onActivityResult(requestCode, resultCode, data)
                    }
                    return
                }
            } else {
                // Cancelled or failed chooser. The page receives an empty array rather than null,
                // which frees its file input for the next tap.
                val emptyResults: Array<Uri> = arrayOf()
                alert.hide(this)
                uploadMessage!!.onReceiveValue(emptyResults)
                uploadMessage = null
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE_1) {
            // Answers the legacy single-Uri callback, falling back to mCapturedImageURI when the
            // result has no data. A cancelled result leaves mUploadMessage unanswered.
            if (resultCode == RESULT_OK) {
                if (null == mUploadMessage) return
                var result: Uri? = null
                try {
                    // retrieve from the private variable if the intent is null
                    result = if (data == null) mCapturedImageURI else data.data
                } catch (e: Exception) {
                    Toast.makeText(applicationContext, "activity :$e", Toast.LENGTH_LONG)
                        .show()
                }
                mUploadMessage!!.onReceiveValue(result)
                mUploadMessage = null
            }
        } else if (requestCode == 8000) {
            // Returning from settings after the microphone prompt reopens the sheet chosen by
            // isJobPostAudio, if permission is now granted.
            if (CommonFunctions.checkAudioAndStoragePermission(this@WebViewActivity)) {
                if(isJobPostAudio){
                    showRecordEmployerAudioSheet()
                }else {
                    showRecordAudioSheet()
                }
            }
        } else if (requestCode == 9000) {
            // Coming back from the storage settings page removes the permission fragment once
            // access is granted.
            if (CommonFunctions.checkStoragePermission(this@WebViewActivity)) {
                supportFragmentManager.popBackStack()
            }
        } else if (requestCode == 6000) {
            // Only re-checks the permission. The camera is not reopened automatically.
            CommonFunctions.checkCameraAndStoragePermission(this)
        } else if (requestCode == 4000) {
            // The stored download parameters are replayed after the user grants storage in
            // settings.
            if (CommonFunctions.checkStoragePermission(this@WebViewActivity)) {
                supportFragmentManager.popBackStack()
                downloadFile(url, userAgent, contentDisposition, mimetype, contentLength)
            }
        } else if (requestCode == 3000) {
            // Storage granted in settings removes the permission fragment and reopens the gallery.
            if (CommonFunctions.checkStoragePermission(this@WebViewActivity)) {
                supportFragmentManager.popBackStack()
                openGallery()
            }
        }

        return
    }


    /**
     * Pairs with the registerReceiver in onResume. Registration and unregistration must stay
     * balanced across the two methods.
     */
    override fun onPause() {
        super.onPause()

        Log.d(TAG, "onPause: ")

        unregisterReceiver(smsReceiver)
    }

    /**
     * For an activity that is already running, a notification id is only stored, to be handed over
     * by enableRefresh. Otherwise the intent's data is rewritten the same way as in onCreate and
     * loaded immediately.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            if (intent.hasExtra("notification_id")) {
                val data = intent.getStringExtra("notification_id");
                Log.d("PushNotificationFor", "$data")
                sharedPreferences.edit().putString("notification_id", data).apply()

            } else {
                deeplinkUrl = if (intent?.data != null) intent.data.toString() else null
                if (deeplinkUrl != null && deeplinkUrl != "") {
                    deepLinkPage = "https://www.jobsite.example/deep-link?uri=" + deeplinkUrl?.replace(
                        "https://www.jobsite.example/",
                        ""
                    )?.replace("?", "#|#")

                    myWebView.loadUrl(deepLinkPage!!)
                }
            }
        }
    }

    /**
     * Registers the OTP receiver for the foreground period. isGoingToAudio is reset on every
     * resume.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: ")
        registerReceiver(smsReceiver, intentFilter)
        isGoingToAudio = false

    }


    private var isGoingToAudio=false;

    /**
     * Sends the messaging registration token to ApplicationClass.setGCM, or the literal 'disabled'
     * when notifications are off for the app. Fetch failures are logged, and the page gets
     * nothing.
     */
    private fun getFCMToken() {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(
                        "FCM Token",
                        "Fetching FCM registration token failed",
                        task.getException()
                    )
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                val token = task.result
                try {
                    if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                        myWebView.loadUrl("javascript:window.ApplicationClass.setGCM('$token')")
                    } else {
                        myWebView.loadUrl("javascript:window.ApplicationClass.setGCM('disabled')")
                    }

                } catch (e: Exception) {

                }

            })
    }

    /**
     * Opens a fixed test greeting in the chat app without a phone number.
     */
    private fun openWhatsApp() {
        val link = "https://api.whatsapp.com/send?phone=&text=" + URLEncoder.encode("Hello test User", "UTF-8")
        val i = Intent(Intent.ACTION_VIEW)
        i.setPackage("com.whatsapp")
        i.data = Uri.parse(link)
        startActivity(i)
    }

    /**
     * Opens a send intent to a fixed number, but only if some app can handle it.
     */
    private fun openSmsSendIntent() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.data = Uri.parse("smsto:" + "+925550000000")
        intent.putExtra("sms_body", android.R.id.message)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Creates a uniquely named file in the public Pictures folder. The name is JPEG_ plus the
     * current time in yyyyMMdd_HHmmss, an underscore, and the random suffix createTempFile adds.
     * It throws IOException when the folder cannot be written.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        return File.createTempFile(
            "JPEG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_",
            ".jpg",
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        )
    }

    /**
     * Starts the immediate update flow only when an update is available and that type is allowed.
     * The result comes back under RC_IS_UPDATED, whose branch in onActivityResult does nothing.
     */
    private fun checkUpdate() {
        val appUpdateInfo = appUpdateManager?.appUpdateInfo
        Log.d("$TAG UpdateForced", "Checking for updates")
        appUpdateInfo?.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                listener?.let { appUpdateManager?.registerListener(it) }
                appUpdateManager?.startUpdateFlowForResult(
                    info,
                    AppUpdateType.IMMEDIATE,
                    this,
                    RC_IS_UPDATED
                )
                Log.d("$TAG UpdateForced", "Update available")
            } else {
                Log.d("$TAG UpdateForced", "No Update available")
            }
        }
    }

    /**
     * Only unregisters the install listener and logs. It runs before completeUpdate, so the
     * listener is not called again during install.
     */
    private fun showSnackBarForCompleteUpdate() {
        listener?.let { appUpdateManager?.unregisterListener(it) }
        Log.e("$TAG UpdateForced", "showSnackBarForCompleteUpdate: ")
    }

    /**
     * Routes each permission result back to the action that asked for it. A denial that can no
     * longer show a rationale is treated as permanent, and a PermissionFragment is added to
     * clContainer, offering a route to settings.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Location grant continues with the fieldID saved by the getLocation command.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation(fieldID)
            }
        } else if (requestCode == CommonFunctions.REQUEST_DOWNLOAD_FILE && grantResults.isNotEmpty()) {


            // After a grant the download is queued and the stored parameters are cleared. On
            // denial, a toast appears if a rationale can still be shown, otherwise the settings
            // fragment for "downloadFile".
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile(url, userAgent, contentDisposition, mimetype, contentLength)
                setValuesForDownloadFile(null, null, null, null, null)

            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, permissions[0]!!))
                {
                    Toast.makeText(this, "Permission is not granted", Toast.LENGTH_SHORT).show()
                }
                else
                {
                    supportFragmentManager.popBackStack()
                    supportFragmentManager.beginTransaction()
                        .addToBackStack(null)
                        .add(
                            R.id.clContainer,
                            PermissionFragment.newInstance(
                                "To download a file, please allow the Jobsite app to use your storage.", "Go to Settings", "downloadFile", true, "Download a File"
                            )
                        ).commit()
                }

            }
        }

        else if (requestCode == CommonFunctions.REQUEST_AUDIO_AND_STORAGE) {
            // Microphone result. A grant opens the sheet chosen by isJobPostAudio. A permanent
            // RECORD_AUDIO denial shows the "audioAndStorage" fragment.
            if(grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(isJobPostAudio){
                        showRecordEmployerAudioSheet()
                    }else {
                        showRecordAudioSheet()
                    }
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.RECORD_AUDIO
                        )
                    ) {
                        supportFragmentManager.popBackStack()
                        supportFragmentManager.beginTransaction()
                            .addToBackStack(null)
                            .add(
                                R.id.clContainer,
                                PermissionFragment.newInstance(
                                    "To record a message, please allow the Jobsite app to use your microphone.",
                                    "Go to Settings",
                                    "audioAndStorage",
                                    true, "Record a voice note"
                                )
                            ).commit()
                    }
                }
            }

        }
        else if (requestCode == CommonFunctions.REQUEST_CAMERA_AND_STORAGE) {
            if(grantResults.isNotEmpty()) {
                // All permissions must be granted. count walks permissions in step with
                // grantResults, so each denied entry is checked against its own name for a
                // permanent denial.
                var isAllGranted = true
                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    supportFragmentManager.popBackStack()
                    openCamera()
                } else {
                    var count = 0
                    for (result in grantResults) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                permissions[count++]!!
                            ) && result == PackageManager.PERMISSION_DENIED
                        ) {
                            // A permanent denial also releases any pending page chooser with null,
                            // so the page's file input is not left waiting.
                            uploadMessage?.onReceiveValue(null)
                            uploadMessage = null
                            supportFragmentManager.popBackStack()
                            supportFragmentManager.beginTransaction()
                                .addToBackStack(null)
                                .add(
                                    R.id.clContainer,
                                    PermissionFragment.newInstance(
                                        "To capture a picture, please allow the Jobsite app to use your camera",
                                        "Go to Settings",
                                        "cameraAndStorage",
                                        true,"Capture pic from camera"
                                    )
                                )
                                .commit()
                        }
                    }
                }
            }



        }
        else if (requestCode == CommonFunctions.REQUEST_GALLERY && grantResults.isNotEmpty()) {
            // Gallery grant removes the fragment and reopens the picker. A permanent denial shows
            // the "gallery" settings fragment.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                supportFragmentManager.popBackStack()
                openGallery()
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        permissions[0]!!)
                ) {
                    supportFragmentManager.popBackStack()
                    supportFragmentManager.beginTransaction()
                        .addToBackStack(null)
                        .add(R.id.clContainer, PermissionFragment.newInstance("To download a file, please allow the Jobsite app to use your storage.", "Go to Settings", "gallery", true, "Capture pic from Gallery"))
                        .commit()
                }
            }

        }
        else if (requestCode == CommonFunctions.REQUEST_CAMERA_AND_STORAGE_WEB) {
            // Same handling as camera-and-storage, except that a full grant reopens the page's
            // file chooser instead of the camera.
            if(grantResults.isNotEmpty()) {
                var isAllGranted = true
                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    supportFragmentManager.popBackStack()
                    openFileChooser()
                } else {
                    var count = 0
                    for (result in grantResults) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                permissions[count++]!!
                            ) && result == PackageManager.PERMISSION_DENIED
                        ) {
                            uploadMessage?.onReceiveValue(null)
                            uploadMessage = null
                            supportFragmentManager.popBackStack()
                            supportFragmentManager.beginTransaction()
                                .addToBackStack(null)
                                .add(
                                    R.id.clContainer,
                                    PermissionFragment.newInstance(
                                        "To capture a picture, please allow the Jobsite app to use your camera",
                                        "Go to Settings",
                                        "cameraAndStorage",
                                        true,"Capture pic from camera"
                                    )
                                )
                                .commit()
                        }
                    }
                }
            }


        }


        return
    }

    /**
     * Fragments such as permission screens close first. Then, once a page is loaded, Back is
     * handed to the page's own goBack. Only before any load does Back leave the activity.
     */
    override fun onBackPressed() {

        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            if (isPageLoaded) {
                myWebView.loadUrl("javascript:window.ApplicationClass.goBack()")
            }else{
                super.onBackPressed()
            }

        }
    }


    /**
     * Called from PermissionFragment. After a permanent denial, each type opens app settings with
     * its own request code so onActivityResult can retry the matching action. Otherwise it asks
     * for the permission again. "gallery" and "downloadFile" do something only after a permanent
     * denial.
     */
    override fun onRetryButtonClicked(type: String, isNeverAskAgain: Boolean) {
        when (type) {
            "contact" -> {
            }
            "camera" -> {
                if (isNeverAskAgain) {
                    openSettingsForCamera()

                } else {
                    CommonFunctions.requestCameraPermission(this)
                }


            }

            "cameraAndStorage" -> {
                if (isNeverAskAgain) {
                    openSettingsForCameraAndStorage()

                } else {
                    CommonFunctions.requestCameraAndStoragePermission(this)
                }


            }

            "storage" -> {
                if (isNeverAskAgain) {
                    openSettings()
                } else {
                    CommonFunctions.requestStoragePermissionForDownloadFile(this)
                }
            }

            "gallery" -> {
                if (isNeverAskAgain) {
                    openSettingsForGallery()
                }
            }

            "downloadFile" -> {
                if (isNeverAskAgain) {
                    openSettingsForDownloadAFile()
                }
            }

            "audioAndStorage" -> {
                if (isNeverAskAgain) {
                    openSettingsForAudioAndStorage()
                } else {
                    CommonFunctions.requestAudioAndStoragePermission(this)
                }
            }
        }
    }

    /**
     * The settings openers differ only in request code: 9000 storage, 4000 download, 3000 gallery,
     * 8000 audio, 7000 camera, 6000 camera and storage, 5000 contact.
     */
    private fun openSettings() {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", getPackageName(), null)
        intent.data = uri
        startActivityForResult(intent, 9000)
    }

    private fun openSettingsForDownloadAFile() {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", getPackageName(), null)
        intent.data = uri
        startActivityForResult(intent, 4000)
    }

    private fun openSettingsForGallery() {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", getPackageName(), null)
        intent.data = uri
        startActivityForResult(intent, 3000)
    }

    private fun openSettingsForAudioAndStorage() {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", getPackageName(), null)
        intent.data = uri
        startActivityForResult(intent, 8000)
    }

    private fun openSettingsForCamera() {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", getPackageName(), null)
        intent.data = uri
        startActivityForResult(intent, 7000)
    }

    private fun openSettingsForCameraAndStorage() {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", getPackageName(), null)
        intent.data = uri
        startActivityForResult(intent, 6000)
    }

    private fun openSettingsForContact() {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", getPackageName(), null)
        intent.data = uri
        startActivityForResult(intent, 5000)
    }


    override fun onScrollChanged() {
    }

    /**
     * Reads part 1 of the stored getAppAudio URL and passes it to RecordAudioFragment.
     */
    fun showRecordAudioSheet() {
        val getData = appAudioUrl.split(",")
        val frag =  RecordAudioFragment.newInstance(getData[1])
        frag.show(supportFragmentManager, "RecordAudioFragment")
    }

    fun showRecordEmployerAudioSheet() {
        val frag = RecordEmployerAudioFragment()
        frag.show(supportFragmentManager, "RecordEmployerAudioFrag")
    }



    /**
     * Two-argument callback. It wraps the recorded file as an mp3 data URI and sends it to
     * NewsFeedClass, along with the typed message.
     */
    override fun onItemClick(item: String?, message: String) {
        if (item != null) {
            val data="data:audio/mp3;base64,"+ CommonFunctions.encodeAudio(item)
            setAudioBase64(data,message)
        };
    }
    private fun setAudioBase64(base64Audio:String,message:String){
        // Escape the text so it stays inside the JavaScript string literal
        val safeMessage = message.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r")
        // The audio data URI is inserted without escaping, so the encoded audio must contain no
        // single quotes or line breaks to stay valid JavaScript.
        myWebView.loadUrl("javascript:window.NewsFeedClass.setAppAudio('$base64Audio')")
        myWebView.loadUrl("javascript:window.NewsFeedClass.setAppText('$safeMessage')")

    }

    /**
     * One-argument callback. It sends the recording to the page's PostJob form as an mp3 data URI.
     */
    override fun onItemClick(item: String) {
        Log.e(TAG, "onItemClick: Audio Received$item" )
        var url= "javascript:window.PostJob.setPostJobAudio('data:audio/mp3;base64,${CommonFunctions.encodeAudio(item)}')"
        myWebView.loadUrl(url)
    }

    companion object {
        private const val FILECHOOSER_RESULTCODE = 1
        private const val PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 100
        private val REQUEST_PERMISSIONS_REQUEST_CODE = 34
        /**
         * Start page for signed-out users. Signed-in users get the same URL with "worker"
         * appended.
         */
        private var baseUrl = "https://www.jobsite.example/widget/preview/"
    }
}
