/*
 * Binds a HeartEmptyFragment or a subclass: photoView from the photo id, and clicks on btnSettings
 * to btnSettingsClick through a debounced listener. Since photoView and btnSettingsClick are
 * protected, this class must share the fragment's package. unbind() nulls photoView, removes the
 * listener that captures the fragment, and throws on a second call.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class HeartEmptyFragment_ViewBinding<T extends HeartEmptyFragment> implements Unbinder {
  protected T target;

  private View view2131296345;

  public HeartEmptyFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photoView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnSettings, "method 'btnSettingsClick'");
    view2131296345 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSettingsClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoView = null;

    view2131296345.setOnClickListener(null);
    view2131296345 = null;
  }
}
