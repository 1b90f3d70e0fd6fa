/*
 * Binds a TabView's icon and badge text from the inflated layout and nulls both on unbind.
 */
package ru.evdedor.dating.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class TabView_ViewBinding implements Unbinder {
  private TabView target;

  public TabView_ViewBinding(TabView target, View source) {
    this.target = target;

    target.tabIcon = Utils.findRequiredViewAsType(source, R.id.widget_tab_icon, "field 'tabIcon'", ImageView.class);
    // The badge must be a TextView; a missing id or another view type throws with a message naming
    // tabBadge.
    target.tabBadge = Utils.findRequiredViewAsType(source, R.id.widget_tab_badge, "field 'tabBadge'", TextView.class);
  }

  @Override
  public void unbind() {
    TabView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabIcon = null;
    target.tabBadge = null;
  }
}
