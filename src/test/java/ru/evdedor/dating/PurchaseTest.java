package ru.evdedor.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.evdedor.dating.StandIns.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.beeline.oneplusone.client.R;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.evdedor.dating.ui.activities.AssignMsisdnActivity;
import ru.evdedor.dating.ui.activities.AssignMsisdnConfirmCodeActivity;
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity;
import ru.evdedor.dating.ui.activities.BuySuperLikeActivity;
import ru.evdedor.dating.ui.activities.ConfirmBeelineSubscriptionByCodeActivity;
import ru.evdedor.dating.ui.activities.HeartProfileActivity;
import ru.evdedor.dating.ui.activities.MainActivity;
import ru.evdedor.dating.ui.activities.SettingsAppActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.activities.SubscriptionInfoActivity;
import ru.evdedor.dating.ui.activities.base.BaseTabLayoutActivity;
import ru.evdedor.dating.ui.fragments.dialog.SubscribeDialogFragment;
import ru.evdedor.dating.utils.AdvertisementType;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Counter behind phone(): it starts from the clock's nanoseconds modulo a million, so numbers
     * usually differ between runs, and every call increments it, so numbers within a run differ
     * too.
     */
    private static int nextPhone = (int) (System.nanoTime() % 1_000_000);

    @After
    public void unpaid() throws Exception {
        StandIns.backend().setPaid(false);
    }

    @Test
    public void writeoffSubscriptionUnpaidKeepsWhoLikedMeClosed() throws Exception {
        String msisdn = phone("79");
        String token = likedAccount(msisdn);
        MainActivity main = openMain(token).get();

        BuySubscriptionActivity buy = openLikerFromWhoLikedMe(main, BuySubscriptionActivity.class);
        ConfirmBeelineSubscriptionByCodeActivity confirm = buyWriteoff(buy);
        // Sends a code that always differs from the one texted: 111111 if the SMS was 000000,
        // otherwise 000000. The first attempt is therefore rejected with error 403.
        enterCode(confirm, "000000".equals(Backend.lastSms(msisdn)) ? "111111" : "000000");
        Screens.waitFor(() -> "Ошибка 403".equals(dialogText(confirm)));
        enterCode(confirm, Backend.lastSms(msisdn));
        Screens.waitFor(() -> "Ошибка 402".equals(dialogText(confirm)));

        // The confirmation screen must not report success, and the server must still see no
        // subscription.
        assertNotEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals("not_subscribed", api("GET", "users/me/subscription", token, null).get("status").getAsString());
        // Tapping the liker again still leads to the subscription offer rather than the liker's
        // profile, so who-liked-me stayed closed.
        tapLiker(main, BuySubscriptionActivity.class);
    }

    @Test
    public void paidWriteoffSubscriptionOpensWhoLikedMeAndSuperLikes() throws Exception {
        String msisdn = phone("79");
        String token = likedAccount(msisdn);
        ActivityController<MainActivity> app = openMain(token);
        MainActivity main = app.get();
        BuySubscriptionActivity buy = openLikerFromWhoLikedMe(main, BuySubscriptionActivity.class);
        // Main is paused while the purchase screens are in front and resumed once they finish, so
        // its resume runs after the subscription exists. The paid flag goes on only after the
        // offer has opened unpaid.
        app.pause();
        StandIns.backend().setPaid(true);

        ConfirmBeelineSubscriptionByCodeActivity confirm = buyWriteoff(buy);
        enterCode(confirm, Backend.lastSms(msisdn));
        Screens.waitFor(confirm::isFinishing);
        // The confirmation screen's result code is handed to the purchase screen by hand, and the
        // success dialog awaited next depends on it.
        shadowOf(buy).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), null);
        Screens.waitFor(() -> "Подписка оформлена".equals(dialogText(buy)));
        // next_button dismisses the success dialog, after which the purchase screen is expected to
        // finish.
        dialogView(buy, R.id.next_button).performClick();
        Screens.waitFor(buy::isFinishing);
        app.resume();
        assertEquals("subscribed", api("GET", "users/me/subscription", token, null).get("status").getAsString());

        // who liked me now opens the liker's profile, whose super-like goes to the server (no pack yet: 208 → packs)
        HeartProfileActivity profile = tapLiker(main, HeartProfileActivity.class);
        profile.findViewById(R.id.btn_super_like).performClick();
        // The super-like button opens a message dialog, and the appearance of its send button
        // shows the dialog's view is up.
        Screens.waitFor(() -> dialogView(profile, R.id.send_button) != null);
        ((EditText) dialogView(profile, R.id.message)).setText("Привет");
        dialogView(profile, R.id.send_button).performClick();
        Screens.waitFor(profile::isFinishing);
        // Passes the profile's result, including its result intent, to main, and main must then
        // start the super-like pack screen.
        shadowOf(main).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        next(main, BuySuperLikeActivity.class);
    }

    @Test
    public void subscriptionOfferSurvivesARotationAsOneDialog() throws Exception {
        MainActivity main = openMain(account(phone("79"), "Вера", 1)).get();

        // The purchase screen is started from main and then built from the intent
        // SignInTest.nextIntent gives for that class name. The controller is kept so the activity
        // can be recreated.
        BuySubscriptionActivity.start(main, AdvertisementType.WHO_LIKED_YOU);
        ActivityController<BuySubscriptionActivity> buy = Robolectric.buildActivity(BuySubscriptionActivity.class,
                SignInTest.nextIntent(main, BuySubscriptionActivity.class.getName())).setup();
        Screens.waitFor(() -> dialogView(buy.get(), R.id.buy_button) != null);
        // recreate() tears the activity down and rebuilds it as a configuration change does,
        // restoring its fragments from saved state.
        buy.recreate();
        Screens.waitFor(() -> dialogView(buy.get(), R.id.buy_button) != null);

        // Counts subscription dialogs in the rebuilt activity: a count of 2 would mean the
        // restored dialog plus a freshly shown one. The surviving offer must still lead to the
        // write-off.
        long offers = buy.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SubscribeDialogFragment).count();
        assertEquals(1, offers);
        buyWriteoff(buy.get());
    }

    @Test
    public void superLikePackUnpaidThenPaidByWriteoff() throws Exception {
        String token = subscribedAccount(phone("79"), "Ира", 1);
        String other = account(phone("79"), "Олег", 2);
        String otherId = api("GET", "users/me", other, null).getAsJsonObject("response").get("id").getAsString();
        MainActivity main = openMain(token).get();

        BuySuperLikeActivity.Companion.start(main);
        BuySuperLikeActivity buy = next(main, BuySuperLikeActivity.class);
        // tariff_2 is the pack that the paid run later reports as three super-likes.
        Screens.waitFor(() -> dialogView(buy, R.id.tariff_2) != null);
        dialogView(buy, R.id.tariff_2).performClick();
        dialogView(buy, R.id.buy_button).performClick();
        Screens.waitFor(() -> "Ошибка 402".equals(dialogText(buy)));
        assertEquals(208, superLike(token, otherId));

        // A second, fresh pack screen is opened after switching to paid. The same tariff now
        // succeeds, and the API accepts the super-like with no error.
        StandIns.backend().setPaid(true);
        BuySuperLikeActivity.Companion.start(main);
        BuySuperLikeActivity paid = next(main, BuySuperLikeActivity.class);
        Screens.waitFor(() -> dialogView(paid, R.id.tariff_2) != null);
        dialogView(paid, R.id.tariff_2).performClick();
        dialogView(paid, R.id.buy_button).performClick();
        Screens.waitFor(() -> "Вы купили 3 суперлайка".equals(dialogText(paid)));
        assertEquals(0, superLike(token, otherId));
    }

    @Test
    public void otherOperatorOffersInappWhichStaysUnpaid() throws Exception {
        String token = account(phone("44"), "Анна", 1);
        MainActivity main = openMain(token).get();

        BuySubscriptionActivity.start(main, AdvertisementType.WHO_LIKED_YOU);
        BuySubscriptionActivity buy = next(main, BuySubscriptionActivity.class);
        Screens.waitFor(() -> dialogView(buy, R.id.buy_button) != null);
        dialogView(buy, R.id.buy_button).performClick();
        // 502: the write-off is not available, the dialog comes back offering the in-app tariffs
        Screens.waitFor(() -> dialogView(buy, R.id.tariffView) != null && dialogView(buy, R.id.tariffView).isShown());
        // The fallback offer shows the in-app price for tariff_2.
        assertEquals("399 ₽", ((TextView) dialogView(buy, R.id.tariff_2_text2)).getText().toString());
        dialogView(buy, R.id.tariff_2).performClick();
        dialogView(buy, R.id.buy_button).performClick();
        // Choosing an in-app tariff closes the purchase screen, yet nothing is paid: the app's
        // local flag stays off, and the server still answers the subscription query with error
        // 502.
        Screens.waitFor(buy::isFinishing);

        assertFalse(MtsZnakomstvaApp.getApplicationComponent().getSubscriptionPrefs().isSubscribed());
        assertEquals(502, api("GET", "users/me/subscription", token, null).getAsJsonArray("errors").get(0).getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void noPhoneAssignsOneThenConfirmsWriteoff() throws Exception {
        // Ten digits starting with 9, the same form as the free number typed later. An existing
        // account signs up with it, so the assign screen must reject it.
        String taken = phone("9", 10);
        account(taken, "Пётр", 2);
        // Signs up through the enter endpoint with type vk and a unique access token, so this
        // account has no phone number; profile() then fills it in like the others.
        String token = api("GET", "auth/enter?type=vk&access_token=vk" + phone(""), null, null).get("token").getAsString();
        profile(token, "Лена", 1);
        MainActivity main = openMain(token).get();

        BuySubscriptionActivity.start(main, AdvertisementType.SUPER_LIKE);
        BuySubscriptionActivity buy = next(main, BuySubscriptionActivity.class);
        Screens.waitFor(() -> dialogView(buy, R.id.buy_button) != null);
        dialogView(buy, R.id.buy_button).performClick();
        // 405: no number in the profile, the app offers to add one
        Screens.waitFor(() -> "Оплатить подписку со счёта телефона?".equals(dialogText(buy)));
        // Accepting the offer to pay from the phone balance opens the number assignment screen.
        dialogView(buy, R.id.btnOk).performClick();
        AssignMsisdnActivity assign = next(buy, AssignMsisdnActivity.class);

        ((EditText) assign.findViewById(R.id.phone_number)).setText(taken);
        shadowOf(assign).clickMenuItem(R.id.action_done);
        // A number already bound to another account is refused with an error dialog, and the
        // screen stays open for another try.
        Screens.waitFor(() -> "Этот номер уже привязан к другой анкете".equals(dialogText(assign)));

        String free = phone("9", 10);
        ((EditText) assign.findViewById(R.id.phone_number)).setText(free);
        shadowOf(assign).clickMenuItem(R.id.action_done);
        AssignMsisdnConfirmCodeActivity code = next(assign, AssignMsisdnConfirmCodeActivity.class);
        enterCode(code, Backend.lastSms(free));
        Screens.waitFor(code::isFinishing);
        // Results are passed by hand down the chain: the code screen's result finishes the assign
        // screen, and the assign screen's result sends the purchase screen on to the write-off.
        shadowOf(assign).receiveResult(code.getIntent(), shadowOf(code).getResultCode(), null);
        assertTrue(assign.isFinishing());
        shadowOf(buy).receiveResult(assign.getIntent(), shadowOf(assign).getResultCode(), null);

        // With a number now on file, the purchase goes on to the SMS-code confirmation screen. No
        // code is entered there, so the server still reports not subscribed.
        next(buy, ConfirmBeelineSubscriptionByCodeActivity.class);
        assertEquals("not_subscribed", api("GET", "users/me/subscription", token, null).get("status").getAsString());
    }

    @Test
    public void subscriptionInfoShowsTheWriteoffPrice() throws Exception {
        String token = subscribedAccount(phone("79"), "Оля", 1);
        MainActivity main = openMain(token).get();

        // The path to the price runs from the settings tab to app settings, then premium access,
        // then the subscription info screen, each screen opened via next().
        main.selectTab(BaseTabLayoutActivity.Tab.SETTINGS);
        Screens.waitFor(() -> main.findViewById(R.id.appSettings) != null);
        main.findViewById(R.id.appSettings).performClick();
        SettingsAppActivity settings = next(main, SettingsAppActivity.class);
        settings.findViewById(R.id.premium_access).performClick();
        SubscriptionInfoActivity info = next(settings, SubscriptionInfoActivity.class);
        Screens.waitFor(() -> info.findViewById(R.id.agreement_text_price) != null);

        // The info text must quote the write-off price of 10 ₽ per day.
        assertTrue(((TextView) info.findViewById(R.id.agreement_text_price)).getText().toString().contains("10 ₽ в день"));
    }

    // ------------------------------------------------------------ helpers

    /** Opens who-liked-me from the chat tab and taps the liker; returns the screen that opens. */
    private static <T extends Activity> T openLikerFromWhoLikedMe(MainActivity main, Class<T> type) throws Exception {
        // The chat tab's left_button shows the who-liked-me list inside main, which is why
        // tapLiker searches main's views.
        main.selectTab(BaseTabLayoutActivity.Tab.CHAT);
        Screens.waitFor(() -> main.findViewById(R.id.left_button) != null);
        main.findViewById(R.id.left_button).performClick();
        return tapLiker(main, type);
    }

    private static <T extends Activity> T tapLiker(MainActivity main, Class<T> type) throws Exception {
        // Waits for at least one row, then taps the root of the first row. An account from
        // likedAccount has a single liker, so that row is the liker. The caller's type says which
        // screen the tap must open: the offer when unsubscribed, the profile when subscribed.
        Screens.waitFor(() -> main.findViewById(R.id.list) != null && ((RecyclerView) main.findViewById(R.id.list)).getChildCount() > 0);
        ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.root).performClick();
        return next(main, type);
    }

    /** The subscription dialog's buy button (write-off), then the SMS-code screen the write-off asks for. */
    private static ConfirmBeelineSubscriptionByCodeActivity buyWriteoff(BuySubscriptionActivity buy) throws Exception {
        Screens.waitFor(() -> dialogView(buy, R.id.buy_button) != null);
        dialogView(buy, R.id.buy_button).performClick();
        return next(buy, ConfirmBeelineSubscriptionByCodeActivity.class);
    }

    private static void enterCode(FragmentActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.activation_code)).setText(code);
        // The code is submitted through the done menu item, clicked via the shadow rather than
        // through a view.
        shadowOf(screen).clickMenuItem(R.id.action_done);
    }

    /** A view of the newest dialog the activity shows, or null. */
    private static View dialogView(FragmentActivity activity, int id) {
        // Looks only at the fragment tagged dialog. Null means none is shown or its view is not
        // created yet, which lets waitFor conditions poll on it without throwing.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(id);
    }

    private static String dialogText(FragmentActivity activity) {
        View text = dialogView(activity, R.id.text);
        // Null when there is no dialog or no text view, so the equals checks in waitFor conditions
        // simply stay false.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** Waits until from starts an activity of the class, then brings that activity up. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // A one-element array lets the polling lambda store the intent, since lambdas can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to next consumes one
        // start.
        Screens.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails at once if the first activity started is of another class.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup() creates, starts and resumes the new activity and makes it visible.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Stores the token as the app's sign-in does and follows the app's start to the main screen. */
    private static ActivityController<MainActivity> openMain(String token) throws Exception {
        // Location permission is granted up front, and the token is stored where the app's sign-in
        // keeps it, before the splash is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs().setAccessToken(token);
        ActivityController<? extends Activity> current = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Follows each activity the current one starts, building it reflectively from the intent's
        // class name, until the main screen is reached. Earlier screens are left as they are.
        while (!(current.get() instanceof MainActivity)) {
            Intent[] started = new Intent[1];
            Activity from = current.get();
            Screens.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
            current = Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]).setup();
        }
        // The cast holds because the loop only ends once current.get() is a MainActivity.
        @SuppressWarnings("unchecked") ActivityController<MainActivity> main = (ActivityController<MainActivity>) current;
        return main;
    }

    /**
     * Eleven digits in all; for example, phone("79") with nextPhone at 42 gives 79000000042.
     */
    private static String phone(String prefix) {
        return phone(prefix, 11);
    }

    private static String phone(String prefix, int length) {
        // The counter part is zero-padded to the length minus the prefix length. For example,
        // phone("9", 10) at 42 builds the format %09d and gives 9000000042, and phone("") at 42
        // gives 00000000042. Values wrap after a million calls.
        return prefix + String.format("%0" + (length - prefix.length()) + "d", nextPhone++ % 1_000_000);
    }

    /** An account signed up by phone on the stand-in, with a full profile and a photo; returns its token. */
    private static String account(String msisdn, String name, int sex) throws Exception {
        StandIns.backend();
        api("GET", "auth/code?msisdn=" + msisdn, null, null);
        String token = api("GET", "auth/login?msisdn=" + msisdn + "&code=" + Backend.lastSms(msisdn), null, null).get("token").getAsString();
        profile(token, name, sex);
        return token;
    }

    private static void profile(String token, String name, int sex) throws Exception {
        // Name, sex and birth date go in with a PUT, then the account's id is read back for the
        // storage path.
        api("PUT", "users/me", token, "{\"name\":\"" + name + "\",\"sex\":" + sex + ",\"birth_date\":\"1996-05-04\"}");
        String id = api("GET", "users/me", token, null).getAsJsonObject("response").get("id").getAsString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Multipart body built by hand with boundary b, matching the content type passed below.
        // The file part holds three bytes named a.png under the field fileUpload.
        body.write("--b\r\nContent-Disposition: form-data; name=\"fileUpload\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        body.write(new byte[] {1, 2, 3});
        body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        // The photo is posted to the account's own storage path with its token.
        StandIns.request("POST", "storage/" + id + "/a.png", token, "multipart/form-data; boundary=b", body.toByteArray());
    }

    /** An account subscribed by write-off (paid through the stand-in's HTTP API); returns its token. */
    private static String subscribedAccount(String msisdn, String name, int sex) throws Exception {
        String token = account(msisdn, name, sex);
        // Paid is on only for the subscribe and confirm calls and off again afterwards, so the
        // test's own UI steps start unpaid. The confirm call sends the code that the subscribe
        // call texted.
        StandIns.backend().setPaid(true);
        api("POST", "users/me/subscription", token, null);
        api("POST", "users/me/subscription/confirm", token, "{\"subscription_confirmation\":{\"code\":\"" + Backend.lastSms(msisdn) + "\"}}");
        StandIns.backend().setPaid(false);
        return token;
    }

    /** An account whom another account has liked; returns its token. */
    private static String likedAccount(String msisdn) throws Exception {
        String token = account(msisdn, "Маша", 1);
        String liker = account(phone("79"), "Дима", 2);
        String id = api("GET", "users/me", token, null).getAsJsonObject("response").get("id").getAsString();
        // The second account likes the first through the rates endpoint, so the first has a liker
        // to show.
        api("POST", "rates", liker, "{\"rates\":[{\"user_id\":\"" + id + "\",\"rate\":\"like\"}]}");
        return token;
    }

    /** The stand-in's error code for a super-like (0: accepted). */
    private static int superLike(String token, String userId) throws Exception {
        JsonObject r = api("POST", "rates/superlike", token, "{\"id\":\"" + userId + "\",\"superlike\":{\"message\":\"Привет\"}}");
        // Returns the code of the first error, e.g. 208 when the sender has no pack, or 0 when the
        // answer has no errors.
        return r.has("errors") ? r.getAsJsonArray("errors").get(0).getAsJsonObject().get("code").getAsInt() : 0;
    }
}
