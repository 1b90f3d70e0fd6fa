/*
 * Binds the registration screen's views into the fragment's fields and sends taps on the next
 * button to the fragment's onNextClick. The constructor looks up each view by id under the given
 * root. A view that is missing or of the wrong type fails with the quoted field description.
 * unbind reverses this: it clears the fields and detaches the click listener, and it may run only
 * once per binding.
 */
package ru.evdedor.dating.ui.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beeline.oneplusone.client.R;

public final class RegistrationFragment_ViewBinding implements Unbinder {
    private RegistrationFragment target;

    /**
     * The fragment has no field for this button, so the binding keeps its own reference to remove
     * the click listener in unbind.
     */
    private View nextButton;

    public RegistrationFragment_ViewBinding(final RegistrationFragment target, View source) {
        this.target = target;

        target.nameLayout = Utils.findRequiredViewAsType(source, R.id.name_layout, "field 'nameLayout'", TextInputLayout.class);
        target.sexLayout = Utils.findRequiredViewAsType(source, R.id.sex_layout, "field 'sexLayout'", TextInputLayout.class);
        target.birthDayLayout = Utils.findRequiredViewAsType(source, R.id.birth_date_layout, "field 'birthDayLayout'", TextInputLayout.class);
        target.nameEditText = Utils.findRequiredViewAsType(source, R.id.name_edit_text, "field 'nameEditText'", EditText.class);
        // Fetched as a plain View without a type check, so any widget kind with this id is
        // accepted.
        target.personalDataAgreement = Utils.findRequiredView(source, R.id.personal_data_agreement, "field 'personalDataAgreement'");
        target.nameImage = Utils.findRequiredViewAsType(source, R.id.ic_name, "field 'nameImage'", ImageView.class);
        target.sexImage = Utils.findRequiredViewAsType(source, R.id.ic_sex, "field 'sexImage'", ImageView.class);
        target.birthDayImage = Utils.findRequiredViewAsType(source, R.id.ic_birthday, "field 'birthDayImage'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.next_button, "method 'onNextClick'");
        nextButton = view;
        // The debouncing listener filters out repeated taps in quick succession, so onNextClick is
        // not run twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled first, so a second unbind call
        // hits the exception instead of clearing things twice.
        RegistrationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameLayout = null;
        target.sexLayout = null;
        target.birthDayLayout = null;
        target.nameEditText = null;
        target.personalDataAgreement = null;
        target.nameImage = null;
        target.sexImage = null;
        target.birthDayImage = null;

        // Removing the listener drops the anonymous class's reference to the fragment, so the
        // button no longer keeps it reachable.
        nextButton.setOnClickListener(null);
        nextButton = null;
    }
}
