/*
 * A full-screen chat dialog offering two actions, delete and delete-and-complain. Each action is
 * reported to an IComplainBtnListener passed in through the arguments and is followed by dismiss.
 * The class keeps the parent's argument reading and initViews but inflates its own layout and
 * binds it in onViewCreated, and unlike its parent it can be cancelled.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.app.Dialog;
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

public class ChatComplainDialogFragment extends AlertDialogFragment {
	/**
	 * These are required bindings: if the layout lacks R.id.delete or R.id.complain, binding
	 * throws.
	 */
	@BindView(R.id.delete) protected TextView deleteUser;
	@BindView(R.id.complain) protected TextView complain;

	public interface IComplainBtnListener extends Parcelable {
		void deleteClick();
		void deleteAndComplainClick();
	}

	/**
	 * Like SimpleBtnListener, it writes nothing to the parcel, so an instance rebuilt by CREATOR
	 * has no-op callbacks.
	 */
	public static class SimpleComplainBtnListener implements IComplainBtnListener {

		@Override public int describeContents() {
			return 0;
		}

		@Override public void writeToParcel(final Parcel dest, final int flags) {
		}

		@Override public void deleteClick() {
		}

		@Override public void deleteAndComplainClick() {
		}

		public static final Creator<ChatComplainDialogFragment.IComplainBtnListener> CREATOR = new Creator<ChatComplainDialogFragment.IComplainBtnListener>() {
			public ChatComplainDialogFragment.IComplainBtnListener createFromParcel(final Parcel in) {
				return new SimpleComplainBtnListener();
			}

			public ChatComplainDialogFragment.IComplainBtnListener[] newArray(final int size) {
				return new SimpleComplainBtnListener[size];
			}
		};
	}

	private IComplainBtnListener mComplainBtnListener;

	/**
	 * The complain listener is the only argument, so the parent's title, text and btn_listener all
	 * read back as null.
	 */
	public static ChatComplainDialogFragment create(@NonNull final IComplainBtnListener complainBtnListener) {
		final Bundle args = new Bundle();
		args.putParcelable("complain_btn_listener", complainBtnListener);

		final ChatComplainDialogFragment fragment = new ChatComplainDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate, so it overrides the parent's setCancelable(false).
		setCancelable(true);

		// Assumes the arguments exist, as create sets them.
		mComplainBtnListener = getArguments().getParcelable("complain_btn_listener");
	}

	@Nullable	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {

		return inflater.inflate(R.layout.dialog_fragment_chat_complain, container, false);
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		// Binding here also fills the parent's optional views, which the parent's initViews uses
		// later from onActivityCreated.
		ButterKnife.bind(this, view);
	}

	@Override
	public void onStart() {
		super.onStart();

		final Dialog dialog = getDialog();
		if (dialog != null) {
			// Done in onStart, when the dialog window exists; getDialog is null if the fragment is
			// not shown as a dialog.
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setLayout(width, height);
		}
	}

	/**
	 * The listener runs before dismiss; with a null listener the click only dismisses.
	 */
	@OnClick(R.id.delete) void onDeleteUserClick() {
		if (mComplainBtnListener != null) {
			mComplainBtnListener.deleteClick();
		}
		dismiss();
	}

	@OnClick(R.id.complain) void ocComplainClick() {
		if (mComplainBtnListener != null) {
			mComplainBtnListener.deleteAndComplainClick();
		}
		dismiss();
	}
}
