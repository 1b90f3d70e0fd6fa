/*
 * Binds a SettingsListFragment to its layout. The constructor fills the photo, name and age fields
 * and attaches debouncing click listeners to four views that call the fragment's click handlers.
 * It keeps those four views in private fields. unbind clears the fragment's fields, detaches the
 * four listeners and marks the binding spent, and it throws if called again.
 */
package ru.evdedor.dating.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public class SettingsListFragment_ViewBinding<T extends SettingsListFragment> implements Unbinder {
  protected T target;

  /**
   * These view fields hold the views that carry click listeners, kept only so unbind can remove
   * them.
   */
  private View view2131296626;

  private View view2131296731;

  private View view2131296699;

  private View view2131296318;

  public SettingsListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The photo view serves as both a field and a click target, so it is found once as a plain
    // View and then cast; castView throws, naming the field, if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.photo, "field 'photoView' and method 'userPhotoClick'");
    target.photoView = Utils.castView(view, R.id.photo, "field 'photoView'", ImageView.class);
    view2131296626 = view;
    // Taps that arrive before the previous click has been reset are dropped, so a quick double tap
    // on the photo runs userPhotoClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userPhotoClick();
      }
    });
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.ageView = Utils.findRequiredViewAsType(source, R.id.age, "field 'ageView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.showProfile, "method 'showProfileClick'");
    view2131296731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showProfileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.searchSettings, "method 'searchSettingsClick'");
    view2131296699 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.appSettings, "method 'appSettingsClick'");
    view2131296318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.appSettingsClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, because the first one left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photoView = null;
    target.nameView = null;
    target.ageView = null;

    // Listeners are removed before the fields are nulled, so the anonymous listeners, which each
    // hold target, are released with them.
    view2131296626.setOnClickListener(null);
    view2131296626 = null;
    view2131296731.setOnClickListener(null);
    view2131296731 = null;
    view2131296699.setOnClickListener(null);
    view2131296699 = null;
    view2131296318.setOnClickListener(null);
    view2131296318 = null;

    this.target = null;
  }
}
