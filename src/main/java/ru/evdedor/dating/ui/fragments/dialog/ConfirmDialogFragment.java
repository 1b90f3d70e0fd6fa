/*
 * Builds a two-button confirmation from strings stored in its arguments. It fills the message and
 * labels once the views are bound, and passes each tap to a parcelable listener before closing.
 * newInstanceConfirm is the entry point, and onCreate reads the listener back from the same
 * arguments before any tap can reach it.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beeline.oneplusone.client.R;

/**
 * Question with two buttons whose labels the caller chooses. The title is shown by the base alert,
 * the message and labels here.
 */
public class ConfirmDialogFragment extends AlertDialogFragment {
	@BindView(R.id.message) protected TextView message;
	@BindView(R.id.left) protected TextView left;
	@BindView(R.id.right) protected TextView right;

	private SimpleConfirmBtnListener mConfirmBtnListener;

	/**
	 * Returns the fragment typed as MainDialogFragment. A null listener leaves both buttons
	 * closing the dialog with no callback.
	 */
	public static MainDialogFragment newInstanceConfirm(final String title, final String message,
			final String leftText, final String rightText,
			final SimpleConfirmBtnListener confirmBtnListener) {

		// "title" is the key the base alert reads its title from.
		final Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("left_text", leftText);
		args.putString("right_text", rightText);
		args.putParcelable("confirm_btn_listener", confirmBtnListener);

		final ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read once here, so the field is set before the view exists and before any click;
		// getParcelable gives null when a null listener was stored.
		mConfirmBtnListener = getArguments().getParcelable("confirm_btn_listener");
	}

	@Nullable @Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {

		return inflater.inflate(R.layout.dialog_fragment_confirm, container, false);
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		ButterKnife.bind(this, view);
	}

	@Override
	protected void initViews() {
		super.initViews();

		// The keys must match the ones written in newInstanceConfirm; getString gives null for any
		// key that is missing.
		final Bundle args = getArguments();
		setText(message, args.getString("message"));
		setText(left, args.getString("left_text"));
		setText(right, args.getString("right_text"));
	}

	/**
	 * Each button runs its callback first and then closes the dialog.
	 */
	@OnClick(R.id.left) void onLeftClick() {
		if (mConfirmBtnListener != null) {
			mConfirmBtnListener.leftClick();
		}
		dismiss();
	}

	@OnClick(R.id.right) void ocRightClick() {
		if (mConfirmBtnListener != null) {
			mConfirmBtnListener.rightClick();
		}
		dismiss();
	}

	/**
	 * Listener whose two callbacks do nothing, so overriding leftClick or rightClick gives that
	 * button its action. It holds no fields, so writeToParcel writes nothing and CREATOR returns a
	 * fresh instance.
	 */
	public static class SimpleConfirmBtnListener implements Parcelable {

		public void leftClick() {
		}

		public void rightClick() {
		}

		@Override public int describeContents() {
			return 0;
		}

		@Override public void writeToParcel(final Parcel dest, final int flags) {
		}

		public static final Creator<SimpleConfirmBtnListener> CREATOR = new Creator<SimpleConfirmBtnListener>() {
			public SimpleConfirmBtnListener createFromParcel(final Parcel in) {
				return new SimpleConfirmBtnListener();
			}

			public SimpleConfirmBtnListener[] newArray(final int size) {
				return new SimpleConfirmBtnListener[size];
			}
		};
	}
}
