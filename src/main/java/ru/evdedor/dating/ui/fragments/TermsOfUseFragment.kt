package ru.evdedor.dating.ui.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.beeline.oneplusone.client.R
import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment

/**
 * Shows the terms of use page, the same way PrivacyPolicyFragment shows the privacy policy (and in
 * the same layout).
 */
class TermsOfUseFragment : BaseToolbarFragment() {

    override val actionBarTitle: String by lazy { getString(R.string.fragment_authorize_terms_of_use) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_privacy_policy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val webView = view.findViewById<WebView>(R.id.webView)!!

        // The wait dialog covers every page load, including links followed inside the view.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favIcon: Bitmap?) {
                showWaitProgressDialog()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                dismissProgressDialog()
            }
        }

        webView.loadUrl("https://dating.example/terms")
    }

    companion object {
        fun create(): BaseFragment = TermsOfUseFragment()
    }
}
