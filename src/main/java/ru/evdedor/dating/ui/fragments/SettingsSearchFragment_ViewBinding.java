/*
 * Binds the nine search-settings views of SettingsSearchFragment, or of a subclass, to its fields
 * and clears them again on unbind.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

/**
 * Generic in the target type, so a subclass of the fragment can reuse this binding.
 */
public class SettingsSearchFragment_ViewBinding<T extends SettingsSearchFragment> implements Unbinder {
  protected T target;

  public SettingsSearchFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or holds a view of another type, and the
    // message names the quoted field.
    target.hiddenModeView = Utils.findRequiredViewAsType(source, R.id.hiddenMode, "field 'hiddenModeView'", SwitchCompat.class);
    target.radiusView = Utils.findRequiredViewAsType(source, R.id.radius, "field 'radiusView'", SeekBar.class);
    target.radiusText = Utils.findRequiredViewAsType(source, R.id.radiusText, "field 'radiusText'", TextView.class);
    target.mSexView = Utils.findRequiredViewAsType(source, R.id.sex, "field 'mSexView'", RadioGroup.class);
    target.sexGirlView = Utils.findRequiredViewAsType(source, R.id.sexGirl, "field 'sexGirlView'", RadioButton.class);
    target.sexBoyView = Utils.findRequiredViewAsType(source, R.id.sexBoy, "field 'sexBoyView'", RadioButton.class);
    target.sexBothView = Utils.findRequiredViewAsType(source, R.id.sexBoth, "field 'sexBothView'", RadioButton.class);
    target.ageFromView = Utils.findRequiredViewAsType(source, R.id.ageFrom, "field 'ageFromView'", NumberPicker.class);
    target.ageToView = Utils.findRequiredViewAsType(source, R.id.ageTo, "field 'ageToView'", NumberPicker.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first call cleared target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.hiddenModeView = null;
    target.radiusView = null;
    target.radiusText = null;
    target.mSexView = null;
    target.sexGirlView = null;
    target.sexBoyView = null;
    target.sexBothView = null;
    target.ageFromView = null;
    target.ageToView = null;

    // Cleared last, after the fields, which is what makes any later unbind call fail at the check
    // above.
    this.target = null;
  }
}
