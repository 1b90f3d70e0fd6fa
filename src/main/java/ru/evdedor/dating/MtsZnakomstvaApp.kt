/*
 * Sets up process-wide state when the application starts. It builds the dependency graph and
 * stores it in a static holder, then initializes persistence, social login SDKs, fonts, analytics
 * and emoji support in one pass. Other code reads the graph through the companion accessor or
 * appCom(), so the component must be built in onCreate before any of those calls. Several of the
 * later init steps read appComponent for configuration, auth prefs and the tune object.
 */
package ru.evdedor.dating

import android.app.Application
import android.content.Intent
import android.support.v7.app.AppCompatDelegate
import android.util.Log

import butterknife.ButterKnife

import com.activeandroid.ActiveAndroid
import com.beeline.oneplusone.client.R
import com.facebook.FacebookSdk
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.ios.IosEmojiProvider
import com.vk.sdk.VKSdk

import org.json.JSONObject

import ru.evdedor.dating.di.AndroidModule
import ru.evdedor.dating.di.ApiModule
import ru.evdedor.dating.di.ApplicationComponent
import ru.evdedor.dating.di.DaggerApplicationComponent
import ru.evdedor.dating.di.modules.ActiveAndroidModule
import ru.evdedor.dating.di.modules.AnalyticsModule
import ru.evdedor.dating.di.modules.TuneModule
import ru.evdedor.dating.di.modules.XmppModule
import ru.evdedor.dating.service.ShutdownService
import ru.evdedor.dating.utils.FabricModule
import ru.evdedor.dating.utils.YandexMetricaAdapter
import ru.ok.android.sdk.Odnoklassniki
import ru.ok.android.sdk.OkListener

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class MtsZnakomstvaApp : Application() {
    companion object {
        /**
         * Assigned in onCreate; because it is lateinit, reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appComponent: ApplicationComponent
        /**
         * JvmStatic exposes the getter as a static method, so Java callers can reach the component
         * without going through Companion.
         */
        @JvmStatic
        val applicationComponent: ApplicationComponent
            get() = appComponent
    }

    fun appCom(): ApplicationComponent {
        return appComponent
    }


    override fun onCreate() {
        super.onCreate()


        // A failure to start the shutdown service is logged and swallowed, so the rest of startup
        // still runs.
        try {
            startService(Intent(this, ShutdownService::class.java))
        } catch (e: Exception) {
            Log.e("ZnakomstvaApp", e.message, e)
        }

        // Built before any initializer below, since the ActiveAndroid configuration, the OK token
        // callbacks and tune all come from this component.
        appComponent = DaggerApplicationComponent.builder()
                .androidModule(AndroidModule(this))
                .apiModule(ApiModule("https://rest-backend.example/v2", BuildConfig.REST_ADAPTER_LOG_LEVEL))
                .xmppModule(XmppModule("xmpp-host.example", BuildConfig.XMPP_SERVER_PORT, false))
                .activeAndroidModule(ActiveAndroidModule("mtsznakomstva.db", 11))
                .analyticsModule(AnalyticsModule(false, 4))
                .tuneModule(TuneModule(false, false))
                .build()

        ButterKnife.setDebug(false)
        ActiveAndroid.initialize(appComponent.getConfiguration(), false)
        VKSdk.initialize(this)
        FacebookSdk.sdkInitialize(this)
        // Checks the stored OK tokens through a listener: on success the returned access_token is
        // saved to auth prefs, and on error the saved token is cleared to null.
        Odnoklassniki.createInstance(this, getString(R.string.ok_app_id), getString(R.string.ok_app_key)).checkValidTokens(object : OkListener {
            override fun onSuccess(json: JSONObject) {
                appComponent.authPrefs.setOkAccessToken(json?.getString("access_token"))
            }

            override fun onError(error: String?) {
                appComponent.authPrefs.setOkAccessToken(null)
            }
        })
        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.default_font_asset_path))
                .setFontAttrId(R.attr.fontPath)
                .build())

        appComponent.tune.init()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        YandexMetricaAdapter.init(this)
        EmojiManager.install(IosEmojiProvider())

        FabricModule.init(this)
    }

    /**
     * Releases the ActiveAndroid state set up in onCreate before handing off to the framework.
     */
    override fun onTerminate() {
        ActiveAndroid.dispose()
        super.onTerminate()
    }
}
