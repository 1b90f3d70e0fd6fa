/*
 * End-to-end Robolectric tests for the app's card deck and the screens it leads to, run against
 * the backend reached through StandIns. Static helpers sign users up over the HTTP API and then
 * start the app with the stored token, from SplashActivity to MainActivity. They poll with
 * Screens.waitFor until a card, dialog or started activity appears, and only then click it.
 * Outcomes are checked back through the same API. Each test puts its users at a latitude no other
 * test uses. The @Before step resets static animation and click-debounce state that one test would
 * otherwise pass to the next.
 */
package ru.evdedor.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.evdedor.dating.StandIns.api;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beeline.oneplusone.client.R;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.nineoldandroids.animation.ValueAnimator;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import backend.Backend;
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity;
import ru.evdedor.dating.ui.activities.BuySuperLikeActivity;
import ru.evdedor.dating.ui.activities.ChatActivity;
import ru.evdedor.dating.ui.activities.HeartAgeLimitActivity;
import ru.evdedor.dating.ui.activities.HeartProfileActivity;
import ru.evdedor.dating.ui.activities.MainActivity;
import ru.evdedor.dating.ui.activities.PhotoViewActivity;
import ru.evdedor.dating.ui.activities.SettingsProfileActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.activities.base.BaseTabLayoutActivity;
import ru.evdedor.dating.ui.fragments.HeartEmptyFragment;
import ru.evdedor.dating.ui.fragments.HeartHiddenModeFragment;
import ru.evdedor.dating.ui.fragments.SettingsListFragment;
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.HeartBanDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.HeartMatchNotificationDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.SuperLikeButtonDialogFragment;
import ru.evdedor.dating.utils.AdvertisementType;

@RunWith(RobolectricTestRunner.class)
public class HeartTest {
    /**
     * Appended to each phone number so two sign-ups that land on the same nanoTime remainder still
     * differ; being static, it keeps counting across all tests in the class.
     */
    private static int nextPhone = 0;

    /**
     * Undoes what an earlier test's last steps leave in static state that outlives its main looper: the cards'
     * animations (nineoldandroids keeps running and delayed animators in static lists, which then stop new ones from
     * being driven) and ButterKnife's click debounce (switched off by a click until a runnable posted to that looper
     * runs; left off, every @OnClick is ignored).
     */
    @Before
    public void dropStaticStateOfEarlierTests() throws Exception {
        ValueAnimator.clearAllAnimations();
        // Read by reflection and set with a null target, which Java allows only because the field
        // is static.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Signs a new user up by phone (auth/code, the SMS, auth/login), fills the profile, puts them at lat with a photo. */
    static String signUp(String name, int sex, double lat) throws Exception {
        // Age 25 keeps the default user clear of the age-limit screen that
        // underAgeUserGetsTheAgeLimitScreen reaches with 16.
        return signUp(name, sex, lat, 25);
    }

    static String signUp(String name, int sex, double lat, int age) throws Exception {
        StandIns.backend();
        // String concatenation, not addition: with a remainder of 1234567 and counter 3 the number
        // is "790012345673".
        String msisdn = "7900" + System.nanoTime() % 10_000_000 + (nextPhone++);
        api("GET", "auth/code?msisdn=" + msisdn, null, null);
        // Backend.lastSms gives the code the backend would have texted, so login completes without
        // any phone.
        String token = api("GET", "auth/login?msisdn=" + msisdn + "&code=" + Backend.lastSms(msisdn), null, null).get("token").getAsString();
        // Going back age years and then one more day puts the birthday at yesterday, so the user
        // has fully reached that age even under a strict comparison.
        String birth = LocalDate.now().minusYears(age).minusDays(1).toString();
        // The JSON is built by hand, so a name containing a quote would break it; tests pass 1 for
        // Anna and Vera and 2 for Boris.
        api("PUT", "users/me", token, "{\"name\":\"" + name + "\",\"sex\":" + sex + ",\"birth_date\":\"" + birth + "\"}");
        // Only latitude varies between tests; longitude is the same for every user.
        api("PUT", "users/me/location", token, "{\"latitude\":" + lat + ",\"longitude\":37.61}");
        // A hand-made multipart body with boundary "b": part header, an 8x8 PNG whose pixels are
        // all zero, then the closing boundary.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--b\r\nContent-Disposition: form-data; name=\"fileUpload\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", body);
        body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        // Sent through StandIns.request because the body is binary; the path needs the user's id,
        // which costs one more users/me call.
        StandIns.request("POST", "storage/" + id(token) + "/a.png", token, "multipart/form-data; boundary=b", body.toByteArray());
        return token;
    }

    static String id(String token) throws Exception {
        // The id sits inside the "response" object, unlike the login token, which is top-level.
        return api("GET", "users/me", token, null).getAsJsonObject("response").get("id").getAsString();
    }

    /** Test code pays for what the account buys: a subscription, or a pack of one super-like. */
    static void pay(String token, String path, String json) throws Exception {
        // The backend accepts purchases only while paid is set; finally clears it even when the
        // call throws, so later calls in the test are not paid.
        StandIns.backend().setPaid(true);
        try {
            api("POST", path, token, json);
        } finally {
            StandIns.backend().setPaid(false);
        }
    }

    static void subscribe(String token) throws Exception {
        pay(token, "users/me/subscription", "{\"subscription\":{\"type\":\"inapp\",\"tariff\":\"week_subscription\"}}");
    }

    /** Names of the users the stand-in would put in this account's deck now. */
    static List<String> deck(String token) {
        List<String> names = new ArrayList<>();
        // At most 20 names, in the order the search response lists them.
        api("GET", "search/users?limit=20", token, null).getAsJsonArray("response").forEach(u -> names.add(u.getAsJsonObject().get("name").getAsString()));
        return names;
    }

    /** The next activity the app starts that is of the given class (others are passed over). */
    static Intent started(Class<? extends Activity> type) throws Exception {
        // The started-activity queue is consumed: intents of other classes, and those without a
        // component, are dropped for good.
        Application app = RuntimeEnvironment.getApplication();
        // An array because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** The dialog the app shows last, once it is of the given class and has its views. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(AppCompatActivity activity, Class<T> type) throws Exception {
        // The dialog is found by the tag "dialog"; waiting also for its view means its layout
        // exists before the caller clicks inside it.
        Screens.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            return type.isInstance(f) && f.getView() != null;
        });
        // Looked up again rather than captured, since the wait only returns whether it succeeded.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Stores the token as the app's sign-in does, starts the app and follows it to the main screen. */
    static MainActivity openMain(String token) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted first so the start does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The token must be stored before SplashActivity is built, which reads the signed-in state
        // as it starts.
        MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs().setAccessToken(token);
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Activity current = null;
        // Follows up to five started activities, opening each in turn; if none of them is
        // MainActivity, the cast on return throws.
        for (int i = 0; i < 5 && !(current instanceof MainActivity); i++) {
            Intent[] next = new Intent[1];
            Screens.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            current = open(next[0]);
        }
        return (MainActivity) current;
    }

    static <T extends Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The top card of the swipe deck once the deck shows one. */
    static View topCard(MainActivity main) throws Exception {
        Screens.waitFor(() -> {
            SwipeFlingAdapterView deck = main.findViewById(R.id.swipeView);
            // The last child is treated as the top card, being drawn last; isShown excludes a card
            // not yet visible.
            return deck != null && deck.getChildCount() > 0 && deck.getChildAt(deck.getChildCount() - 1).isShown();
        });
        SwipeFlingAdapterView deck = main.findViewById(R.id.swipeView);
        return deck.getChildAt(deck.getChildCount() - 1);
    }

    /** Passes the two tutorial cards a new user sees first, as the user does. */
    static void passTutorial(MainActivity main) throws Exception {
        topCard(main);
        SwipeFlingAdapterView deck = main.findViewById(R.id.swipeView);
        // The count includes the two tutorial cards; rating each removes one, so with two users in
        // the deck it goes 4, then 3, then 2.
        int cards = deck.getAdapter().getCount();
        topCard(main).findViewById(R.id.btnDecline).performClick();
        // Waiting for the count to drop keeps the second click off a card that is still leaving.
        Screens.waitFor(() -> deck.getAdapter().getCount() == cards - 1);
        topCard(main).findViewById(R.id.btnAccept).performClick();
        Screens.waitFor(() -> deck.getAdapter().getCount() == cards - 2);
    }

    static View topCardOrNull(MainActivity main) {
        SwipeFlingAdapterView deck = main.findViewById(R.id.swipeView);
        // No waiting: null when the deck view is missing or has no children.
        return deck == null || deck.getChildCount() == 0 ? null : deck.getChildAt(deck.getChildCount() - 1);
    }

    /** The top card once it shows the user of that name. */
    static View top(MainActivity main, String name) throws Exception {
        Screens.waitFor(() -> {
            View card = topCardOrNull(main);
            // Cards with no name view, and cards naming someone else, are passed over until the
            // named user is on top.
            return card != null && card.isShown() && card.findViewById(R.id.name) != null && name.equals(name(card));
        });
        return topCardOrNull(main);
    }

    /** The top card once it shows that user and offers to return the card rated before (the rate has come back). */
    static View returnable(MainActivity main, String name) throws Exception {
        Screens.waitFor(() -> {
            View card = topCardOrNull(main);
            return card != null && card.isShown() && card.findViewById(R.id.name) != null && name.equals(name(card))
                    && card.findViewById(R.id.btnReturn).isEnabled();
        });
        return topCardOrNull(main);
    }

    static void emptyDeck(MainActivity main) throws Exception {
        // When no cards are left, the empty-deck fragment takes the deck's place in
        // fragmentContainer.
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HeartEmptyFragment);
    }

    static String name(View card) {
        return ((TextView) card.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void likeBySwipeAndDislikeByButtonRateTheCardsUntilTheDeckIsEmpty() throws Exception {
        // All three share latitude 10, so Boris's deck holds Anna and Vera after the tutorial.
        String anna = signUp("Anna", 1, 10);
        String vera = signUp("Vera", 1, 10);
        MainActivity main = openMain(signUp("Boris", 2, 10));
        passTutorial(main);

        swipeRight(top(main, "Anna"));
        // Vera is declined by button only after the swipe's rate has returned, so the two rates
        // reach the server in order.
        returnable(main, "Vera").findViewById(R.id.btnDecline).performClick();

        emptyDeck(main);
        // Only the swipe counts as a like: Anna receives one and Vera none.
        assertEquals(1, api("GET", "rates/received_likes", anna, null).getAsJsonArray("response").size());
        assertEquals(0, api("GET", "rates/received_likes", vera, null).getAsJsonArray("response").size());
    }

    @Test
    public void returnBringsBackTheLastRatedCardAndDeletesTheRate() throws Exception {
        signUp("Anna", 1, 12);
        signUp("Vera", 1, 12);
        String boris = signUp("Boris", 2, 12);
        // Return needs a subscription (see superLikeAndReturnNeedASubscription), so Boris
        // subscribes before the app starts.
        subscribe(boris);
        MainActivity main = openMain(boris);
        passTutorial(main);

        top(main, "Anna").findViewById(R.id.btnDecline).performClick();
        View vera = returnable(main, "Vera");
        // Once Anna is declined, the server's deck for Boris holds only Vera.
        assertEquals(Arrays.asList("Vera"), deck(boris));
        vera.findViewById(R.id.btnReturn).performClick();

        top(main, "Anna");
        // Deleting the rate puts Anna back in the server's deck as well, making two names again.
        Screens.waitFor(() -> deck(boris).size() == 2);
    }

    @Test
    public void superLikeAndReturnNeedASubscription() throws Exception {
        signUp("Anna", 1, 14);
        signUp("Vera", 1, 14);
        MainActivity main = openMain(signUp("Boris", 2, 14));
        passTutorial(main);

        top(main, "Anna").findViewById(R.id.superLike).performClick();
        // Without a subscription, the super-like button opens the purchase screen and names
        // SUPER_LIKE as the reason.
        assertEquals(AdvertisementType.SUPER_LIKE, started(BuySubscriptionActivity.class).getSerializableExtra("EXTRA_PARAM_START_SCREEN"));
        // Anna is still on top, because the super-like attempt did not rate her.
        top(main, "Anna").findViewById(R.id.btnDecline).performClick();
        returnable(main, "Vera").findViewById(R.id.btnReturn).performClick();
        assertEquals(AdvertisementType.RETURN, started(BuySubscriptionActivity.class).getSerializableExtra("EXTRA_PARAM_START_SCREEN"));
    }

    @Test
    public void superLikeSendsItsMessage() throws Exception {
        String anna = signUp("Anna", 1, 16);
        String boris = signUp("Boris", 2, 16);
        subscribe(boris);
        // Besides the subscription, Boris buys a pack of one super-like (tariff superlike1);
        // sending needs both.
        pay(boris, "users/me/payment", "{\"payment\":{\"type\":\"inapp\",\"tariff\":\"superlike1\"}}");
        MainActivity main = openMain(boris);
        passTutorial(main);

        top(main, "Anna").findViewById(R.id.superLike).performClick();
        SuperLikeButtonDialogFragment dialog = dialog(main, SuperLikeButtonDialogFragment.class);
        ((EditText) dialog.getView().findViewById(R.id.message)).setText("Hello, Anna");
        dialog.getView().findViewById(R.id.send_button).performClick();

        // The empty deck shows the super-like was sent and Anna's card left.
        emptyDeck(main);
        JsonObject like = api("GET", "rates/received_likes", anna, null).getAsJsonArray("response").get(0).getAsJsonObject();
        assertEquals("superlike", like.get("like_type").getAsString());
        assertEquals("Hello, Anna", like.get("superlike_message").getAsString());
    }

    @Test
    public void superLikeErrorsOpenThePackPurchaseOrTellTheSubscriptionIsOver() throws Exception {
        signUp("Anna", 1, 18);
        String boris = signUp("Boris", 2, 18);
        subscribe(boris);
        MainActivity main = openMain(boris);
        passTutorial(main);

        // Subscribed but with no pack bought, so the server refuses and the app opens the pack
        // purchase.
        sendSuperLike(main);
        started(BuySuperLikeActivity.class);

        // The subscription ends on the server only; the app learns of it from the next
        // super-like's error.
        api("DELETE", "users/me/subscription", boris, null);
        sendSuperLike(main);
        CreateAlertDialogFragment alert = dialog(main, CreateAlertDialogFragment.class);
        assertEquals(main.getString(R.string.super_like_not_subscribed_title), ((TextView) alert.getView().findViewById(R.id.title)).getText().toString());
        // That error also clears the app's own subscription flag.
        assertFalse(MtsZnakomstvaApp.getApplicationComponent().getSubscriptionPrefs().isSubscribed());
    }

    static void sendSuperLike(MainActivity main) throws Exception {
        top(main, "Anna").findViewById(R.id.superLike).performClick();
        dialog(main, SuperLikeButtonDialogFragment.class).getView().findViewById(R.id.send_button).performClick();
    }

    @Test
    public void twoUsersWhoLikeEachOtherGetAMatchAndGoToTheChat() throws Exception {
        String anna = signUp("Anna", 1, 20);
        String boris = signUp("Boris", 2, 20);
        // Anna likes Boris first through the API, so Boris's like from the card completes the
        // match.
        api("POST", "rates", anna, "{\"rates\":[{\"user_id\":\"" + id(boris) + "\",\"rate\":\"like\"}]}");
        MainActivity main = openMain(boris);
        passTutorial(main);

        top(main, "Anna").findViewById(R.id.btnAccept).performClick();
        HeartMatchNotificationDialogFragment match = dialog(main, HeartMatchNotificationDialogFragment.class);
        // Once the match dialog is up, the match stops being new on the server and shows only
        // among seen ones.
        Screens.waitFor(() -> api("GET", "matches?new=1&limit=100", boris, null).getAsJsonArray("response").size() == 0);
        assertEquals(1, api("GET", "matches?new=0&limit=100", boris, null).getAsJsonArray("response").size());
        match.getView().findViewById(R.id.btnStartChat).performClick();

        assertNotNull(started(ChatActivity.class));
    }

    @Test
    public void profileOpensFromTheCardAndLikesFromThere() throws Exception {
        String anna = signUp("Anna", 1, 22);
        MainActivity main = openMain(signUp("Boris", 2, 22));
        passTutorial(main);

        // The photo is hit through real touch events from the root view, not performClick.
        tap(top(main, "Anna").findViewById(R.id.photo));
        Intent request = started(HeartProfileActivity.class);
        // The profile activity is built by hand from the intent main started.
        HeartProfileActivity profile = open(request);
        assertEquals("Anna", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        profile.findViewById(R.id.btnAccept).performClick();
        // Liking in the profile ends it with a result for main.
        assertTrue(profile.isFinishing());
        // Hands that result to main as onActivityResult would; main then rates Anna and the deck
        // empties.
        shadowOf(main).receiveResult(request, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());

        emptyDeck(main);
        assertEquals(1, api("GET", "rates/received_likes", anna, null).getAsJsonArray("response").size());
    }

    /** A finger drags the card two thirds of its width to the right and lets go. */
    static void swipeRight(View card) {
        // Starts at a quarter of the width and a third of the height; on a 300 px card it drags
        // from 75 to 275.
        float x = card.getWidth() / 4f, y = card.getHeight() / 3f;
        // Events 10 ms apart in one gesture starting at time 0, so the card sees a drag rather
        // than a long press.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + card.getWidth() * 2 / 3f, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + card.getWidth() * 2 / 3f, y, 0));
    }

    /** A finger's tap (down and up at one point) on the middle of a view. */
    static void tap(View v) {
        int[] at = new int[2];
        // Window coordinates, since the events go to the root view, which routes them down to the
        // view under that point.
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void complaintFromAPushedProfileHidesTheUser() throws Exception {
        String anna = signUp("Anna", 1, 24);
        String boris = signUp("Boris", 2, 24);
        MainActivity main = openMain(boris);

        // No tutorial: the profile opens straight from a push with Anna's id.
        HeartProfileActivity.startFromPush(main, id(anna));
        HeartProfileActivity profile = open(started(HeartProfileActivity.class));
        Screens.waitFor(() -> "Anna".equals(((TextView) profile.findViewById(R.id.name)).getText().toString()));
        // The ban menu item is delivered directly, without opening the options menu.
        profile.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_ban));
        HeartBanDialogFragment ban = dialog(profile, HeartBanDialogFragment.class);
        ((RadioButton) ban.getView().findViewById(R.id.reason3)).setChecked(true);
        ban.getView().findViewById(R.id.btnOk).performClick();

        CreateAlertDialogFragment done = dialog(profile, CreateAlertDialogFragment.class);
        assertEquals(profile.getString(R.string.dialog_fragment_heart_complaints), ((TextView) done.getView().findViewById(R.id.title)).getText().toString());
        // After the complaint, Boris no longer sees Anna and Anna can no longer find Boris.
        assertEquals(Collections.emptyList(), deck(boris));
        assertEquals(0, api("GET", "users?id[]=" + id(boris), anna, null).getAsJsonArray("response").size());
        done.getView().findViewById(R.id.btnOk).performClick();
        // Confirming the notice goes back to the main screen.
        assertNotNull(started(MainActivity.class));
    }

    @Test
    public void photoViewerShowsTheProfilePhotosAndClosesOnTap() throws Exception {
        // Boris is alone at latitude 26, so the deck empties at once and no tutorial needs
        // passing.
        MainActivity main = openMain(signUp("Boris", 2, 26));
        emptyDeck(main);
        main.selectTab(BaseTabLayoutActivity.Tab.SETTINGS);
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SettingsListFragment);
        // The photo in the settings list opens the profile settings screen.
        main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.photo).performClick();
        SettingsProfileActivity profile = open(started(SettingsProfileActivity.class));
        ViewPager photos = profile.findViewById(R.id.photos);
        // Pages appear only once the photos load; clicking the first page opens the viewer.
        Screens.waitFor(() -> photos.getChildCount() > 0);
        photos.getChildAt(0).performClick();

        PhotoViewActivity viewer = open(started(PhotoViewActivity.class));
        // The viewer's image must have a drawable before the tap, which closes it.
        Screens.waitFor(() -> viewer.findViewById(R.id.photoView) != null && ((ImageView) viewer.findViewById(R.id.photoView)).getDrawable() != null);
        tap(viewer.findViewById(R.id.photoView));
        Screens.waitFor(viewer::isFinishing);
    }

    @Test
    public void hiddenModeShowsItsScreenInsteadOfTheDeckUntilOneTapLeavesIt() throws Exception {
        String boris = signUp("Boris", 2, 28);
        // Hidden mode is switched on through the API before the app starts, so the app opens on
        // the hidden-mode screen.
        api("PUT", "search", boris, "{\"invisible\":true}");
        MainActivity main = openMain(boris);
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HeartHiddenModeFragment);
        main.findViewById(R.id.hiddenMode).performClick(); // the switch shows hidden mode on: one tap turns it off
        Screens.waitFor(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HeartHiddenModeFragment));
        // Leaving the screen also turns invisibility off on the server.
        assertFalse(api("GET", "search", boris, null).getAsJsonObject("response").get("invisible").getAsBoolean());
    }

    @Test
    public void underAgeUserGetsTheAgeLimitScreen() throws Exception {
        // A 16-year-old passes sign-in, but once the main screen is up the app starts the
        // age-limit screen.
        MainActivity main = openMain(signUp("Boris", 2, 30, 16));
        HeartAgeLimitActivity limit = open(started(HeartAgeLimitActivity.class));
        assertTrue(limit.findViewById(R.id.fragmentContainer).isShown());
    }

    @Test
    public void locationOffShowsItsNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location is turned off on the device before the app starts; openMain still grants the
        // permission.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        MainActivity main = openMain(signUp("Boris", 2, 32));
        CreateAlertDialogFragment notice = dialog(main, CreateAlertDialogFragment.class);
        // The notice is told apart from other alerts by its title.
        assertEquals(main.getString(R.string.location_unavailable), ((TextView) notice.getView().findViewById(R.id.title)).getText().toString());
    }
}
