/*
 * Runs Instagram's token-in-redirect sign-in inside a WebView. onViewCreated installs a
 * WebViewClient, configures the settings and loads the authorize URL. When the WebView navigates
 * to the redirect prefix, the client reads the Instagram token and posts it, together with the
 * app's own access token, to the backend. On success it stores the returned photo data and the
 * token in prefs and finishes the activity with RESULT_OK. A progress dialog opens at each page
 * start and closes at each page finish, and it also wraps the backend request.
 */
package ru.evdedor.dating.ui.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import butterknife.BindView
import butterknife.ButterKnife

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.api.responses.InstagramResponse
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.Utils

class InstagramAuthorizeFragment : BaseToolbarFragment() {

    /**
     * Lazy for the same reason as other toolbar titles: getString needs an attached context.
     */
    override val actionBarTitle by lazy {
        getString(R.string.fragment_instagram)
    }

    @BindView(R.id.webView)
    lateinit var webView: WebView

    /**
     * onPageStarted matches this prefix only to log that the login page was reached; it does not
     * change navigation.
     */
    private val PRESS_LOGIN_BUTTON = "https://www.instagram.com/accounts/login/?force_classic_login=&next=/oauth/authorize"

    companion object {
        fun create(): BaseFragment = InstagramAuthorizeFragment()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_instagram_authorize, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be bound here, before webView is used below; the result goes to the base
        // class's bind.
        bind(ButterKnife.bind(this, view))

        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The prefix match ignores case. Returning true for it keeps the WebView from
                // loading the redirect host itself.
                if (url.startsWith("https://api-service.example", true)) {
                    // The redirect carries the token in the URL fragment; no fragment means the user went back
                    val instagramAccessToken = Uri.parse(url).fragment?.substringAfter('=', "")

                    // For example, "access_token=abc" yields "abc", while a fragment without '='
                    // yields "" and falls into the blank branch below.
                    if (instagramAccessToken == null) {
                        analyticsManager.logTapInstagramAuthBack()
                        activity?.finish()
                    } else if (instagramAccessToken.isBlank()) {
                        analyticsManager.logInstagramAuthError("instagramAccessToken is blank")
                        activity?.finish()
                    } else {
                        // With no stored app token, the redirect is swallowed and nothing is
                        // posted, so the activity stays open.
                        val accessToken = authPrefs.accessToken ?: return true
                        // The request is kept in mSubscription. The progress dialog opens on
                        // subscribe and closes on unsubscribe, independently of page loads.
                        mSubscription.add(newApi
                                .postUsersMeInstagram(accessToken, instagramAccessToken)
                                .doOnSubscribe(showWaitingProgressDialog)
                                .doOnUnsubscribe(dismissProgressDialog)
                                .subscribe(object : ObserverAdapter<InstagramResponse>() {
                                    override fun onNext(result: InstagramResponse) {
                                        val loaderResult = LoaderResult.getResult(result)
                                        when (loaderResult) {
                                            LoaderResult.OK -> {
                                                // When response is null, prefs are left untouched
                                                // and no completion is logged, but the token is
                                                // still saved and the activity still finishes with
                                                // RESULT_OK.
                                                result.response?.let { response ->
                                                    loginPrefs.updateInstagramPhotos(response.photos)
                                                    loginPrefs.updateInstagramPhotosCount(response.count)
                                                    loginPrefs.updateInstagramPhotosUrl(response.url)
                                                    analyticsManager.logInstagramAuthCompleted()
                                                }
                                                // The token is stored only after the backend accepts
                                                // it, so a failed post leaves no Instagram token in
                                                // authPrefs.
                                                authPrefs.setInstagramAccessToken(instagramAccessToken)
                                                Utils.clearCookies(context)
                                                activity?.setResult(Activity.RESULT_OK)
                                                activity?.finish()
                                            }
                                            LoaderResult.FAILED -> {
                                                analyticsManager.logInstagramAuthError("error code " +
                                                        loaderResult.response.code)
                                                // On failure the activity is not finished and no
                                                // result is set, so the caller sees no RESULT_OK.
                                                onLoadFailed(loaderResult, false, false)
                                            }
                                        }
                                    }
                                }))
                    }
                    return true
                } else {
                    // Every other URL gets the default handling and loads normally inside the
                    // WebView.
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }

            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                if (url.startsWith(PRESS_LOGIN_BUTTON)) {
                    analyticsManager.logTapInstagramAuthEnter()
                }
                // This is paired with the dismissal in onPageFinished; each navigation reopens the
                // dialog.
                showWaitProgressDialog(false)
            }

            override fun onPageFinished(view: WebView?, url: String) {
                dismissProgressDialog()
            }
        }

        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.allowFileAccess = false
        // With caching disabled, every page of the flow is fetched from the network.
        settings.cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE;

        // The redirect_uri here must equal the prefix checked in shouldOverrideUrlLoading, or the
        // token redirect would never be intercepted. response_type=token makes the token arrive in
        // the URL fragment.
        val authorize_uri = Uri.Builder()
                .scheme("https")
                .authority("api.instagram.com")
                .appendPath("oauth")
                .appendPath("authorize")
                .appendQueryParameter("client_id", getString(R.string.instagram_client_id))
                .appendQueryParameter("redirect_uri", "https://api-service.example")
                .appendQueryParameter("response_type", "token")
                .build()

        webView.loadUrl(authorize_uri.toString())

        // Logged on each view creation, not on each page load.
        analyticsManager.logViewInstagramAuth()
    }
}
