package ru.evdedor.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.beeline.oneplusone.client.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.evdedor.dating.chat.ChatClient;
import ru.evdedor.dating.prefs.RatePrefs;
import ru.evdedor.dating.service.MyFirebaseInstanceIdService;
import ru.evdedor.dating.service.RegistrationIntentService;
import ru.evdedor.dating.service.ShutdownService;
import ru.evdedor.dating.ui.activities.MainActivity;
import ru.evdedor.dating.ui.activities.PostSplashActivity;
import ru.evdedor.dating.ui.activities.SettingsProfileEditActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.fragments.dialog.CompleteStarsDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.IncorrectSexDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.NegativeRatingDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.NudityDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.PositiveRatingDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.SpamDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.StarsDialogFragment;
import ru.evdedor.dating.utils.BroadcastUtil;

/** Moderation notices, the rate-app dialog, shutdown and the push token, from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoticesTest.PlayServices.class) // one sandbox for all: the push-token test needs the backend stand-in's state
public class NoticesTest {
    /** The post-splash screen, left stopped behind the main screen as the app leaves it. */
    private ActivityController<PostSplashActivity> postSplash;

    @After
    public void disconnect() {
        MtsZnakomstvaApp.getApplicationComponent().getChatClient().disconnect();
        // runs what the last click queued (ButterKnife re-enables clicks, for every later test, from the main looper)
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Play services (a host program on the device) present and up to date. */
    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void moderationNoticesShowTheirDialogsAndIncorrectSexLeadsToProfileEdit() throws Exception {
        ChatTest.User me = ChatTest.user("Инна", 2, 55.75, 37.61);
        MainActivity main = signIn(me);

        // moderation took the only photo away: the app hides the profile from search and shows the nudity notice
        StandIns.api("PUT", "users/me", me.token, "{\"photos\":[]}");
        PushTest.push("message", "FAIL_IMAGE_MODERATION", "reason", "adult", "url", "https://api-dating.example/v2/storage/0/none.jpg");
        View nudity = ChatTest.dialog(main, NudityDialogFragment.class);
        assertTrue(StandIns.api("GET", "search", me.token, null).getAsJsonObject("response").get("invisible").getAsBoolean());
        nudity.findViewById(R.id.next_button).performClick();
        Screens.waitFor(() -> find(main, NudityDialogFragment.class) == null);
        assertTrue(NudityDialogFragment.isProcessed());

        PushTest.push("message", "FAIL_IMAGE_MODERATION", "reason", "no_persons", "url", "https://api-dating.example/v2/storage/0/none.jpg");
        ChatTest.dialog(main, SpamDialogFragment.class).findViewById(R.id.next_button).performClick();
        Screens.waitFor(() -> find(main, SpamDialogFragment.class) == null);
        assertTrue(SpamDialogFragment.isProcessed());

        // incorrect sex: the post-splash screen behind the main one takes the pop-up; back there, Change opens the profile editor
        PushTest.push("message", "MAYBE_INCORRECT_SEX", "text", "Проверьте пол", "urls", "[\"https://api-dating.example/v2/storage/0/none.jpg\"]");
        Screens.waitFor(() -> find(postSplash.get(), IncorrectSexDialogFragment.class) != null);
        main.finish();
        postSplash.restart().resume();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's window comes up
        ChatTest.dialog(postSplash.get(), IncorrectSexDialogFragment.class).findViewById(R.id.btnChange).performClick();
        started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(SettingsProfileEditActivity.class.getName()));

        // signed out, a moderation push is dropped
        MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs().clear();
        PushTest.push("message", "FAIL_IMAGE_MODERATION", "reason", "adult", "url", "https://api-dating.example/v2/storage/0/none.jpg");
    }

    @Test
    public void rateTimerAsksForStarsAndFiveStarsOpenTheStore() throws Exception {
        ChatTest.User me = ChatTest.user("Рита", 2, 55.75, 37.61);
        RatePrefs rate = MtsZnakomstvaApp.getApplicationComponent().getRatePrefs();
        rate.appendSessionLength(TimeUnit.MINUTES.toMillis(5)); // earlier visits
        MainActivity main = signIn(me);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Details";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, store); // the device's store app

        // the timer asks every 30 s (of real time)
        View stars = await(main, StarsDialogFragment.class, 45);
        stars.findViewById(R.id.star_view_5).performClick();
        await(main, PositiveRatingDialogFragment.class, 20).findViewById(R.id.done).performClick();
        assertEquals(market.getData(), started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getData());
        assertTrue(rate.isRated());
        assertEquals(5, (int) rate.getRatedStars());
    }

    @Test
    public void twoStarsLeadToTheLetter() throws Exception {
        MainActivity main = showRateDialog();
        RatePrefs rate = MtsZnakomstvaApp.getApplicationComponent().getRatePrefs();
        await(main, StarsDialogFragment.class, 20).findViewById(R.id.star_view_2).performClick();
        await(main, NegativeRatingDialogFragment.class, 20).findViewById(R.id.done).performClick();
        Intent letter = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, letter.getAction());
        assertEquals("mailto", letter.getData().getScheme());
        assertTrue(rate.isRated());
        assertNull(rate.getRatedStars());
    }

    @Test
    public void cancelEndsWithThanksAndTheDialogWaitsThreeDays() throws Exception {
        MainActivity main = showRateDialog();
        RatePrefs rate = MtsZnakomstvaApp.getApplicationComponent().getRatePrefs();
        await(main, StarsDialogFragment.class, 20).findViewById(R.id.star_view_2).performClick();
        await(main, NegativeRatingDialogFragment.class, 20).findViewById(R.id.cancel).performClick();
        await(main, CompleteStarsDialogFragment.class, 20).findViewById(R.id.done).performClick();
        Screens.waitFor(() -> find(main, CompleteStarsDialogFragment.class) == null);
        assertFalse(rate.isRated());

        BroadcastUtil.sendShowRateDialog(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(main, StarsDialogFragment.class));
    }

    @Test
    public void removingTheTaskDisconnectsTheChat() throws Exception {
        signIn(ChatTest.user("Зоя", 2, 55.75, 37.61));
        ChatClient chat = MtsZnakomstvaApp.getApplicationComponent().getChatClient();
        Screens.waitFor(chat::isAuthenticated);

        ShutdownService service = Robolectric.buildService(ShutdownService.class, service(ShutdownService.class)).create().startCommand(0, 1).get();
        service.onTaskRemoved(null);
        assertFalse(chat.isAuthenticated());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * The new token goes to the registration service, which, Play services present, asks Firebase for it and posts it for
     * the signed-in user. The token comes from Play services (a host program) and Google's servers, which firebase-iid
     * keeps in its store: the test saves one there as the library does.
     */
    @Test
    public void tokenRefreshPostsTheTokenFromPlayServicesToTheBackend() throws Exception {
        ChatTest.User me = ChatTest.user("Ева", 2, 55.75, 37.61);
        MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs().setAccessToken(me.token);
        if (FirebaseApp.getApps(context()).isEmpty()) {
            // what the build's Firebase configuration gives the app on the device
            FirebaseApp.initializeApp(context(), new FirebaseOptions.Builder()
                    .setApplicationId("1:100000000001:android:0000000000000001").setGcmSenderId("100000000001").build());
        }
        FirebaseInstanceId.getInstance(); // sets up its store
        Context firebase = FirebaseApp.getInstance().getApplicationContext();
        String token = "fcm-token-" + me.id;
        // firebase-iid's entry for (sender id, scope "*"): the token, the app's version code and when it came
        JSONObject entry = new JSONObject().put("token", token)
                .put("appVersion", Integer.toString(firebase.getPackageManager().getPackageInfo(firebase.getPackageName(), 0).versionCode))
                .put("timestamp", System.currentTimeMillis());
        firebase.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|100000000001|*", entry.toString()).commit();

        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        Robolectric.buildIntentService(RegistrationIntentService.class, service(RegistrationIntentService.class)).create().handleIntent();

        Screens.waitFor(() -> token.equals(MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs().getGcmToken()));
        assertEquals("gcm:" + token, StandIns.backend().pushToken(me.token));
    }

    // ---------------------------------------------------------------- helpers

    /** After five minutes of earlier visits, signs in to the main screen and sends the broadcast the rate timer sends. */
    private MainActivity showRateDialog() throws Exception {
        MtsZnakomstvaApp.getApplicationComponent().getRatePrefs().appendSessionLength(TimeUnit.MINUTES.toMillis(5));
        MainActivity main = signIn(ChatTest.user("Вика", 2, 55.75, 37.61));
        BroadcastUtil.sendShowRateDialog(main);
        return main;
    }

    /** Stores the token as the phone sign-in does, then runs the launcher to the main screen as the user moves on. */
    private MainActivity signIn(ChatTest.User u) throws Exception {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs().setAccessToken(u.token);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent next = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(PostSplashActivity.class.getName()));
        splash.pause().stop().destroy(); // the post-splash intent clears the task
        postSplash = Robolectric.buildActivity(PostSplashActivity.class, next).setup();
        next = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName()));
        postSplash.pause();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        postSplash.stop();
        return main;
    }

    /** Waits until the app starts an activity whose intent matches, and gives that intent. */
    private static Intent started(Predicate<Intent> match) throws Exception {
        Intent[] found = new Intent[1];
        Screens.waitFor(() -> {
            Intent intent = shadowOf((Application) context()).getNextStartedActivity();
            if (intent != null && match.test(intent)) found[0] = intent;
            return found[0] != null;
        });
        return found[0];
    }

    /** The intent the app started a service of the class with. */
    private static Intent service(Class<?> type) {
        Intent intent = shadowOf((Application) context()).getNextStartedService();
        while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf((Application) context()).getNextStartedService();
        }
        return intent;
    }

    /** Waits up to the given seconds (of real time) for a dialog of a type anywhere on the activity to be up, and gives its view. */
    private static View await(FragmentActivity activity, Class<? extends Fragment> type, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (find(activity, type) == null || find(activity, type).getView() == null || !find(activity, type).getView().isAttachedToWindow()) {
            assertTrue("no " + type.getSimpleName(), System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return find(activity, type).getView();
    }

    /** A fragment of the type on the activity or inside its fragments. */
    private static Fragment find(FragmentActivity activity, Class<? extends Fragment> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment inside = f.getHost() == null ? null : find(f.getChildFragmentManager(), type);
            if (inside != null) return inside;
        }
        return null;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
