/*
 * Adds the tab layout to the toolbar activity binding. The chain binds root view, fragment
 * container, toolbar and then tabs, and unbind clears them in that same order.
 */
package ru.evdedor.dating.ui.activities.base;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class BaseTabLayoutActivity_ViewBinding<T extends BaseTabLayoutActivity> extends BaseToolbarActivity_ViewBinding<T> {
  public BaseTabLayoutActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();
    target.mTabLayout = null;
  }
}
