/*
 * Binds the card views shared by heart list holders: card, photoAccept and photoDecline with their
 * icons, the accept, decline and return buttons, and the super-like button. Subclass bindings call
 * this constructor first, and their unbind calls this one first, so the double-unbind check here
 * covers the whole chain.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.SuperLikeButton;

/**
 * Generic so that the ViewHolder binding can extend it: a ViewHolder binds these card views too.
 */
public class HeartListFragment$AnimatedViewHolder_ViewBinding<T extends HeartListFragment.AnimatedViewHolder> implements Unbinder {
  /**
   * Protected so that subclass unbinds can read it before this unbind nulls it.
   */
  protected T target;

  public HeartListFragment$AnimatedViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // card, photoAccept and photoDecline are taken as plain View, so they may be any view type.
    // The other lookups must cast to ImageView or SuperLikeButton, or binding throws.
    target.card = Utils.findRequiredView(source, R.id.card, "field 'card'");
    target.photoAccept = Utils.findRequiredView(source, R.id.photoAccept, "field 'photoAccept'");
    target.photoAcceptIc = Utils.findRequiredViewAsType(source, R.id.photoAcceptIc, "field 'photoAcceptIc'", ImageView.class);
    target.photoDecline = Utils.findRequiredView(source, R.id.photoDecline, "field 'photoDecline'");
    target.photoDeclineIc = Utils.findRequiredViewAsType(source, R.id.photoDeclineIc, "field 'photoDeclineIc'", ImageView.class);
    target.btnAccept = Utils.findRequiredViewAsType(source, R.id.btnAccept, "field 'btnAccept'", ImageView.class);
    target.btnDecline = Utils.findRequiredViewAsType(source, R.id.btnDecline, "field 'btnDecline'", ImageView.class);
    target.btnReturn = Utils.findRequiredViewAsType(source, R.id.btnReturn, "field 'btnReturn'", ImageView.class);
    target.superLike = Utils.findRequiredViewAsType(source, R.id.superLike, "field 'superLike'", SuperLikeButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.card = null;
    target.photoAccept = null;
    target.photoAcceptIc = null;
    target.photoDecline = null;
    target.photoDeclineIc = null;
    target.btnAccept = null;
    target.btnDecline = null;
    target.btnReturn = null;
    target.superLike = null;
  }
}
