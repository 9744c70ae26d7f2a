/*
 * Runs the app's launch path under Robolectric and prints a report instead of asserting anything.
 * It sets up the Firebase init provider first and resolves the manifest's launcher activity, but
 * only to print its name. It then builds, creates and resumes WebViewActivity with the launcher
 * intent and lets the main looper run. The PageShadow on the WebView gives the URLs it was asked
 * to load, and show walks the window's views from the decor view down.
 */
package pk.brarira

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import pk.brarira.apicall.RetrofitManager
import pk.brarira.webview.ui.WebViewActivity
import java.time.Duration

/**
 * Starts the app in its host, Robolectric, as the launcher does, and prints what the screen shows:
 * mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadow::class])
class Launch {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java) // as Android does at the start
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The !! fails the test if no activity in the package matches the launcher intent.
        val target = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, launcher).setup().get()
        // Advances the main looper's clock by two seconds, so that delayed posts from startup have
        // run before anything is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        println("Application: ${app.javaClass.name}; launcher activity: $target")
        // Prints the system property if it is set, and otherwise the words "the site".
        println("The site's services: ${System.getProperty(RetrofitManager.BASE_URL_PROPERTY, "the site")}")
        println("The WebView was asked to load:")
        Shadow.extract<PageShadow>(activity.myWebView).loaded.forEach { println("  $it") }
        println("The screen shows:")
        show(activity.window.decorView, "  ")
    }

    /**
     * Prints a view, then its children in order, indented two more spaces per level. A view that
     * isn't VISIBLE is skipped together with its whole subtree. Views without a positive id print
     * no id name, and only TextViews, Buttons among them, add their text in quotes.
     */
    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), "$indent  ") }
    }
}
