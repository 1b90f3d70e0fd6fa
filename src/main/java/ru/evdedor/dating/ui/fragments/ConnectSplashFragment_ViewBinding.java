/*
 * Routes clicks on splashConnectButton to the ConnectSplashFragment's connect$app_beelineRelease
 * method through a debounced listener. The view is kept only so unbind() can drop its listener
 * and, with it, the listener's hold on the fragment. A second unbind() throws.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class ConnectSplashFragment_ViewBinding implements Unbinder {
  private ConnectSplashFragment target;

  private View view2131296747;

  public ConnectSplashFragment_ViewBinding(final ConnectSplashFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.splashConnectButton, "method 'connect$app_beelineRelease'");
    view2131296747 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connect$app_beelineRelease();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296747.setOnClickListener(null);
    view2131296747 = null;
  }
}
