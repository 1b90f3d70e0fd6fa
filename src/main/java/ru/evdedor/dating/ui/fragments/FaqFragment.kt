/*
 * Shows a FAQ page in a WebView under the toolbar; instances are made through create(). Views are
 * bound in onCreateView. After that, a wait dialog appears when a page starts loading and is
 * dismissed when it finishes. JavaScript is enabled, file access is disabled, and the page starts
 * loading as soon as the view is built.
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

import ru.evdedor.dating.ui.fragments.base.BaseFragment
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment

class FaqFragment : BaseToolbarFragment() {

    override val actionBarTitle : String by lazy { getString(R.string.fragment_settings_faq) }

    companion object {
        /**
         * Typed as BaseFragment, so callers depend only on the base type.
         */
        fun create() : BaseFragment = FaqFragment()
    }

    @BindView(R.id.web_view)
    lateinit var webView : WebView

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        // Returns null if inflation yields nothing, so the binding below never runs without a
        // view.
        val view = inflater.inflate(R.layout.fragment_faq, container, false) ?: return null
        val unbinder = ButterKnife.bind(this, view)
        bind(unbinder)

        with(webView) {
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view : WebView?, url : String, favicon : Bitmap?) {
                    // Each page start shows the dialog, and the matching onPageFinished below
                    // dismisses it.
                    showWaitProgressDialog()
                }

                override fun onPageFinished(view : WebView, url : String) {
                    dismissProgressDialog()
                }
            }

            with(settings) {
                javaScriptEnabled = true
                allowFileAccess = false
            }

            loadUrl("https://api.example/faq.html")
        }

        return view
    }
}
