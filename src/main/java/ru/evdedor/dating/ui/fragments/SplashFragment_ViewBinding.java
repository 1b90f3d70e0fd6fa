/*
 * Binds the splash screen's condition text, three layout views and four sign-in controls to
 * SplashFragment, and routes clicks on the controls to the fragment's sign-in methods. Each
 * clickable view is kept in its own numbered field so unbind can detach its listener; only the
 * MSISDN control is also stored on the fragment. Clicks go through DebouncingOnClickListener,
 * which ignores further clicks until the first has been handled on the main thread.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class SplashFragment_ViewBinding implements Unbinder {
  private SplashFragment target;

  /**
   * These fields exist only so unbind can remove the click listeners set below.
   */
  private View view2131296736;

  private View view2131296738;

  private View view2131296735;

  private View view2131296737;

  public SplashFragment_ViewBinding(final SplashFragment target, View source) {
    this.target = target;

    View view;
    target.signInCondition = Utils.findRequiredViewAsType(source, R.id.signInCondition, "field 'signInCondition'", TextView.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a TextView.
    view = Utils.findRequiredView(source, R.id.signInWithMsisdn, "field 'msisdnButton' and method 'signInWithMsisdnClick'");
    target.msisdnButton = Utils.castView(view, R.id.signInWithMsisdn, "field 'msisdnButton'", TextView.class);
    view2131296736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener captures target directly, so it holds the fragment until unbind removes it.
        target.signInWithMsisdnClick();
      }
    });
    target.loginLayout = Utils.findRequiredView(source, R.id.login_layout, "field 'loginLayout'");
    target.logoLayout = Utils.findRequiredView(source, R.id.logo_layout, "field 'logoLayout'");
    target.backGroundBlur = Utils.findRequiredView(source, R.id.background_blur, "field 'backGroundBlur'");
    // This control is bound only for its click, so it has no field on the fragment.
    view = Utils.findRequiredView(source, R.id.signInWithVk, "method 'signInWithVkClick'");
    view2131296738 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInWithVkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.signInWithFb, "method 'signInWithFbClick'");
    view2131296735 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInWithFbClick();
      }
    });
    // The handler name is used as it is spelled on the fragment.
    view = Utils.findRequiredView(source, R.id.signInWithOk, "method 'sugnInWithOkClick'");
    view2131296737 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sugnInWithOkClick();
      }
    });
  }

  @Override
  public void unbind() {
    SplashFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest, so a repeated call fails at the check above rather than on null
    // fields.
    this.target = null;

    target.signInCondition = null;
    target.msisdnButton = null;
    target.loginLayout = null;
    target.logoLayout = null;
    target.backGroundBlur = null;

    // Removing the listeners drops the references they hold to the fragment.
    view2131296736.setOnClickListener(null);
    view2131296736 = null;
    view2131296738.setOnClickListener(null);
    view2131296738 = null;
    view2131296735.setOnClickListener(null);
    view2131296735 = null;
    view2131296737.setOnClickListener(null);
    view2131296737 = null;
  }
}
