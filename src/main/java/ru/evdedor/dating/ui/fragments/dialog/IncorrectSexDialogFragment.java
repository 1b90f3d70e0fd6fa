/*
 * Shows a dialog whose change button calls a listener passed in through the fragment arguments,
 * and whose cancel button only dismisses. create stores the listener as a Parcelable under
 * "heart_ban_listener" next to the dialog type, and onCreate reads it back. ButterKnife binding in
 * onViewCreated routes the two button clicks to onChangeClick and onCancelClick. The listener has
 * to be Parcelable so it can travel in the argument Bundle.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beeline.oneplusone.client.R;

public class IncorrectSexDialogFragment extends MainDialogFragment {

    private IncorrectSexListener buttonClickListener;

    /**
     * Build the dialog through this factory rather than the constructor, so that the dialog type
     * and the listener end up in the arguments that onCreate here and in the base class read.
     */
    public static IncorrectSexDialogFragment create(IncorrectSexListener buttonClickListener) {
        Bundle bundle = createBundle(DialogType.ALERT_OK_CANCEL);
        bundle.putParcelable("heart_ban_listener", buttonClickListener);
        IncorrectSexDialogFragment dialogFragment = new IncorrectSexDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one used in create. getArguments() is null when the fragment was
        // not built through create, and this line then throws a NullPointerException.
        buttonClickListener = getArguments().getParcelable("heart_ban_listener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_incorrect_sex, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.btnChange)
    public void onChangeClick(View v) {
        // The listener may be absent, and the dialog still dismisses in that case.
        if (buttonClickListener != null) {
            buttonClickListener.doChangeClick();
        }
        dismiss();
    }

    @OnClick(R.id.btnCancel)
    public void onCancelClick(View v) {
        dismiss();
    }

    /**
     * The listener extends Parcelable so that putParcelable can store it in the fragment
     * arguments.
     */
    public interface IncorrectSexListener extends Parcelable {
        void doChangeClick();
    }


    /**
     * A do-nothing listener for callers that need no reaction to the change button.
     */
    public static class SimpleIncorrectSexListener implements IncorrectSexListener {

        public static final Creator<IncorrectSexListener> CREATOR = new Creator<IncorrectSexListener>() {
            @Override
            public IncorrectSexListener createFromParcel(Parcel in) {
                // No state is read because writeToParcel writes none, so a listener rebuilt from a
                // parcel by this CREATOR is always a fresh no-op instance.
                return new SimpleIncorrectSexListener();
            }

            @Override
            public IncorrectSexListener[] newArray(int size) {
                return new SimpleIncorrectSexListener[size];
            }
        };

        @Override
        public void doChangeClick() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

}
