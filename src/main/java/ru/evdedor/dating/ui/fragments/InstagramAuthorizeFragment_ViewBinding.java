/*
 * Binds the authorization fragment's web view from the webView id and nulls it on unbind.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class InstagramAuthorizeFragment_ViewBinding implements Unbinder {
  private InstagramAuthorizeFragment target;

  public InstagramAuthorizeFragment_ViewBinding(InstagramAuthorizeFragment target, View source) {
    this.target = target;

    // Throws when the layout lacks webView or when that view is not a WebView, so a wrong layout
    // fails at bind time and not on first use.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    InstagramAuthorizeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
