/*
 * Shows the privacy policy inside a toolbar screen whose layout holds a WebView, bound through
 * ButterKnife after inflation. In onViewCreated, a WebViewClient is attached that shows a wait
 * dialog when a page starts loading and dismisses it when the page finishes, and then the load is
 * started.
 */
package ru.evdedor.dating.ui.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import butterknife.BindView
import butterknife.ButterKnife
import com.beeline.oneplusone.client.R
import ru.evdedor.dating.ui.fragments.base.BaseDialogFragment
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment

class PrivacyPolicyFragment : BaseToolbarFragment() {

    @BindView(R.id.webView)
    lateinit var webView: WebView

    /**
     * Computed lazily on first read, because getString needs the fragment attached to a context.
     */
    override val actionBarTitle: String by lazy { getString(R.string.fragment_settings_privacy_policy) }

    //region lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_privacy_policy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //setup butterknife
        bind(ButterKnife.bind(this, view))

        // Set before loadUrl so that the first page's start and finish callbacks reach this
        // client.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favIcon: Bitmap?) {
                showWaitProgressDialog()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                dismissProgressDialog()
            }
        }

        webView.loadUrl("")
    }

    //endregion

    companion object {
        /**
         * Takes no arguments and returns a new instance typed as BaseFragment.
         */
        fun create(): BaseFragment = PrivacyPolicyFragment()
    }
}
