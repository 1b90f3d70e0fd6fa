package ru.evdedor.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.evdedor.dating.StandIns.api;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;


import backend.Backend;

import com.beeline.oneplusone.client.R;

import com.google.android.gms.location.LocationListener;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.evdedor.dating.api.responses.PushName;
import ru.evdedor.dating.db.ChatUser;
import ru.evdedor.dating.location.LocationPublisherImpl;
import ru.evdedor.dating.service.LocationService;
import ru.evdedor.dating.service.MyFirebaseMessagingService;
import ru.evdedor.dating.ui.activities.ChatActivity;
import ru.evdedor.dating.ui.activities.MainActivity;
import ru.evdedor.dating.ui.activities.PostSplashActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.fragments.dialog.HeartMatchNotificationDialogFragment;
import ru.evdedor.dating.utils.InAppBadgeHelper;
import ru.evdedor.dating.utils.PushMatch;

/** Push messages as FCM hands them to the app's messaging service, and what the app makes of them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void newMatchWhileClosedPostsNotificationWhoseTapOpensTheChat() throws Exception {
        Account me = Account.signUp("79160000101", "Ivan", 1);
        Account her = Account.signUp("79160000102", "Anna", 2);
        // The app is opened and closed before the likes, so the chat user found after the push was
        // stored by the push handling, not by that first run.
        openAndClose(me);
        me.like(her);
        her.like(me);

        // The mutual likes above create the match, and the message carries her id and name as data
        // fields.
        push("message", "NEW_MATCH", "user_id", her.id, "user_name", "Anna");
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is awaited, and its text must name the match.
        Screens.waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(notification).getContentText().toString().contains("Anna"));
        assertNotNull(ChatUser.load(Integer.parseInt(her.id)));

        notification.contentIntent.send();
        // Idling the main looper runs the work the send queued, so the launch shows up among the
        // started activities.
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // The launch goes to the splash, carrying the match as a PushMatch with her id and name
        // under extra_push.
        assertEquals(new PushMatch(Integer.parseInt(her.id), "Anna"), launch.getSerializableExtra("extra_push"));

        // the launcher routes the push: post-splash, the main screen, whose match dialog opens the chat
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Each screen is built from the intent the previous one started, as next() finds it.
        Intent postSplash = next(PostSplashActivity.class);
        Robolectric.buildActivity(PostSplashActivity.class, postSplash).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
        // The match dialog counts only once its view exists, and its start-chat button must open
        // the chat for her id.
        Screens.waitFor(() -> dialog(main) != null);
        dialog(main).getView().findViewById(R.id.btnStartChat).performClick();
        Intent chat = next(ChatActivity.class);
        assertEquals(her.id, ((ChatUser) chat.getSerializableExtra("extra_user")).getUserId());
    }

    @Test
    public void userRemovedDeletesTheChatAndResetsItsBadge() throws Exception {
        Account me = Account.signUp("79160000121", "Petr", 1);
        Account her = Account.signUp("79160000122", "Polina", 2);
        me.like(her);
        her.like(me);
        // Here the likes come before the first run, so the chat user already exists before any
        // push.
        openAndClose(me);
        int herId = Integer.parseInt(her.id);
        assertNotNull(ChatUser.load(herId));

        push("message", "NEW_MESSAGE", "user_id", her.id, "user_name", "Polina");
        // A new-message push raises the unread message badge to 1.
        assertEquals(1, InAppBadgeHelper.messages());

        // Removal uses removed_user_id rather than user_id. It must delete her chat user and bring
        // the badge back to 0.
        push("message", "USER_REMOVED", "removed_user_id", her.id);
        assertNull(ChatUser.load(herId));
        assertEquals(0, InAppBadgeHelper.messages());
    }

    @Test
    public void locationFixReachesTheBackendAndTheAlarmTakesOverWhenTheTaskIsRemoved() throws Exception {
        Account me = Account.signUp("79160000131", "Roman", 1);
        openAndClose(me);
        LocationService.Companion.start(context());
        Intent start = shadowOf((Application) context()).getNextStartedService();
        // Started services are drained until the LocationService one appears, skipping intents
        // without a component or for other services.
        while (start.getComponent() == null || !start.getComponent().getClassName().equals(LocationService.class.getName())) {
            start = shadowOf((Application) context()).getNextStartedService();
        }
        // The service is created and given one start command with the intent found.
        LocationService service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1).get();

        // the fused provider (a device service) delivers a fix in Moscow to the listener the app registers
        Location fix = new Location("fused");
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        // The listener field is private, so it is read reflectively from the publisher held by the
        // app's component and then called directly with the fix.
        Field listener = LocationPublisherImpl.class.getDeclaredField("mBalancedPowerAccuracyLocationListener");
        listener.setAccessible(true);
        ((LocationListener) listener.get(MtsZnakomstvaApp.getApplicationComponent().getLocationPublisher())).onLocationChanged(fix);
        Screens.waitFor(() -> {
            try {
                return "Москва".equals(me.get("users/me").getAsJsonObject("response").get("city").getAsString());
            } catch (Exception e) {
                return false;
            }
        });

        // Removing the task must schedule a repeating alarm every 60 000 ms whose pending intent
        // carries action.background.
        service.onTaskRemoved(null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(60_000, alarm.getIntervalMs());
        assertEquals("action.background", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void pushWhoseSettingIsOffPostsNothing() throws Exception {
        Account me = Account.signUp("79160000111", "Oleg", 1);
        Account her = Account.signUp("79160000112", "Olga", 2);
        openAndClose(me);
        me.like(her);
        her.like(me);
        // Only NEW_MATCH is switched off in the push settings.
        MtsZnakomstvaApp.getApplicationComponent().getSettingsAppPrefs()
                .setPushNotificationSettings(Collections.singletonMap(PushName.NEW_MATCH, false));

        push("message", "NEW_MATCH", "user_id", her.id, "user_name", "Olga");
        // Absence cannot be waited for, so the test sleeps a second and drains the main looper
        // before checking.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Neither a notification nor a chat user may result.
        assertEquals(0, shadowOf(notifications).size());
        assertNull(ChatUser.load(Integer.parseInt(her.id)));
    }

    /** The new-match dialog the main screen shows, once its view is up. */
    static Fragment dialog(MainActivity main) {
        // Returns the first match dialog whose view exists, or null, so callers can poll it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HeartMatchNotificationDialogFragment && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    /** Waits until the app starts an activity of the given class and returns its intent. */
    static Intent next(Class<?> activity) throws Exception {
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> {
            // getNextStartedActivity consumes each intent, so starts of other classes are dropped
            // until one of the wanted class turns up.
            Intent intent = shadowOf((Application) context()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Stores the account's token as sign-in does, opens the app until it leaves the splash, and closes it. */
    static void openAndClose(Account account) throws Exception {
        // The token is stored and location permission granted before the splash is built.
        MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs().setAccessToken(account.token);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Waits only until the splash starts any activity, then clears all queued starts so later
        // next() calls see only what the test causes.
        Screens.waitFor(() -> shadowOf((Application) context()).peekNextStartedActivity() != null);
        shadowOf((Application) context()).clearNextStartedActivities();
        // The splash is paused, stopped and destroyed, leaving no activity running when the push
        // arrives.
        splash.pause().stop().destroy();
    }

    /** Hands the service a data message the way FCM delivers one. */
    static void push(String... keyValues) {
        Bundle data = new Bundle();
        // Arguments are key, value pairs; an odd count ends in an out-of-bounds error on the last
        // key.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        // A new service is set up for each message, and the bundle is wrapped in a RemoteMessage
        // as its data payload.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user of the backend stand-in, signed up by phone through its HTTP API. */
    static final class Account {
        final String token;
        final String id;

        private Account(String token, String id) {
            this.token = token;
            this.id = id;
        }

        static Account signUp(String msisdn, String name, int sex) throws Exception {
            StandIns.backend();
            api("GET", "auth/code?msisdn=" + msisdn, null, null);
            String token = api("GET", "auth/login?msisdn=" + msisdn + "&code=" + Backend.lastSms(msisdn), null, null)
                    .get("token").getAsString();
            JsonObject me = api("PUT", "users/me", token, "{\"name\":\"" + name + "\",\"birth_date\":\"1995-05-05\",\"sex\":" + sex
                    + ",\"photos\":[\"https://api-dating.example/v2/storage/p/" + msisdn + ".jpg\"]}");
            return new Account(token, me.getAsJsonObject("response").get("id").getAsString());
        }

        void like(Account other) throws Exception {
            // Posts a like for the other account with this account's token; the tests make a match
            // from one like in each direction.
            api("POST", "rates", token, "{\"rates\":[{\"user_id\":\"" + other.id + "\",\"rate\":\"like\"}]}");
        }

        JsonObject get(String path) throws Exception {
            // GETs the path with this account's token and returns the JSON object.
            return api("GET", path, token, null);
        }
    }
}
