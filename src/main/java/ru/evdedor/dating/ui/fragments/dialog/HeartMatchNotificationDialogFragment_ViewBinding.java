/*
 * Generated binding that runs after the base alert binding. It assigns eight view fields on the
 * match dialog and hooks the start-chat and close views to btnStartChatClick and btnCloseClick. It
 * uses ButterKnife's debouncing listeners, which suppress rapid repeat taps. unbind calls the
 * parent first, then nulls every field, then detaches both listeners.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class HeartMatchNotificationDialogFragment_ViewBinding<T extends HeartMatchNotificationDialogFragment> extends AlertDialogFragment_ViewBinding<T> {
  /**
   * Same view as target.btnStartChat, kept here so unbind can still detach its listener after the
   * target field has been nulled.
   */
  private View btnStartChatView;

  private View btnCloseView;

  public HeartMatchNotificationDialogFragment_ViewBinding(final T target, View source) {
    super(target, source);

    target.photoCandidate = Utils.findRequiredViewAsType(source, R.id.photoCandidate, "field 'photoCandidate'", ImageView.class);
    target.photoUser = Utils.findRequiredViewAsType(source, R.id.photoUser, "field 'photoUser'", ImageView.class);
    target.blick = Utils.findRequiredViewAsType(source, R.id.blick, "field 'blick'", FrameLayout.class);
    target.heartView = Utils.findRequiredViewAsType(source, R.id.heart, "field 'heartView'", ImageView.class);
    target.controls = Utils.findRequiredViewAsType(source, R.id.controls, "field 'controls'", LinearLayout.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.text_1, "field 'mTextView'", TextView.class);
    // Uses findRequiredView followed by castView, not findRequiredViewAsType, because the untyped
    // view is also needed to attach the click listener.
    View view = Utils.findRequiredView(source, R.id.btnStartChat, "field 'btnStartChat' and method 'btnStartChatClick'");
    target.btnStartChat = Utils.castView(view, R.id.btnStartChat, "field 'btnStartChat'", LinearLayout.class);
    btnStartChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnStartChatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'btnCloseClick'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ImageView.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Captured before super.unbind() so the fields can still be cleared afterwards.
    T target = this.target;

    super.unbind();
    target.photoCandidate = null;
    target.photoUser = null;
    target.blick = null;
    target.heartView = null;
    target.controls = null;
    target.mTextView = null;
    target.btnStartChat = null;
    target.btnClose = null;

    btnStartChatView.setOnClickListener(null);
    btnStartChatView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
