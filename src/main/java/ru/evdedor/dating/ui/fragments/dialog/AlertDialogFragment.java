/*
 * Base class for the app's simple alert dialogs. Static factories put a title, a text and a
 * Parcelable button listener into an arguments Bundle built by createBundle for one DialogType,
 * and onCreate reads them back. initViews, run from onActivityCreated, routes OK and Cancel clicks
 * to that listener, fills in the texts and picks button labels by mDialogType. The dialog cannot
 * be cancelled unless a subclass changes that after super.onCreate.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.beeline.oneplusone.client.R;

public abstract class AlertDialogFragment extends MainDialogFragment {
	@Nullable @BindView(R.id.btnClose) protected View btnClose;
	@Nullable @BindView(R.id.title) protected TextView title;
	@Nullable @BindView(R.id.text) protected TextView text;
	@Nullable @BindView(R.id.btnOk) protected TextView btnOk;
	@Nullable @BindView(R.id.btnCancel) protected TextView btnCancel;

	private String mTitle;
	private String mText;
	private IBtnListener mBtnListener;

	/**
	 * The factories differ only in the DialogType handed to createBundle, and initViews later uses
	 * that type to choose button labels and visibility.
	 */
	protected static Bundle bundleAlertOk(final String title, final String text,
			final IBtnListener btnListener) {

		return initArgs(createBundle(DialogType.ALERT_OK), title, text, btnListener);
	}

	protected static Bundle bundleAlertOkCancel(final String title, final String text,
			final IBtnListener btnListener) {

		return initArgs(createBundle(DialogType.ALERT_OK_CANCEL), title, text, btnListener);
	}

	protected static Bundle bundleAlertYesNo(final String title, final String text,
			final IBtnListener btnListener) {

		return initArgs(createBundle(DialogType.ALERT_YES_NO), title, text, btnListener);
	}

	protected static Bundle bundleAlertLogoutCancel(final String title, final String text,
			final IBtnListener btnListener) {

		return initArgs(createBundle(DialogType.ALERT_LOGOUT_CANCEL), title, text, btnListener);
	}

	protected static Bundle bundleAlertRemoveCancel(final String title, final String text,
			final IBtnListener btnListener) {

		return initArgs(createBundle(DialogType.ALERT_REMOVE_CANCEL), title, text, btnListener);
	}

	protected static Bundle bundleAlertAndroidSettings(final String title, final String text,
			final IBtnListener btnListener) {

		return initArgs(createBundle(DialogType.ALERT_GO_TO_ANDROID_SETTINGS), title, text, btnListener);
	}

	/**
	 * The title is stored as null, which in initViews also switches the body text to black.
	 */
	protected static Bundle bundleAlertUnSubscribe(final String text, final IBtnListener btnListener) {
		return initArgs(createBundle(DialogType.ALERT_UN_SUBSCRIBE), null, text, btnListener);
	}

	/**
	 * The keys "title", "text" and "btn_listener" must match the ones read in onCreate; null
	 * values are stored and read back as null.
	 */
	private static Bundle initArgs(final Bundle args, final String title, final String text,
			final IBtnListener btnListener) {

		args.putString("title", title);
		args.putString("text", text);
		args.putParcelable("btn_listener", btnListener);
		return args;
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, R.style.Theme_TransparentDialog);
		// Back presses and outside taps do not close the dialog, so closing is left to the button
		// handlers.
		setCancelable(false);

		final Bundle args = getArguments();
		// Without arguments all three fields stay null, so the texts are set to null and OK or
		// Cancel only dismisses.
		if (args != null) {
			mTitle = args.getString("title");
			mText = args.getString("text");
			mBtnListener = args.getParcelable("btn_listener");
		}
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews();
	}

	/**
	 * Runs from onActivityCreated, after the subclass has bound its views. Overrides must call
	 * super so the click wiring and labels are still applied.
	 */
	@CallSuper protected void initViews() {
		setOnClickListener(btnOk, new View.OnClickListener() {
			@Override public void onClick(final View v) {
				if (mBtnListener != null) {mBtnListener.doOkClick();}
				dismiss();
			}
		})
		;

		setOnClickListener(btnCancel, new View.OnClickListener() {
			@Override public void onClick(final View v) {
				if (mBtnListener != null) {mBtnListener.doCancelClick();}
				dismiss();
			}
		})
		;

		setText(title, mTitle);
		setText(text, mText);

		if (mTitle == null && text != null) {
			text.setTextColor(getContext().getResources().getColor(android.R.color.black));
		}

		switch (mDialogType) {
			// ALERT_OK has no break: after hiding Cancel it falls through and shares the OK_CANCEL
			// labels. Any type not listed leaves the button texts untouched here.
			case ALERT_OK:
				setVisibility(btnCancel, false);
			case ALERT_OK_CANCEL:
				setText(btnOk, getString(R.string.dialog_fragment_alert_btn_ok));
				setText(btnCancel, getString(R.string.dialog_fragment_alert_btn_cancel));
				break;
					
			case ALERT_UN_SUBSCRIBE:
				setText(btnOk, getString(R.string.dialog_unsubscribe_ok));
				setText(btnCancel, getString(R.string.dialog_unsubscribe_cancel));
                break;				
            case ALERT_YES_NO:
				setText(btnOk, getString(R.string.dialog_fragment_alert_btn_yes));
				setText(btnCancel, getString(R.string.dialog_fragment_alert_btn_no));
				break;

			case ALERT_LOGOUT_CANCEL:
				setText(btnOk, getString(R.string.dialog_fragment_alert_btn_logout));
				setText(btnCancel, getString(R.string.dialog_fragment_alert_btn_cancel));
				break;

			case ALERT_REMOVE_CANCEL:
				setText(btnOk, getString(R.string.dialog_fragment_alert_btn_remove));
				setText(btnCancel, getString(R.string.dialog_fragment_alert_btn_cancel));
				break;

			case ALERT_GO_TO_ANDROID_SETTINGS:
				setText(btnOk, getString(R.string.dialog_fragment_alert_btn_settings));
				setVisibility(btnCancel, false);
				break;
		}

		requestFocus(btnOk);
	}

	/**
	 * Click handlers read mBtnListener when a click happens, so a listener set after onCreate
	 * replaces the one taken from the arguments.
	 */
	protected void setBtnListener(final IBtnListener btnListener) {
		mBtnListener = btnListener;
	}

	/**
	 * Extends Parcelable so a listener can be carried in the fragment's arguments Bundle.
	 */
	public interface IBtnListener extends Parcelable {
		void doOkClick();
		void doCancelClick();
	}

	/**
	 * writeToParcel stores nothing and CREATOR always builds a plain SimpleBtnListener. A listener
	 * restored from a parcel, such as an anonymous subclass, therefore comes back with empty
	 * callbacks.
	 */
	public static class SimpleBtnListener implements IBtnListener {

		@Override public int describeContents() {
			return 0;
		}

		@Override public void writeToParcel(final Parcel dest, final int flags) {
		}

		@Override public void doOkClick() {
		}

		@Override public void doCancelClick() {
		}

		public static final Creator<IBtnListener> CREATOR = new Creator<IBtnListener>() {
			public IBtnListener createFromParcel(final Parcel in) {
				return new SimpleBtnListener();
			}

			public IBtnListener[] newArray(final int size) {
				return new SimpleBtnListener[size];
			}
		};
	}
}
