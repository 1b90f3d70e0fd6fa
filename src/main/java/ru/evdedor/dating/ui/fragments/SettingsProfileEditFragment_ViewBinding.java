/*
 * Binds a SettingsProfileEditFragment to its layout and to one resource value. The constructor
 * fills seven view fields and wires debounced clicks on the birth date view and the add-tag view
 * to the fragment's handlers. It also reads the maximum length of the about text from resources.
 * unbind nulls the seven view fields and removes both listeners. aboutMeMaxLength is a plain int
 * and stays set.
 */
package ru.evdedor.dating.ui.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.widget.EditTextBackCallback;
import ru.evdedor.dating.widget.GalleryView;

public class SettingsProfileEditFragment_ViewBinding<T extends SettingsProfileEditFragment> implements Unbinder {
  protected T target;

  /**
   * These two fields hold the two clickable views, kept so unbind can remove their listeners.
   */
  private View view2131296329;

  private View view2131296307;

  public SettingsProfileEditFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mSexView = Utils.findRequiredViewAsType(source, R.id.sex, "field 'mSexView'", Spinner.class);
    target.aboutMe = Utils.findRequiredViewAsType(source, R.id.aboutMe, "field 'aboutMe'", EditText.class);
    target.mGalleryView = Utils.findRequiredViewAsType(source, R.id.gallery, "field 'mGalleryView'", GalleryView.class);
    // The birth date view is both a field and a click target, so it is found as a View and then
    // cast to TextView; the cast is checked and throws on a mismatch.
    view = Utils.findRequiredView(source, R.id.birthDate, "field 'birthDateView' and method 'onBirthDateViewClick'");
    target.birthDateView = Utils.castView(view, R.id.birthDate, "field 'birthDateView'", TextView.class);
    view2131296329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthDateViewClick();
      }
    });
    // With no type given, the divider is kept as a plain View.
    target.newInterestDivider = Utils.findRequiredView(source, R.id.new_interest_divider, "field 'newInterestDivider'");
    target.newInterest = Utils.findRequiredViewAsType(source, R.id.new_interest, "field 'newInterest'", EditTextBackCallback.class);
    target.tagGroup = Utils.findRequiredViewAsType(source, R.id.tag_group, "field 'tagGroup'", TagContainerLayout.class);
    // The add-tag view has no field in the fragment; it only triggers addInterestTag.
    view = Utils.findRequiredView(source, R.id.add_tag, "method 'addInterestTag'");
    view2131296307 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addInterestTag();
      }
    });
    // Resources come from the source view, and getInteger throws if the integer resource is
    // missing.
    Resources res = source.getResources();
    target.aboutMeMaxLength = res.getInteger(R.integer.about_me_max_length);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSexView = null;
    target.aboutMe = null;
    target.mGalleryView = null;
    target.birthDateView = null;
    target.newInterestDivider = null;
    target.newInterest = null;
    target.tagGroup = null;

    view2131296329.setOnClickListener(null);
    view2131296329 = null;
    view2131296307.setOnClickListener(null);
    view2131296307 = null;

    this.target = null;
  }
}
