package ru.evdedor.dating.ui.activities.base;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

/**
 * Generic so that the bindings of the activity bases below can extend it. ButterKnife uses the
 * nearest binding up the class chain, so an activity without its own binding gets its base's.
 */
public class BaseGcmNewActivity_ViewBinding<T extends BaseGcmNewActivity> implements Unbinder {
  protected T target;

  public BaseGcmNewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
  }
}
