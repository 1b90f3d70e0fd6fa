package ru.evdedor.dating;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.Backend;

import com.beeline.oneplusone.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.fragments.ErrorNoInternetConnectionFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startShowsSignInButtons() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Screens.waitFor(() -> activity.findViewById(R.id.signInWithMsisdn).isShown());

        assertNotNull(MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs());
        for (int id : new int[] {R.id.signInWithMsisdn, R.id.signInWithVk, R.id.signInWithFb, R.id.signInWithOk}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void startWithTheConnectionCutShowsTheNoInternetScreen() throws Exception {
        Backend backend = StandIns.backend();
        SignInTest.authPrefs().setAccessToken(SignInTest.account("9032000099", true));
        backend.stop(); // the connection drops
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(SignInTest.fragment(activity, ErrorNoInternetConnectionFragment.class).getView().isShown());
    }
}
