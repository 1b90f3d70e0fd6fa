/*
 * Serves as the sign-in entry screen. It counts launcher openings, then shows either
 * SplashFragment or ConnectLoginFragment, depending on an intent flag, and wires both fragments to
 * one button callback. Social buttons start VK, Facebook or Odnoklassniki SDK logins, and their
 * results return through onActivityResult. That method offers each result to each SDK in turn, and
 * a successful token is passed to the shown fragment's enter. The shared lateinit fragment is set
 * in onCreate, which must therefore run before any SDK callback fires.
 */
package ru.evdedor.dating.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.beeline.oneplusone.client.R
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKCallback
import com.vk.sdk.VKSdk
import com.vk.sdk.api.VKError

import org.json.JSONObject

import ru.evdedor.dating.ui.activities.base.BaseErrorActivity
import ru.evdedor.dating.ui.fragments.ConnectLoginFragment
import ru.evdedor.dating.ui.fragments.SocialButtonsFragment
import ru.evdedor.dating.ui.fragments.SplashFragment
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment
import ru.evdedor.dating.utils.FBCallbackAdapter
import ru.evdedor.dating.utils.Push
import ru.evdedor.dating.utils.Social
import ru.ok.android.sdk.Odnoklassniki
import ru.ok.android.sdk.OkListener
import ru.ok.android.sdk.util.OkAuthType

class SplashActivity : BaseErrorActivity() {

    private val TAG = SplashActivity::class.java.name

    /**
     * Read lazily from the launching intent. It is true only when the activity was started via
     * startConnect, and the default false selects the normal splash.
     */
    private val isStartConnect: Boolean by lazy {
        intent.getBooleanExtra(START_CONNECT_PARAM, false)
    }

    /**
     * Shared by both candidate fragments. Button clicks only start a login, and the SDKs report
     * back later through onActivityResult.
     */
    private val authorizeFragmentCallback = object : SocialButtonsFragment.AuthorizeFragmentCallback() {

        override fun onSignInSocialClick(social: Social) {
            when (social) {
                // The spread operator passes the permission array as vararg arguments.
                Social.VK -> VKSdk.login(this@SplashActivity, *VK_PERMISSIONS)
                // The first access to mFBLoginManager registers the Facebook result callback on
                // the singleton LoginManager.
                Social.FB -> mFBLoginManager.logInWithReadPermissions(this@SplashActivity, FB_PERMISSIONS)
                // The authorization result returns through onActivityResult and is handled by
                // mOkListener.
                Social.OK -> Odnoklassniki.instance.requestAuthorization(this@SplashActivity,
                    getString(R.string.ok_app_redirect_url), OkAuthType.ANY, "VALUABLE_ACCESS")
                else -> { }
            }
        }

        override fun onSignInMsisdnClick() {
            AuthorizeWithMsisdnActivity.start(this@SplashActivity)
        }

        override fun onManualRegistrationClick() {
            RegistrationActivity.start(this@SplashActivity)
        }

        override fun startConnectSplash() {
            ConnectSplashActivity.start(this@SplashActivity)
        }
    }

    /**
     * Lint expects a direct super.onCreate call, but this method delegates to the base class's
     * two-argument onCreate instead.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Only a fresh launcher start, with no saved state and ACTION_MAIN, counts as an
        // application opening. Recreations and internal restarts of this screen are therefore not
        // counted.
        if (savedInstanceState == null && Intent.ACTION_MAIN == intent.action) {
            ratePrefs.openApplication()

            // The event is logged only when the counter reads exactly 2. For example, an opening
            // that reads 3 or more logs nothing.
            if (ratePrefs.numberOfApplicationsOpenings() == 2)
                analyticsManager.logSecondOpen()
        }

        onCreate(savedInstanceState, R.layout.activity_splash)

        // The safe cast yields null when the extra is absent or of another type, and
        // SplashFragment then receives null.
        val push = intent.getSerializableExtra("extra_push") as? Push

        // Both fragments are created and wired, but only the one chosen below is shown.
        val fragmentDefault = SplashFragment.create(push)
        fragmentDefault.authorizeFragmentCallback = authorizeFragmentCallback
        val fragmentConnect = ConnectLoginFragment.create()
        fragmentConnect.authorizeFragmentCallback = authorizeFragmentCallback

        // This must be assigned before any SDK callback runs, because those callbacks call
        // fragment.enter.
        fragment = if (isStartConnect) fragmentConnect else fragmentDefault

        // The cast throws ClassCastException if the chosen SocialButtonsFragment is not a
        // BaseFragment.
        replaceRootFragment(fragment as BaseFragment)
    }

    lateinit var fragment: SocialButtonsFragment

    //<-----------Facebook---------->//
    internal val mFBCallbackManager = CallbackManager.Factory.create()
    /**
     * Built on first use, which is the Facebook button click, so the callback is registered once
     * per activity instance.
     */
    private val mFBLoginManager: LoginManager by lazy {
        val loginManager = LoginManager.getInstance()
        loginManager.registerCallback(mFBCallbackManager, object : FBCallbackAdapter<LoginResult>() {
            override fun onSuccess(result: LoginResult) {
                val token = result.accessToken.token
                fragment.enter(Social.FB, token)
            }

            // Cancelling the login shows an informational alert that names the network.
            override fun onCancel() {
                createDialog(CreateAlertDialogFragment.newInstanceOk(
                    null, getString(R.string.alert_social_authorization, "Facebook"), null))
            }
        })
        loginManager
    }
    //<-----------/Facebook---------->//

    //<-----------VK---------->//
    private val mVKCallback = object : VKCallback<VKAccessToken> {
        override fun onResult(res: VKAccessToken) =
            fragment.enter(Social.VK, res.accessToken)

        // Only the error code checked here produces a dialog, and every other VK error passes
        // silently.
        override fun onError(error: VKError) {
            // VKError.VK_CANCELED
            if (error.errorCode == -102) {
                createDialog(CreateAlertDialogFragment.newInstanceOk(
                    null, getString(R.string.alert_social_authorization, "ВКонтакте"), null))
            }
        }
    }
    //<-----------/VK---------->//

    //<-----------OK---------->//
    private val mOkListener = object : OkListener {
        override fun onSuccess(json: JSONObject) {
            // getString throws JSONException when a key is absent, in which case nothing is stored
            // and enter is not called.
            val accessToken = json.getString("access_token")
            val sessionSecretKey = json.getString("session_secret_key")

            // Both values are persisted before the fragment is asked to sign in with them.
            authPrefs.setOkAccessToken(accessToken)
            authPrefs.setOkSessionSecretKey(sessionSecretKey)

            if (accessToken != null && sessionSecretKey != null)
                fragment.enter(Social.OK, accessToken, sessionSecretKey)
        }

        override fun onError(error: String?) {
            // Clears the stored access token, then shows the alert.
            authPrefs.setOkAccessToken(null)
            createDialog(CreateAlertDialogFragment.newInstanceOk(
                null, getString(R.string.alert_social_authorization, "Одноклассники"), null))
        }
    }
    //<-----------/OK---------->//

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The instance is read only when hasInstance reports one, so the OK check counts as false
        // if no instance exists yet.
        val ok = if (Odnoklassniki.hasInstance()) Odnoklassniki.instance else null

        // The checks short-circuit in order: Facebook, then VK, then OK. For example, if Facebook
        // claims the result, VK and OK are never consulted, and super runs only when none of the
        // three claims it.
        if (!(mFBCallbackManager.onActivityResult(requestCode, resultCode, data)
                || VKSdk.onActivityResult(requestCode, resultCode, data, mVKCallback)
                || ok?.onAuthActivityResult(requestCode, resultCode, data, mOkListener) ?: false)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        /**
         * The intent extra key for the connect flag read by isStartConnect.
         */
        private var START_CONNECT_PARAM = "START_CONNECT_PARAM"

        /**
         * Read permissions requested from Facebook on login.
         */
        private val FB_PERMISSIONS = arrayListOf("public_profile", "user_about_me",
            "user_birthday", "user_photos", "user_friends")

        /**
         * Scopes requested from VK on login.
         */
        private val VK_PERMISSIONS = arrayOf("photos", "friends", "groups")

        @JvmStatic
        fun start(context: Activity?) {
            if (context == null) return
            val intent = Intent(context, SplashActivity::class.java)
            // Clearing the task makes this splash the only activity left after launch.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        /**
         * The same launch as start, but with the flag set, so onCreate shows ConnectLoginFragment
         * instead of SplashFragment.
         */
        fun startConnect(context: Activity) {
            val intent = Intent(context, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(START_CONNECT_PARAM, true)
            context.startActivity(intent)
        }
    }
}
