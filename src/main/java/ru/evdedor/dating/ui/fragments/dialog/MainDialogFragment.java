/*
 * Base class for the dialog fragments. It carries a DialogType through the argument Bundle, lets
 * subclasses replace back-button handling, and offers view helpers that tolerate null plus
 * accessors to shared services on the application component. Subclass factories build their
 * arguments with createBundle so that onCreate can read the type back, defaulting to ALERT_OK when
 * none is stored. onCreateDialog installs a Dialog whose back press runs the Action0 given to
 * setOnBackPressed, and falls back to the default Dialog handling when that action is null.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import ru.evdedor.dating.MtsZnakomstvaApp;
import ru.evdedor.dating.analytics.AnalyticsManager;
import ru.evdedor.dating.api.NewApi;
import ru.evdedor.dating.prefs.AuthPrefs;
import ru.evdedor.dating.prefs.LoginPrefs;
import ru.evdedor.dating.prefs.SubscriptionPrefs;
import ru.evdedor.dating.utils.PhotoHelper;

import rx.functions.Action0;

public abstract class MainDialogFragment extends DialogFragment {

    protected DialogType mDialogType;
    private Action0 onBackPressed;

    /**
     * Subclass factories add their own extras to the returned Bundle before calling setArguments,
     * as IncorrectSexDialogFragment.create does.
     */
    protected static Bundle createBundle(DialogType type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("dialog_type", type);
        return bundle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // The field is read at the moment of the press, so setOnBackPressed may be called
                // at any time before it, and passing null restores the default handling.
                if (onBackPressed != null) {
                    onBackPressed.call();
                } else {
                    super.onBackPressed();
                }
            }
        };
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments are null for a fragment that was created without setArguments, so the type
        // then stays null and takes the default below.
        if (arguments != null) {
            mDialogType = (DialogType) arguments.getSerializable("dialog_type");
        }
        if (mDialogType == null) {
            mDialogType = DialogType.ALERT_OK;
        }
        setCancelable(true);
    }

    protected void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * When the text is null, the view is set to GONE instead of being cleared. For example,
     * setText(title, null) hides the title so that it takes no space.
     */
    protected void setText(TextView textView, String text) {
        if (textView != null && text != null) {
            textView.setText(text);
        } else {
            setVisibility(textView, false);
        }
    }

    protected void setVisibility(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void requestFocus(View view) {
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Each accessor fetches its service from the application component on every call, without
     * caching it in the fragment.
     */
    protected PhotoHelper getPhotoHelper() {
        return MtsZnakomstvaApp.getApplicationComponent().getPhotoHelper();
    }

    protected LoginPrefs getLoginPrefs() {
        return MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs();
    }

    protected SubscriptionPrefs getSubscriptionPrefs() {
        return MtsZnakomstvaApp.getApplicationComponent().getSubscriptionPrefs();
    }

    protected AnalyticsManager getAnalyticsManager() {
        return MtsZnakomstvaApp.getApplicationComponent().getAnalyticsManager();
    }

    protected NewApi getNewApi() {
        return MtsZnakomstvaApp.getApplicationComponent().getNewApi();
    }

    protected AuthPrefs getAuthPrefs() {
        return MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs();
    }

    protected void setOnBackPressed(Action0 onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    /**
     * Stored in the arguments as a Serializable. Java serializes enum constants by name, so
     * renaming a constant breaks reading back an argument Bundle that was saved earlier.
     */
    protected enum DialogType {
        ALERT_OK,
        ALERT_OK_CANCEL,
        ALERT_YES_NO,
        ALERT_LOGOUT_CANCEL,
        ALERT_REMOVE_CANCEL,
        ALERT_GO_TO_ANDROID_SETTINGS,
        ALERT_UN_SUBSCRIBE
    }
}
