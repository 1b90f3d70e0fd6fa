/*
 * Robolectric tests of the launcher screen: each builds SplashActivity from a MAIN intent and
 * checks where it ends up. One waits for the sign-in buttons. One stops the backend before start,
 * expects the no-internet fragment and checks that it survives recreation. Two call
 * SplashFragment.onLoadFailed directly to see how a posted load error is shown, or dropped once
 * the activity is destroyed.
 */
package ru.evdedor.dating;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import com.beeline.oneplusone.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.evdedor.dating.api.responses.Response;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.fragments.ErrorNoInternetConnectionFragment;
import ru.evdedor.dating.ui.fragments.SplashFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startShowsSignInButtons() throws Exception {
        // setup() runs create, start and resume, but the buttons appear later, so the test waits
        // on one of them before it checks all four.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Screens.waitFor(() -> activity.findViewById(R.id.signInWithMsisdn).isShown());

        assertNotNull(MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs());
        for (int id : new int[] {R.id.signInWithMsisdn, R.id.signInWithVk, R.id.signInWithFb, R.id.signInWithOk}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void startWithTheConnectionCutShowsTheNoInternetScreen() throws Exception {
        // The token is stored while the backend still runs; stopping it afterwards makes the
        // splash start with a saved token and nothing to reach, so the error fragment must be up
        // right after setup().
        Backend backend = StandIns.backend();
        SignInTest.authPrefs().setAccessToken(SignInTest.account("9032000099", true));
        backend.stop(); // the connection drops
        ActivityController<SplashActivity> app = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        SplashActivity activity = app.get();
        assertTrue(SignInTest.fragment(activity, ErrorNoInternetConnectionFragment.class).getView().isShown());

        // a rotation keeps the app open: the rebuilt splash tries again and shows the screen again
        app.recreate();
        // recreate() replaces the instance that app.get() returns; the old instance must not have
        // been finished by the rebuild.
        assertFalse(activity.isFinishing());
        assertTrue(SignInTest.fragment(app.get(), ErrorNoInternetConnectionFragment.class).getView().isShown());
        assertFalse(app.get().isFinishing());
        app.get().onBackPressed(); // back still leaves the app
        assertTrue(app.get().isFinishing());
    }

    @Test
    public void aFailedLoadShowsItsErrorThoughAnotherResultCameInBetween() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Response failed = new Response();
        failed.code = 1000; // no connection
        // The second getResult call, made after onLoadFailed and before the check, is a later
        // result arriving in between; the screen must still match the first failure.
        SignInTest.fragment(activity, SplashFragment.class).onLoadFailed(LoaderResult.getResult(failed), false, false);
        Response other = new Response();
        other.code = 1004; // another request's failure: service unavailable
        LoaderResult.getResult(other);
        assertTrue(SignInTest.fragment(activity, ErrorNoInternetConnectionFragment.class).getView().isShown());
    }

    @Test
    public void aFailedLoadAfterTheScreenIsLeftShowsNothing() throws Exception {
        ActivityController<SplashActivity> app = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Response failed = new Response();
        failed.code = 1003; // sign-in expired
        SignInTest.fragment(app.get(), SplashFragment.class).onLoadFailed(LoaderResult.getResult(failed), false, false);
        // The activity is destroyed before the main looper runs the error that onLoadFailed
        // posted; the test passes if idling throws nothing.
        app.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle(); // the posted error finds the screen gone and shows nothing
    }
}
