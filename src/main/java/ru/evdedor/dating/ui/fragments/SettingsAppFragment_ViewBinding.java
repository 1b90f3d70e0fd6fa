/*
 * Connects a SettingsAppFragment to its inflated layout. The constructor looks up each required
 * view under the given root and stores ten of them in the fragment's fields. It also attaches
 * debouncing click listeners to seven views, and each listener forwards to one of the fragment's
 * handler methods. The private view fields keep those seven clickable views so unbind can detach
 * their listeners later. The constructor runs once after inflation and unbind once before the
 * views are dropped; a second unbind throws.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class SettingsAppFragment_ViewBinding<T extends SettingsAppFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled. It is set to null at the end of unbind, and that null is
   * how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Each of these view fields holds a view that got a click listener in the constructor, kept only
   * so unbind can remove that listener; all seven are set together and cleared together.
   */
  private View view2131296537;

  private View view2131296640;

  private View view2131296569;

  private View view2131296483;

  private View view2131296673;

  private View view2131296774;

  private View view2131296665;

  public SettingsAppFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the quoted field if the id is
    // absent under source or the view is not of the given class, so a layout change that drops or
    // retypes a view fails at bind time rather than later as a null field.
    target.appVersionView = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'appVersionView'", TextView.class);
    target.agreements = Utils.findRequiredViewAsType(source, R.id.agreements, "field 'agreements'", TextView.class);
    target.settingsAppInstagram = Utils.findRequiredViewAsType(source, R.id.settings_app_instagram, "field 'settingsAppInstagram'", SwitchCompat.class);
    target.notificationMatches = Utils.findRequiredViewAsType(source, R.id.notification_matches, "field 'notificationMatches'", SwitchCompat.class);
    target.notificationSuperLike = Utils.findRequiredViewAsType(source, R.id.notification_super_like, "field 'notificationSuperLike'", SwitchCompat.class);
    target.notificationNewMessages = Utils.findRequiredViewAsType(source, R.id.notification_messages, "field 'notificationNewMessages'", SwitchCompat.class);
    target.notificationNewDiscussion = Utils.findRequiredViewAsType(source, R.id.notification_new_discussion, "field 'notificationNewDiscussion'", SwitchCompat.class);
    target.notificationReplyMyDiscussion =
        Utils.findRequiredViewAsType(source, R.id.notification_reply_my_discussion, "field 'notificationReplyMyDiscussion'", SwitchCompat.class);
    target.notificationReplyMyComment = Utils.findRequiredViewAsType(source, R.id.notification_reply_comment, "field 'notificationReplyMyComment'", SwitchCompat.class);
    // This view is both stored in a fragment field and wired to a click handler, so the
    // description string names both for the error message.
    view = Utils.findRequiredView(source, R.id.informationTermsOfUse, "field 'informationTermsOfUse' and method 'informationTermsOfUseClick'");
    target.informationTermsOfUse = view;
    view2131296537 = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // reset on the main thread, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.informationTermsOfUseClick();
      }
    });
    // The remaining six views are looked up only for their click handlers; the fragment keeps no
    // field for them.
    view = Utils.findRequiredView(source, R.id.premium_access, "method 'premiumAccessClick'");
    view2131296640 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.premiumAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "method 'logoutClick'");
    view2131296569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.faq, "method 'faqClick'");
    view2131296483 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.faqClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.removeAccount, "method 'removeAccountClick'");
    view2131296673 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeAccountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.support, "method 'onSupportClick'");
    view2131296774 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSupportClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rate, "method 'onRateClick'");
    view2131296665 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's view fields lets the views be released while the fragment instance
    // itself may live on.
    target.appVersionView = null;
    target.agreements = null;
    target.settingsAppInstagram = null;
    target.notificationMatches = null;
    target.notificationSuperLike = null;
    target.notificationNewMessages = null;
    target.notificationNewDiscussion = null;
    target.notificationReplyMyDiscussion = null;
    target.notificationReplyMyComment = null;
    target.informationTermsOfUse = null;

    // Each listener is removed before its field is nulled; the anonymous listener holds a
    // reference to target, so detaching it releases that reference together with the view.
    view2131296537.setOnClickListener(null);
    view2131296537 = null;
    view2131296640.setOnClickListener(null);
    view2131296640 = null;
    view2131296569.setOnClickListener(null);
    view2131296569 = null;
    view2131296483.setOnClickListener(null);
    view2131296483 = null;
    view2131296673.setOnClickListener(null);
    view2131296673 = null;
    view2131296774.setOnClickListener(null);
    view2131296774 = null;
    view2131296665.setOnClickListener(null);
    view2131296665 = null;

    // Clearing target last marks the binding as spent for the check at the top.
    this.target = null;
  }
}
