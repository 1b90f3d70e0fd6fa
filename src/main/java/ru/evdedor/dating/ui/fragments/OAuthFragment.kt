/*
 * Runs an OAuth authorization-code login inside a WebView and stores the token returned on the
 * backend's redirect page. onViewCreated clears cookies, configures the WebView and loads
 * INIT_URL_HTTPS, and the WebViewClient checks each finished page for the redirect URI carrying
 * code= or for access_denied. On a code redirect it sets awaitingRedirectHtml and injects script
 * that hands the page HTML to MyJavaScriptInterface, which saves token and msisdn to authPrefs and
 * starts SplashActivity. Network failures offer retry or return to the splash screen, and parse
 * failures show a dialog that finishes the activity.
 */
package ru.evdedor.dating.ui.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import org.json.JSONObject

import ru.evdedor.dating.ui.activities.SplashActivity
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment
import ru.evdedor.dating.utils.Utils

import java.util.concurrent.atomic.AtomicBoolean

class OAuthFragment : BaseToolbarFragment() {
    var webView: WebView? = null
        private set
    /**
     * The fixed state=1 parameter is what onPageFinished checks to recognise the end of this flow;
     * the same URL restarts the flow on retry.
     */
    val INIT_URL_HTTPS = "https://login.mts.ru/amserver/oauth2/auth?" + "client_id=" + "YOUR_OAUTH_CLIENT_ID" + "&scope=mobile:phone&redirect_uri=" + "https://api-dating.example/api/" + "v2/oauth2/redirect&response_type=code&display=touch&state=1"
    private val TAG = OAuthFragment::class.java.name
    private val REDIRECT_URI = "https://api-dating.example/api/" + "v2/oauth2/redirect"
    /**
     * Set only in onPageFinished just before the HTML is requested, and cleared by the first
     * processHTML call that sees it, linking the UI callback to the JavaScript bridge call.
     */
    private val awaitingRedirectHtml = AtomicBoolean(false)
    override val actionBarTitle: String by lazy { getString(R.string.fragment_authorize_oauth_title) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_oauth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind(ButterKnife.bind(this, view))
        Utils.clearCookies(activity)

        webView = view.findViewById(R.id.webView) as WebView?
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        webView!!.addJavascriptInterface(MyJavaScriptInterface(), "HTMLOUT")

        webView?.webViewClient = object : WebViewClient() {
            // Reset in onPageStarted and set in onReceivedError, so it reflects only the page
            // currently loading.
            private var hasError: Boolean = false

            override fun onPageFinished(view: WebView?, url: String?) {
                if (hasError) {
                    webView?.visibility = View.GONE
                } else {
                    webView?.visibility = View.VISIBLE
                }
                dismissProgressDialog()


                // A denied consent hides the WebView and returns to the splash screen without
                // storing anything.
                if (url?.contains("state=1") == true && url.contains("error=access_denied")) {
                    webView?.visibility = View.GONE
                    SplashActivity.start(activity)
                } else if (url?.contains("state=1") == true && url.contains("code=")
                        && url.startsWith("$REDIRECT_URI?")) {
                    // The WebView is hidden so the raw redirect response is not shown, and the
                    // flag is set before the script runs so processHTML accepts its call.
                    webView?.visibility = View.GONE
                    awaitingRedirectHtml.set(true)
                    // Hands the redirect page's HTML to MyJavaScriptInterface.processHTML
                    webView?.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');")
                }
            }

            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                hasError = false
                showWaitProgressDialog()
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                hasError = true
                webView?.visibility = View.GONE

                // Other errors fall through to the default handling.
                if (errorCode <= -2) {
                    // WebViewClient error codes are negative; -2 and below include host lookup,
                    // connect and timeout failures, while -1 (unknown error) goes to the default
                    // handling.
                    val dialogFragment = CreateAlertDialogFragment.newInstanceOkCancel(
                            null,
                            getString(R.string.oauth_error_no_internet),
                            object : AlertDialogFragment.SimpleBtnListener() {
                                override fun doOkClick() {
                                    // Retry restarts the whole flow from the authorization URL
                                    // rather than reloading the failed page.
                                    webView?.loadUrl(INIT_URL_HTTPS)
                                }

                                override fun doCancelClick() {
                                    SplashActivity.start(activity)
                                }
                            })
                    showDialogFragment(dialogFragment)
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }
            }
        }
        webView?.loadUrl(INIT_URL_HTTPS)
    }

    /**
     * Logs the cause and shows an OK-only dialog whose OK finishes the hosting activity, ending
     * the login attempt.
     */
    private fun showAuthError(e: Throwable) {
        Log.e(TAG, e.message, e)
        val dialogFragment = CreateAlertDialogFragment.newInstanceOk(
                null,
                "Ошибка авторизации",
                object : AlertDialogFragment.SimpleBtnListener() {
                    override fun doOkClick() {
                        activity?.finish()
                    }
                })
        showDialogFragment(dialogFragment)
    }

    /**
     * Its methods are called from page JavaScript on a WebView background thread, not the main
     * thread; being inner gives access to the flag and authPrefs.
     */
    private inner class MyJavaScriptInterface {

        @JavascriptInterface
        fun processHTML(html: String) {
            // Only the first call after the flag is set proceeds; calls from page scripts at other
            // times return without touching stored credentials.
            if (!awaitingRedirectHtml.compareAndSet(true, false)) {
                return
            }
            try {
                // Takes the first '{' through the first '}': for
                // <head><pre>{"token":"t1","msisdn":"m1"}</pre></head> it yields the JSON object;
                // with no '{' the start index is -1, substring throws, and the catch shows the
                // error dialog.
                val json = html.substring(html.indexOf('{'), html.indexOf('}') + 1)
                val jsonObject = JSONObject(json)
                val token = jsonObject.getString("token")
                var msisdn: String? = null
                if (jsonObject.has("msisdn")) {
                    msisdn = jsonObject.getString("msisdn")
                }
                Log.d("OAUTH", "success")
                authPrefs.setAccessToken(token)
                authPrefs.setMsisdn(msisdn)
                SplashActivity.start(activity)
            } catch (e: Exception) {
                showAuthError(e)
            }

        }
    }

    companion object {
        fun create(): BaseFragment {
            return OAuthFragment()
        }
    }
}
