/*
 * Starts push-token registration at creation: after the base setup, it starts
 * RegistrationIntentService if the user is already logged in and Google Play services is usable.
 */
package ru.evdedor.dating.ui.activities.base;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import ru.evdedor.dating.service.RegistrationIntentService;

public abstract class BaseGcmTokenActivity extends BaseGcmNewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState, layout);
        boolean isAlreadyLogged = getAuthPrefs().isAlreadyLogged();
        if (isAlreadyLogged && checkPlayServices()) {
            RegistrationIntentService.start(this);
        }
    }

    /**
     * Returns true only when the result is SUCCESS. A user-fixable problem shows the library's
     * error dialog, with 9000 as its request code; any other problem finishes the activity. Both
     * failure cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.showErrorDialogFragment(this, resultCode, 9000);
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
}
