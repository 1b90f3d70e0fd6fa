/*
 * Binds the fragment container of stack activities after the base binding has bound the root view,
 * and clears it on unbind.
 */
package ru.evdedor.dating.ui.activities.base;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class BaseStackActivity_ViewBinding<T extends BaseStackActivity> extends BaseGcmNewActivity_ViewBinding<T> {
  public BaseStackActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragmentContainer, "field 'fragmentContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Read before super.unbind(), which nulls this.target and throws on a second call, so the
    // container is cleared once.
    T target = this.target;

    super.unbind();
    target.fragmentContainer = null;
  }
}
