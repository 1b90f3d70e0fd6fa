package ru.evdedor.dating.ui.fragments.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.api.responses.Response;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.ui.activities.OAuthActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.activities.base.BaseStackActivity;
import ru.evdedor.dating.ui.fragments.ErrorNoInternetConnectionFragment;
import ru.evdedor.dating.ui.fragments.ErrorServiceUnavailableFragment;
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.MainDialogFragment;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.Utils;

public abstract class BaseErrorFragment extends BaseStackFragment {
	private static final String TAG = BaseErrorFragment.class.getName();

	private boolean mCloseLastFragment;
	private AlertDialog mAlertDialog;

	/**
	 * onLoadFailed default handle by response errors and exceptions
	 *
	 * @param exitOnBackClick if true - exit application on return back by out side user click
	 * @param closeLastFragment if true - close last attached fragment on return back
	 */
	public void onLoadFailed(final LoaderResult result,
			final boolean exitOnBackClick, final boolean closeLastFragment) {
		// Posted to a Handler on the calling thread's Looper, so dialogs and fragment swaps run
		// after the current callback returns, not inside it. The response is taken now, as every
		// getResult call in between stores its own response in the same LoaderResult constant.
		final Response response = result.response;
		new Handler().post(new Runnable() {
			@Override public void run() {
				// The user has left the screen: there is nothing to show the error on.
				if (!isAdded()) return;

				// from exceptions
				if (response.getException() != null) {
					final Exception causeException = response.getException();
					Log.e(TAG, causeException.getMessage(), causeException);
				}

				// Nonzero codes choose an error screen directly, and only code 0 looks at the
				// server error list. Any other code gets nothing beyond the log above.
				switch (response.code) {
					case 1000:
					case 1001:
					case 1002:
					case 1005:
						proceedToErrorNoInternetConnectionFragment(exitOnBackClick, closeLastFragment);
						break;
					case 1003: {
						// The title is formatted with the fixed number 300, not the response code.
						// gotoAuthorize true makes OK clear the auth prefs.
						final String title = getString(R.string.dialog_error_default_title, 300);
						proceedToErrorDefaultFragment(title, exitOnBackClick, closeLastFragment, true);
						break;
					}
					case 1004:
						proceedToErrorServiceUnavailableFragment(exitOnBackClick, closeLastFragment);
						break;
					case 0:
						// from server errors
						if (response.errors != null && !response.errors.isEmpty()) {
							// Only the first entry of the error list is acted on. Later entries
							// are ignored.
							final int errorCode = response.errors.get(0).code;
							final String details = parseDetails(response.errors.get(0));
							switch (errorCode) {
								case 100:
								case 101:
								case 202:
								case 203:
								case 204:
								case 400:
								case 401:
								case 402:
								case 403:
								case 404: {
									final String title = getString(R.string.dialog_error_default_title, errorCode);
									proceedToErrorDefaultFragment(title, exitOnBackClick, closeLastFragment, false);
									break;
								}
								// Not cancelable, so the update button is the only way out: it
								// calls gotoMarket and finishes the activity. The dialog is kept
								// in mAlertDialog so onDestroyView can dismiss it.
								case 205:
									mAlertDialog = new AlertDialog.Builder(getContext())
											.setCancelable(false)
											.setTitle("Обновите приложение")
											.setMessage("Для продолжения работы, необходимо обновить приложение")
											.setPositiveButton("Обновить", new DialogInterface.OnClickListener() {
												@Override public void onClick(DialogInterface dialog, int which) {
													Utils.gotoMarket(getActivity());
													getActivity().finish();
												}
											})
											.create()
											;
									mAlertDialog.show();
									break;
								case 300: {
									// OK clears stored data asynchronously. The splash screen
									// opens only when that emits onNext.
									final MainDialogFragment dialogFragment = CreateAlertDialogFragment.newInstanceOk(
											null,
											"Произошла ошибка авторизации.",
											new AlertDialogFragment.SimpleBtnListener() {
												@Override public void doOkClick() {
													getBaseStackActivity().clearDataAsync()
															.subscribe(new ObserverAdapter<Void>() {
																@Override public void onNext(Void result) {
																	SplashActivity.start(getActivity());
																}
															})
													;
												}
											}
									);
									getBaseDialogActivity().createDialog(dialogFragment);
									break;
								}
								case 301: {
									final String titleRules = getString(R.string.dialog_error_default_title, errorCode);
									proceedToErrorDefaultFragment(titleRules, exitOnBackClick, closeLastFragment, true);
									break;
								}
								case 302:
									OAuthActivity.start(getActivity());
									break;
								case 406: {
									final BaseStackActivity baseStackActivity = getBaseStackActivity();
									if (baseStackActivity != null) {
										baseStackActivity.createDialog(
												CreateAlertDialogFragment.newInstanceOk(
														getString(R.string.error_msisdn_already_exist_title),
														getString(R.string.error_msisdn_already_exist_text),
														null
												)
										);
									}
									break;
								}
								// Unlisted codes show the details text, and OK then closes the
								// last fragment if requested. With null details nothing is shown.
								default:
									if (details != null) {
										final MainDialogFragment dialogFragment = CreateAlertDialogFragment.newInstanceAlertComplaintsOk(
												null,
												details,
                                                new AlertDialogFragment.SimpleBtnListener() {
                                                    @Override public void doOkClick() {
                                                        // Set only on confirmation, so the fragment closes
                                                        // after the user taps OK and not when the dialog
                                                        // appears.
                                                        mCloseLastFragment = closeLastFragment;
                                                        closeLastFragment();
                                                    }
                                                }
                                        );
                                        getBaseDialogActivity().createDialog(dialogFragment);
                                    }
                                    break;
							}
						}
						break;
                }
			}
		});
	}

    /**
     * Returns null when details is null or its toString throws. The default branch then shows
     * nothing.
     */
    private String parseDetails(Response.Error errors) {
        String details = null;
        try {
            details = errors.details.toString();
        } catch (Exception e) {
        }
        return details;
    }

	@Override
	public void onResume() {
		super.onResume();
		// When an error screen was pushed with closeLastFragment true, coming back here pops this
		// fragment. Any exception is swallowed.
		try { closeLastFragment();}catch (Exception e){}
	}

	/**
	 * close last fragment in ProceedMode after finish procedure
	 */
	private void closeLastFragment() {
		if (mCloseLastFragment) {
			// Reset before onBackPressed so each request closes at most one fragment, even if this
			// fragment resumes again.
			mCloseLastFragment = false;

			dismissProgressDialog();

			try {
				getActivity().onBackPressed();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * @param exitOnBackClick if true - exit application on return back by out side user click
	 * @param closeLastFragment if true - close last attached fragment on return back
	 */
	private void proceedToErrorServiceUnavailableFragment(
			final boolean exitOnBackClick, final boolean closeLastFragment) {

		// Remembered so that onResume closes this fragment once the user returns from the error
		// screen.
		mCloseLastFragment = closeLastFragment;

		final BaseStackActivity baseStackActivity = getBaseStackActivity();
		if (baseStackActivity != null) {
			baseStackActivity.replaceToFragment(ErrorServiceUnavailableFragment.create(exitOnBackClick));
		}
	}

	/**
	 * @param exitOnBackClick if true - exit application on return back by out side user click
	 * @param closeLastFragment if true - close last attached fragment on return back
	 */
	private void proceedToErrorNoInternetConnectionFragment(
			final boolean exitOnBackClick, final boolean closeLastFragment) {

		mCloseLastFragment = closeLastFragment;

		final BaseStackActivity baseStackActivity = getBaseStackActivity();
		if (baseStackActivity != null) {
			baseStackActivity.replaceToFragment(ErrorNoInternetConnectionFragment.create(exitOnBackClick));
		}
	}

	/**
	 * @param title user readable description
	 * @param exitOnBackClick if true - exit application on return back by out side user click
	 * @param closeLastFragment if true - close last attached fragment on return back
	 */
	protected void proceedToErrorDefaultFragment(final String title,
			final boolean exitOnBackClick, final boolean closeLastFragment,
			final boolean gotoAuthorize) {

		mCloseLastFragment = closeLastFragment;

		getAnalyticsManager().logErrorPopup(title);

		final MainDialogFragment dialogFragment = CreateAlertDialogFragment.newInstanceOk(null, title, new AlertDialogFragment.SimpleBtnListener() {
			@Override public void doOkClick() {
				// gotoAuthorize takes precedence: when it is true, exitOnBackClick has no effect.
				if (gotoAuthorize) {
					try { getAuthPrefs().clear();}
					catch (Exception ex) { ex.printStackTrace();}
				}
				else if (exitOnBackClick) {
					getActivity().finish();
				}
			}
		}
		);
		getBaseDialogActivity().createDialog(dialogFragment);
	}

    @Override public void onDestroyView() {
        // Keeps the update dialog from outliving the fragment's view.
        if (mAlertDialog != null) {mAlertDialog.dismiss();}
        super.onDestroyView();
    }
}
