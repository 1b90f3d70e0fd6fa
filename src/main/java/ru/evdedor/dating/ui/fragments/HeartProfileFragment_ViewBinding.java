/*
 * Binds the return button, super like button and like/dislike buttons of the profile fragment on
 * top of the bindings its superclass makes. Clicks are routed through DebouncingOnClickListener to
 * the fragment's handlers, and unbind clears those fields and detaches the listeners.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.SuperLikeButton;

public class HeartProfileFragment_ViewBinding<T extends HeartProfileFragment> extends InstagramProfileFragment_ViewBinding<T> {

  private View btnReturnView;
  private View btnAcceptView;
  private View btnDeclineView;

  public HeartProfileFragment_ViewBinding(final T target, View source) {
    super(target, source);
    View view;

    // The return button is both a field and a click target. Accept and decline are only click
    // targets, so their views are kept here just to detach the listeners later.
    view = Utils.findRequiredView(source, R.id.btn_return, "field 'buttonReturn' and method 'btnReturnOnClick'");
    target.buttonReturn = view;
    btnReturnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnReturnOnClick(p0);
      }
    });
    target.superLikeButton = Utils.findRequiredViewAsType(source, R.id.btn_super_like, "field 'superLikeButton'", SuperLikeButton.class);
    view = Utils.findRequiredView(source, R.id.btnAccept, "method 'btnAcceptOnClick'");
    btnAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnAcceptOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDecline, "method 'btnDeclineOnClick'");
    btnDeclineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDeclineOnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // target is read into a local before super.unbind runs, so the fields below are cleared on the
    // same fragment whatever the superclass does with this.target.
    T target = this.target;

    super.unbind();

    target.buttonReturn = null;
    target.superLikeButton = null;

    // Removing each listener drops that view's reference to the fragment.
    btnReturnView.setOnClickListener(null);
    btnReturnView = null;
    btnAcceptView.setOnClickListener(null);
    btnAcceptView = null;
    btnDeclineView.setOnClickListener(null);
    btnDeclineView = null;
  }
}
