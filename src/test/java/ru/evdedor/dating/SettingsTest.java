/*
 * Drives the app's settings screens end to end under Robolectric against the backend that
 * StandIns.backend() starts. It checks each outcome both in the app's preferences and through
 * direct api calls to that backend. Every test creates at least one account with newAccount,
 * stores its token in AuthPrefs and runs the app from SplashActivity through PostSplashActivity to
 * MainActivity. Screen changes are followed by catching the intent an activity starts (next or
 * openForResult) and building the target activity from it. For result screens, the finished
 * activity's result is fed back with returnResult. Every wait goes through Screens.waitFor, which
 * idles the paused main looper while background work completes.
 */
package ru.evdedor.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.evdedor.dating.StandIns.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.beeline.oneplusone.client.R;
import com.commonsware.cwac.cam2.CameraActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import ru.evdedor.dating.ui.activities.BuySubscriptionActivity;
import ru.evdedor.dating.ui.activities.FaqActivity;
import ru.evdedor.dating.ui.activities.InstagramAuthorizeActivity;
import ru.evdedor.dating.ui.activities.MainActivity;
import ru.evdedor.dating.ui.activities.PostSplashActivity;
import ru.evdedor.dating.ui.activities.SettingsAppActivity;
import ru.evdedor.dating.ui.activities.SettingsProfileActivity;
import ru.evdedor.dating.ui.activities.SettingsProfileEditActivity;
import ru.evdedor.dating.ui.activities.SettingsProfileSocialActivity;
import ru.evdedor.dating.ui.activities.SettingsSearchActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.activities.TermsOfUseActivity;
import ru.evdedor.dating.ui.activities.base.BaseTabLayoutActivity;
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.SelectBirthdayDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.TakePictureDialogFragment;

/** Settings: menu, own profile, profile edit and photos, search filters, app settings, Instagram, logout and delete. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Counter shared by all tests for phone numbers, unique names and OK tokens; seeding it from
     * System.nanoTime() % 100_000 makes each run start from a different value. Example: a seed of
     * 12345 gives 12346 on the first incrementAndGet, which newAccount turns into msisdn
     * 79010012346.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100_000));

    /**
     * The name is read first from the settings tab still showing on MainActivity. The profile's
     * aboutMe view is waited for before its name is read, since setup() can return before that
     * screen's views exist.
     */
    @Test
    public void settingsMenuOpensOwnProfile() throws Exception {
        MainActivity main = signInToMain(null, "Вера", 1, "1995-04-03");
        SettingsProfileActivity profile = openProfile(main);
        assertEquals("Вера", text(main, R.id.name));
        Screens.waitFor(() -> profile.findViewById(R.id.aboutMe) != null);
        assertEquals("Вера", text(profile, R.id.name));
        assertTrue(profile.findViewById(R.id.profile_instagram_connect).isShown());
    }

    /**
     * The account already holds first.png from newAccount, so the camera photo brings the stored
     * photo list to 2, the condition waited on before saving. The server check then expects the
     * about text, one interest, the picked birthday and two photos.
     */
    @Test
    public void editedProfileReadsBackFromServer() throws Exception {
        MainActivity main = signInToMain(null, "Ирина", 1, "1994-06-10");
        SettingsProfileActivity profile = openProfile(main);
        SettingsProfileEditActivity edit = openProfileEdit(profile);

        ((EditText) edit.findViewById(R.id.aboutMe)).setText("Люблю горы");
        ((EditText) edit.findViewById(R.id.new_interest)).setText("походы");
        // add_tag takes the text typed into new_interest; the server later has to hold exactly the
        // list ["походы"].
        tap(edit.findViewById(R.id.add_tag));
        tap(edit.findViewById(R.id.birthDate));
        // DatePicker months are zero-based, so updateDate(1990, 2, 5) reads back from the server
        // as 1990-03-05.
        SelectBirthdayDialogFragment birthday = fragment(edit, SelectBirthdayDialogFragment.class);
        ((DatePicker) birthday.getView().findViewById(R.id.welcome_step_date_picker)).updateDate(1990, 2, 5);
        tap(birthday.getView().findViewById(R.id.done_button));

        // A second photo from the camera, cropped, is uploaded at once.
        tap(slot(edit, R.id.gallery_photo2, R.id.gallery_image_add_photo));
        click(fragment(edit, TakePictureDialogFragment.class), R.id.makePhoto);
        // Nothing is done on the camera screen itself: returnResult only waits until it is
        // finishing and hands its result code and intent to edit.
        returnResult(edit, openForResult(edit, CameraActivity.class));
        // The cropper is edit's next for-result launch after the camera; crop runs it and passes
        // its result back.
        crop(edit);
        Screens.waitFor(() -> MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().getPhotos().getAll().size() == 2);

        // action_done saves the edited fields. The profile then receives edit's result, and the
        // pager's real count, not the wrapped InfinitePagerAdapter count, must be 2.
        shadowOf(edit).clickMenuItem(R.id.action_done);
        returnResult(profile, edit); // back on the own profile, which shows both photos
        assertEquals(2, ((InfinitePagerAdapter) ((ViewPager) profile.findViewById(R.id.photos)).getAdapter()).getRealCount());

        // Reads the profile back from the backend with the app's own token, so the checks do not
        // depend on anything the app has cached.
        JsonObject me = api("GET", "users/me", token(), null).getAsJsonObject("response");
        assertEquals("Люблю горы", me.get("about").getAsString());
        assertEquals("[\"походы\"]", me.get("interests").toString());
        assertEquals("1990-03-05", me.get("birth_date").getAsString());
        assertEquals(2, me.getAsJsonArray("photos").size());
    }

    @Test
    public void replacedPhotoTakesTheOldOnesPlace() throws Exception {
        // The account gets first.png from newAccount and second.png here before the app starts, so
        // slot one holds the first upload and slot two the second. first is read from the app's
        // stored list after sign-in, in the form the app keeps it.
        String token = newAccount(null, "Олег", 2, "1990-01-20");
        upload(token, api("GET", "users/me", token, null).getAsJsonObject("response").get("id").getAsString(), "second.png");
        MainActivity main = startApp(token);
        String first = MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().getPhotos().getAll().get(0);
        SettingsProfileEditActivity edit = openProfileEdit(openProfile(main));

        // Uses slot one's edit button rather than an add button, and choosePhoto goes through the
        // multi-image selector instead of the camera.
        tap(slot(edit, R.id.gallery_photo1, R.id.gallery_image_edit_photo));
        click(fragment(edit, TakePictureDialogFragment.class), R.id.choosePhoto);
        returnResult(edit, openForResult(edit, MultiImageSelectorActivity.class));
        crop(edit);
        // The wait ends once the old URL has left the stored list, that is, once the replacement
        // upload has been applied.
        Screens.waitFor(() -> !MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().getPhotos().getAll().contains(first));

        // Index 0 now holds a new storage upload while index 1 still ends with /second.png. The
        // replacement therefore took the first photo's position instead of being appended.
        JsonArray photos = api("GET", "users/me", token, null).getAsJsonObject("response").getAsJsonArray("photos");
        assertEquals(2, photos.size());
        assertTrue(photos.get(0).getAsString().startsWith("https://api-dating.example/v2/storage/"));
        assertFalse(photos.toString().contains(first));
        assertTrue(photos.get(1).getAsString().endsWith("/second.png"));
    }

    @Test
    public void photoFromSocialAlbumIsAdded() throws Exception {
        // A per-run OK token signs the account in by OK; signInToMain also keeps it in AuthPrefs
        // as the app would.
        MainActivity main = signInToMain("ok-token-" + NEXT.incrementAndGet(), "Анна", 1, "1996-09-09");
        SettingsProfileEditActivity edit = openProfileEdit(openProfile(main));

        tap(slot(edit, R.id.gallery_photo2, R.id.gallery_image_add_photo));
        click(fragment(edit, TakePictureDialogFragment.class), R.id.load_from_ok);
        SettingsProfileSocialActivity social = openForResult(edit, SettingsProfileSocialActivity.class);
        // Both the view and exactly one child are required before the first child is tapped, since
        // the album list fills in after the screen is built.
        Screens.waitFor(() -> social.findViewById(R.id.photos) != null && ((ViewGroup) social.findViewById(R.id.photos)).getChildCount() == 1);
        tap(((ViewGroup) social.findViewById(R.id.photos)).getChildAt(0));
        returnResult(edit, social);
        crop(edit);
        Screens.waitFor(() -> MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().getPhotos().getAll().size() == 2);

        assertEquals(2, api("GET", "users/me", token(), null).getAsJsonObject("response").getAsJsonArray("photos").size());
    }

    /**
     * The man is 61 years and 10 days old, inside the 60 to 62 range set later but outside the
     * initial 84 to 85 filter with sex [1]. His unique name appearing on a shown view of
     * MainActivity shows the next deck used the new filters.
     */
    @Test
    public void searchFiltersChangeTheNextDeck() throws Exception {
        String man = "Пётр" + NEXT.incrementAndGet();
        newAccount(null, man, 2, LocalDate.now().minusYears(61).minusDays(10).toString());
        String token = newAccount(null, "Лидия", 1, "1963-05-05");
        api("PUT", "search", token, "{\"age\":{\"from\":84,\"to\":85},\"sex\":[1]}");
        MainActivity main = startApp(token);
        Screens.waitFor(() -> main.findViewById(R.id.btnSettings) != null && main.findViewById(R.id.btnSettings).isShown());

        tap(main.findViewById(R.id.btnSettings));
        SettingsSearchActivity search = openForResult(main, SettingsSearchActivity.class);
        Screens.waitFor(() -> search.findViewById(R.id.ageFrom) != null);
        ((NumberPicker) search.findViewById(R.id.ageFrom)).setValue(60);
        ((NumberPicker) search.findViewById(R.id.ageTo)).setValue(62);
        // sexBoy sets the saved sex filter to [2], as asserted below.
        tap(search.findViewById(R.id.sexBoy));
        shadowOf(search).clickMenuItem(R.id.action_done);
        returnResult(main, search);

        // hasText counts only shown TextViews, so the name on a hidden view does not end the wait.
        Screens.waitFor(() -> hasText(main.getWindow().getDecorView(), man));
        JsonObject saved = api("GET", "search", token, null).getAsJsonObject("response");
        assertEquals(60, saved.getAsJsonObject("age").get("from").getAsInt());
        assertEquals("[2]", saved.get("sex").toString());
    }

    /**
     * The matches switch starts checked. Tapping it must turn NEW_MATCH off on the backend while
     * NEW_MESSAGE stays on.
     */
    @Test
    public void pushSettingsRoundTrip() throws Exception {
        MainActivity main = signInToMain(null, "Ольга", 1, "1992-02-02");
        SettingsAppActivity settings = openAppSettings(main);
        assertTrue(((CompoundButton) settings.findViewById(R.id.notification_matches)).isChecked());

        tap(settings.findViewById(R.id.notification_matches));
        Screens.waitFor(() -> !push().get("NEW_MATCH").getAsBoolean());
        assertTrue(push().get("NEW_MESSAGE").getAsBoolean());

        // The app's next start takes the settings from the server.
        MtsZnakomstvaApp.getApplicationComponent().getSettingsAppPrefs().setPushNotificationSettings(new HashMap<>());
        // Local push settings are emptied first, so the switches on the new settings screen can
        // only reflect what the next start loads from the server.
        SettingsAppActivity again = openAppSettings(startApp(token()));
        assertFalse(((CompoundButton) again.findViewById(R.id.notification_matches)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.notification_messages)).isChecked());
    }

    @Test
    public void appSettingsLinksOpenTheirScreens() throws Exception {
        // Each tap starts an activity that is only inspected, never built. getNextStartedActivity
        // consumes the intent, so each assertion sees the following launch. The support entry's
        // intent wraps an ACTION_SENDTO intent in EXTRA_INTENT, and its text carries the current
        // token.
        SettingsAppActivity settings = openAppSettings(signInToMain(null, "Нина", 1, "1991-03-03"));

        tap(settings.findViewById(R.id.faq));
        assertEquals(FaqActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings.findViewById(R.id.informationTermsOfUse));
        assertEquals(TermsOfUseActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings.findViewById(R.id.premium_access));
        assertEquals(BuySubscriptionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings.findViewById(R.id.support));
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Token: " + token()));
    }

    @Test
    public void instagramConnectThenDisconnect() throws Exception {
        SettingsAppActivity settings = openAppSettings(signInToMain(null, "Инна", 1, "1993-07-07"));

        // Passing shouldOverrideUrlLoading a URL whose fragment carries access_token plays the
        // authorize page's redirect; the activity then finishes and its result goes back to
        // settings.
        tap(settings.findViewById(R.id.settings_app_instagram));
        InstagramAuthorizeActivity authorize = openForResult(settings, InstagramAuthorizeActivity.class);
        WebView web = authorize.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api-service.example/#access_token=insta-code");
        returnResult(settings, authorize);
        assertNotNull(MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().getInstagramPhotosUrl());
        assertTrue(api("GET", "users/me", token(), null).getAsJsonObject("response").has("instagram_url"));

        // A second tap on the same entry disconnects: the local Instagram URL becomes null and the
        // profile loses instagram_url.
        tap(settings.findViewById(R.id.settings_app_instagram));
        Screens.waitFor(() -> MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().getInstagramPhotosUrl() == null);
        assertFalse(api("GET", "users/me", token(), null).getAsJsonObject("response").has("instagram_url"));
    }

    @Test
    public void logoutClearsLocalDataAndReturnsToSplash() throws Exception {
        SettingsAppActivity settings = openAppSettings(signInToMain(null, "Елена", 1, "1990-10-10"));
        // The token is captured before logout because token() reads AuthPrefs, which is empty
        // afterwards. The old token then shows the backend refuses it with error code 100.
        String token = token();
        assertTrue(MtsZnakomstvaApp.getApplicationComponent().getChatClient().isAuthenticated());

        tap(settings.findViewById(R.id.logout));
        // confirm waits for the AlertDialogFragment and presses its OK button; only after that is
        // SplashActivity expected.
        confirm(settings);
        next(settings, SplashActivity.class);

        assertNull(token());
        assertFalse(MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().hasLoginData());
        assertFalse(MtsZnakomstvaApp.getApplicationComponent().getChatClient().isAuthenticated());
        assertEquals(100, api("GET", "users/me", token, null).getAsJsonArray("errors").get(0).getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void deletedAccountIsGoneFromServer() throws Exception {
        SettingsAppActivity settings = openAppSettings(signInToMain(null, "Мария", 1, "1989-11-11"));
        // Kept for the same reason as in the logout test: after removal the old token must be
        // refused by the backend.
        String token = token();

        tap(settings.findViewById(R.id.removeAccount));
        confirm(settings);
        next(settings, SplashActivity.class);

        assertNull(token());
        assertEquals(100, api("GET", "users/me", token, null).getAsJsonArray("errors").get(0).getAsJsonObject().get("code").getAsInt());
    }

    // ------------------------------------------------------------ helpers

    /** A new account on the stand-in, its token stored as the app stores it, then the app's start up to MainActivity. */
    static MainActivity signInToMain(String okToken, String name, int sex, String birth) throws Exception {
        // The OK token goes into AuthPrefs only when given, matching an account created through
        // the OK login.
        String token = newAccount(okToken, name, sex, birth);
        if (okToken != null) MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs().setOkAccessToken(okToken);
        return startApp(token);
    }

    static MainActivity startApp(String token) throws Exception {
        // Grants the location, camera and storage permissions and marks external storage mounted
        // before the splash is built, so screens that check them find them already in place.
        MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs().setAccessToken(token);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built with ACTION_MAIN as the launcher would start it. With a token already stored it
        // goes on to PostSplashActivity and then MainActivity, each caught by next.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        PostSplashActivity post = next(splash, PostSplashActivity.class);
        return next(post, MainActivity.class);
    }

    static SettingsProfileActivity openProfile(MainActivity main) throws Exception {
        // selectTab switches MainActivity to the settings tab; showProfile is waited for because
        // that tab's content may not exist yet.
        main.selectTab(BaseTabLayoutActivity.Tab.SETTINGS);
        Screens.waitFor(() -> main.findViewById(R.id.showProfile) != null);
        tap(main.findViewById(R.id.showProfile));
        return openForResult(main, SettingsProfileActivity.class);
    }

    static SettingsProfileEditActivity openProfileEdit(SettingsProfileActivity profile) throws Exception {
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        SettingsProfileEditActivity edit = openForResult(profile, SettingsProfileEditActivity.class);
        // Waiting on gallery ensures the photo slots exist before slot() looks them up.
        Screens.waitFor(() -> edit.findViewById(R.id.gallery) != null);
        return edit;
    }

    static SettingsAppActivity openAppSettings(MainActivity main) throws Exception {
        main.selectTab(BaseTabLayoutActivity.Tab.SETTINGS);
        Screens.waitFor(() -> main.findViewById(R.id.appSettings) != null);
        tap(main.findViewById(R.id.appSettings));
        // App settings is started with a plain startActivity, so it is caught with next rather
        // than openForResult.
        SettingsAppActivity settings = next(main, SettingsAppActivity.class);
        Screens.waitFor(() -> settings.findViewById(R.id.notification_matches) != null);
        return settings;
    }

    /** Waits until from starts an activity of the class, then brings that activity up. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, and
        // getNextStartedActivity removes the intent it returns.
        Screens.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Drops any other recorded launches so a later wait on from sees only new ones.
        shadowOf(from).clearNextStartedActivities();
        // A launch of a different class fails here instead of building the wrong activity.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Waits until from starts an activity of the class for a result, then brings that activity up. */
    static <T extends Activity> T openForResult(Activity from, Class<T> type) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Same as next but for startActivityForResult; the activity is built from the request's
        // intent, so it carries the request's extras.
        Screens.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        shadowOf(from).clearNextStartedActivities();
        assertEquals(type.getName(), started[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0].intent).setup().get();
    }

    /** Waits until the started activity finishes and hands its result back to the one that started it. */
    static void returnResult(Activity from, Activity started) throws Exception {
        Screens.waitFor(started::isFinishing);
        // receiveResult is given the started activity's own intent to match the pending request,
        // with the result code and data that activity set.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        Screens.waitFor(() -> true);
    }

    /** Runs the crop screen the profile edit started: waits for its picture, takes the crop, hands the result back. */
    static void crop(Activity edit) throws Exception {
        UCropActivity crop = openForResult(edit, UCropActivity.class);
        GestureCropImageView image = crop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // The crop is taken only after the image view holds a drawable, so the menu action has a
        // loaded picture to crop.
        Screens.waitFor(() -> image.getDrawable() != null);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        returnResult(edit, crop);
    }

    /** The fragment of the class shown in the activity (also in its fragments' child managers), once it is there. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) throws Exception {
        Object[] found = new Object[1];
        // Polls until find returns a match; the first match in depth-first order wins.
        Screens.waitFor(() -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null);
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            // Null entries in the fragment list are skipped.
            if (f == null) continue;
            // A match also needs a view because callers look up child views through getView();
            // otherwise the search goes on into that fragment's children.
            if (type.isInstance(f) && f.getView() != null) return f;
            Fragment child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    static void click(Fragment fragment, int id) {
        tap(fragment.getView().findViewById(id));
    }

    /** Clicks the view, then runs the main looper once (ButterKnife takes clicks again only after its post has run). */
    static void tap(View view) {
        view.performClick();
        // Runs what the click posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the alert the screen shows. */
    static void confirm(FragmentActivity activity) throws Exception {
        click(fragment(activity, AlertDialogFragment.class), R.id.btnOk);
    }

    /** A button of one photo slot of the edit screen's gallery. */
    static View slot(Activity edit, int slot, int button) {
        // Looks inside the gallery first, so the slot id and button id resolve within that
        // container.
        return edit.findViewById(R.id.gallery).findViewById(slot).findViewById(button);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean hasText(View view, String text) {
        // A TextView counts only when it contains the text and is shown; ViewGroups are searched
        // depth-first, stopping at the first hit.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String token() {
        // Null after logout or account removal, as those tests assert.
        return MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs().getAccessToken();
    }

    /** The push settings the stand-in holds for the signed-in account. */
    static JsonObject push() {
        // Checked exceptions from api are rethrown unchecked so push() can run inside the
        // BooleanSupplier given to Screens.waitFor.
        try {
            return api("GET", "users/me/push_settings", token(), null).getAsJsonObject("response")
                    .getAsJsonObject("push_settings").getAsJsonObject("allow");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new account with a profile and one photo: signed in by phone, or with an OK token when one is given. */
    static String newAccount(String okToken, String name, int sex, String birth) throws Exception {
        // Makes sure the backend is running before the first call.
        StandIns.backend();
        String token;
        if (okToken == null) {
            // The counter padded to seven digits follows the 7901 prefix, e.g. 12346 gives
            // 79010012346. The code from the backend's last SMS to that number completes the
            // login.
            String msisdn = "7901" + String.format("%07d", NEXT.incrementAndGet());
            api("GET", "auth/code?msisdn=" + msisdn, null, null);
            token = api("GET", "auth/login?msisdn=" + msisdn + "&code=" + Backend.lastSms(msisdn), null, null).get("token").getAsString();
        } else {
            // The OK path signs in with the given token directly, with no SMS step.
            token = api("GET", "auth/enter?type=ok&access_token=" + okToken, null, null).get("token").getAsString();
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("name", name);
        profile.addProperty("sex", sex);
        profile.addProperty("birth_date", birth);
        // PUT users/me sets name, sex and birth date and returns the account id, which names the
        // storage folder for the upload.
        String id = api("PUT", "users/me", token, profile.toString()).getAsJsonObject("response").get("id").getAsString();
        upload(token, id, "first.png");
        return token;
    }

    /** Uploads a plain solid picture as the account's photo (the stand-in adds public uploads to the profile). */
    static void upload(String token, String id, String name) throws Exception {
        // A 16 by 16 image filled with one colour, PNG-encoded in memory.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, 0x3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The multipart body is built by hand. The boundary b must match the Content-Type
        // parameter passed to StandIns.request, the part opens with --b and the body closes with
        // --b--, with CRLF line ends. The file part is named fileUpload and carries the given file
        // name.
        body.write(("--b\r\nContent-Disposition: form-data; name=\"fileUpload\"; filename=\"" + name
                + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png.toByteArray());
        body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        // Posted to storage/<id>/<name>, so a photo can later be recognised by a URL ending in
        // /<name>, as replacedPhotoTakesTheOldOnesPlace does with /second.png.
        StandIns.request("POST", "storage/" + id + "/" + name, token, "multipart/form-data; boundary=b", body.toByteArray());
    }
}
