/*
 * Binds the parts of a nearby-list header row: the distance header text and its holder, the
 * empty-city header and the show-more view.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class NearMeFragment$ViewHolder_ViewBinding implements Unbinder {
  private NearMeFragment.ViewHolder target;

  public NearMeFragment$ViewHolder_ViewBinding(NearMeFragment.ViewHolder target, View source) {
    this.target = target;

    target.distanceHeader = Utils.findRequiredViewAsType(source, R.id.distance_header, "field 'distanceHeader'", TextView.class);
    // Only distanceHeader is typed. The other three are plain Views and may be any view type, but
    // all four ids must exist.
    target.distanceHeaderHolder = Utils.findRequiredView(source, R.id.distance_header_holder, "field 'distanceHeaderHolder'");
    target.headerForEmptyCity = Utils.findRequiredView(source, R.id.header_for_empty_city, "field 'headerForEmptyCity'");
    target.showMoreView = Utils.findRequiredView(source, R.id.show_more, "field 'showMoreView'");
  }

  @Override
  public void unbind() {
    NearMeFragment.ViewHolder target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.distanceHeader = null;
    target.distanceHeaderHolder = null;
    target.headerForEmptyCity = null;
    target.showMoreView = null;
  }
}
