/*
 * Binds the toolbar on top of the stack activity binding, so a toolbar activity layout must hold
 * root_view, fragmentContainer and toolbar, or construction throws.
 */
package ru.evdedor.dating.ui.activities.base;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class BaseToolbarActivity_ViewBinding<T extends BaseToolbarActivity> extends BaseStackActivity_ViewBinding<T> {
  public BaseToolbarActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();
    target.toolbar = null;
  }
}
