/*
 * Stateless helpers shared across the app, for temp files, screen metrics, the soft keyboard,
 * screen navigation, age, support email, device and version strings, store links and a sign-out
 * wipe. Each method takes the context, activity or fragment it needs as an argument, and the
 * object keeps no state between calls. clearData is the longest path: it stops background work,
 * signs out of the social SDKs, clears the app component's preference stores, badges and
 * notifications, and ends with clearCookies.
 */
package ru.evdedor.dating.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.EditText

import com.beeline.oneplusone.client.R
import com.facebook.login.LoginManager
import com.vk.sdk.VKSdk

import java.io.File

import org.joda.time.LocalDate
import org.joda.time.Years

import ru.evdedor.dating.MtsZnakomstvaApp
import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.service.LocationService
import ru.evdedor.dating.ui.activities.ChatActivity
import ru.evdedor.dating.ui.fragments.HeartHiddenModeFragment
import ru.evdedor.dating.ui.fragments.HeartSearchFragment
import ru.evdedor.dating.ui.fragments.base.BaseStackFragment
import ru.ok.android.sdk.Odnoklassniki

object Utils {
    /**
     * Flavour name constants; YandexMetricaAdapter compares against these to decide whether
     * analytics runs.
     */
    @JvmStatic
    val MTS_APP_NAME = "mts"
    @JvmStatic
    val TELE2_APP_NAME = "tele2"
    @JvmStatic
    val BEELINE_APP_NAME = "beeline"

    /**
     * Only MEDIA_MOUNTED counts as writable, so a read-only or absent volume gives false.
     */
    private fun isExternalStorageWritable(): Boolean {
        return when (Environment.getExternalStorageState()) {
            Environment.MEDIA_MOUNTED -> true
            else -> false
        }
    }

    /**
     * Returns null when storage is not mounted or creation throws; a null context or cache dir
     * means createTempFile falls back to the system temp directory.
     */
    @JvmStatic
    fun getTempFile(context: Context?, prefix: String, suffix: String) =
            try {
                if (isExternalStorageWritable()) {
                    File.createTempFile(prefix, suffix, context?.externalCacheDir)
                } else {
                    null
                }
            } catch (e: Throwable) {
                null
            }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        // getIdentifier returns 0 when the platform dimen is absent, which is why the result is
        // checked for > 0 before reading the size.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            return 0
        }
    }

    @JvmStatic
    fun hideKeyboard(context: Context?, windowToken: IBinder) {
        // The safe cast and null context make this a no-op instead of a crash when no
        // InputMethodManager is available.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(context: Context?, editText: EditText) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(editText, 0)
    }

    @JvmStatic
    fun proceedToHeartSearchFragment(fragment: BaseStackFragment?) {
        // Replacing the root makes the new screen the base of the stack; a null fragment or
        // detached activity does nothing.
        fragment?.baseStackActivity?.replaceRootFragment(HeartSearchFragment.create())
    }

    @JvmStatic
    fun proceedToHeartHiddenModeFragment(fragment: BaseStackFragment?) {
        fragment?.baseStackActivity?.replaceRootFragment(HeartHiddenModeFragment.create())
    }

    @JvmStatic
    fun proceedToChatActivity(context: Activity, chatUser: ChatUser) {
        ChatActivity.start(context, chatUser)
    }

    @JvmStatic
    fun calcAge(birthDate: LocalDate?): Years? {
        // Today is taken in the default time zone, so the age rolls over at local midnight.
        val now = LocalDate()
        return birthDate?.let {
            // Counts whole years only, so one day before the birthday the result is still one
            // less; a null birth date yields null.
            Years.yearsBetween(birthDate, now)
        }
    }

    @JvmStatic
    fun sendEmail(activity: Activity?, subject: String?, body: String? = null) {
        activity?.let {
            val email = "support@dating.example"
            // The subject is URI-encoded so spaces and ampersands cannot break the query; a null
            // subject becomes empty.
            val uri = Uri.parse(
                    "mailto:$email?subject=${Uri.encode(subject.orEmpty())}")
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
            val emailIntent = Intent(Intent.ACTION_SENDTO, uri)
            // The body extra is only attached when given, so a null body leaves the draft empty.
            if (body != null) {
                emailIntent.putExtra(Intent.EXTRA_TEXT, body)
            }
            it.startActivity(Intent.createChooser(emailIntent,
                    it.getString(R.string.write_to_us)))
        }
    }

    @JvmStatic
    val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL

            // Case-insensitive check avoids repeating the maker: manufacturer "acme" with model
            // "Acme X1" gives "Acme X1", while model "x1" gives "Acme x1".
            if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                return capitalize(model)
            } else {
                return capitalize(manufacturer) + " " + model
            }
        }

    /**
     * Only the first character is upper-cased; null or empty input gives an empty string.
     */
    private fun capitalize(s: String?): String {
        if (s == null || s.isEmpty()) {
            return ""
        } else {
            val first = s[0]
            if (Character.isUpperCase(first)) {
                return s
            } else {
                return Character.toUpperCase(first) + s.substring(1)
            }
        }
    }

    @JvmStatic
    fun gotoMarket(context: Activity?) {
        context?.run {
            val appPackageName = packageName
            val intentMarket = Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName"))
            val intentGooglePlay = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
            val packMan = packageManager
            // The market scheme is tried first, then the web store page; if neither resolves,
            // nothing starts, so no ActivityNotFoundException is thrown.
            if (intentMarket.resolveActivity(packMan) != null) {
                startActivity(intentMarket)
            } else if (intentGooglePlay.resolveActivity(packMan) != null) {
                startActivity(intentGooglePlay)
            }
        }
    }

    @JvmStatic
    val version: String
        get() {
            val version = "4.1.2"
            // Built from a hard-coded version filtered through the regex, between an "Android/"
            // prefix and a fixed "/31" suffix.
            return "Android/" + version.replace("[^[\\d],^[\\.]]".toRegex(), "") + "/31"
        }

    @JvmStatic
    fun clearData(context: Context?) {
        // With a null context nothing at all is cleared.
        context?.let {
            // Background location and the chat connection are stopped before credentials are
            // wiped, so neither keeps running with stale sessions.
            LocationService.stop(it)
            MtsZnakomstvaApp.appComponent.chatClient.disconnect()
            // The Odnoklassniki instance is only touched when one was created.
            if (Odnoklassniki.hasInstance()) {
                Odnoklassniki.instance.clearTokens()
            }
            VKSdk.logout()
            LoginManager.getInstance().logOut()

            // Preference stores are cleared through the app component.
            MtsZnakomstvaApp.appComponent.loginPrefs.clear()
            MtsZnakomstvaApp.appComponent.authPrefs.clear()
            MtsZnakomstvaApp.appComponent.settingsAppPrefs.clear()
            MtsZnakomstvaApp.appComponent.settingsSearchPrefs.clear()
            MtsZnakomstvaApp.appComponent.ratePrefs.clear(true)

            InAppBadgeHelper.clearAll()
            MtsZnakomstvaApp.appComponent.subscriptionPrefs.clear()
            NotificationManagerHelper.clearAllNotifications(it)

            // Cookies go last so WebView sessions are dropped too.
            clearCookies(it)
        }
    }

    fun clearCookies(context: Context?) {
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later removal is asynchronous; flush persists the empty store.
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        } else {
            // Older APIs need CookieSyncManager wrapped around removal so the change is written
            // out by sync.
            val cookieSyncMngr = CookieSyncManager.createInstance(context)
            cookieSyncMngr.startSync()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }
}
