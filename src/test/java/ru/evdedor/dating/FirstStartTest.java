/*
 * Robolectric tests drive the first-start screens as a new user meets them, checking both the
 * screen each step opens and, through the HTTP helper api, what the backend then holds for the
 * account. Most tests sign in with postSplash, which stores a token and lets the splash screen
 * route to PostSplashActivity; from there the profile state decides whether registration, the
 * avatar screen or the main screen follows. The popup and crop helpers at the bottom poll with
 * Screens.waitFor, because menus, images and dialogs appear only after asynchronous work. Tests
 * that raise the backend's minimum app build reset it to 0 in a finally block.
 */
package ru.evdedor.dating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.evdedor.dating.SignInTest.account;
import static ru.evdedor.dating.SignInTest.authPrefs;
import static ru.evdedor.dating.SignInTest.click;
import static ru.evdedor.dating.SignInTest.dialogText;
import static ru.evdedor.dating.SignInTest.find;
import static ru.evdedor.dating.SignInTest.fragment;
import static ru.evdedor.dating.SignInTest.get;
import static ru.evdedor.dating.SignInTest.handBack;
import static ru.evdedor.dating.SignInTest.loginScreen;
import static ru.evdedor.dating.SignInTest.next;
import static ru.evdedor.dating.SignInTest.startForResult;
import static ru.evdedor.dating.StandIns.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beeline.oneplusone.client.R;
import com.google.gson.JsonObject;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ru.evdedor.dating.api.responses.SubscriptionStatus;
import ru.evdedor.dating.ui.activities.AuthorizeWithMsisdnActivity;
import ru.evdedor.dating.ui.activities.FaqActivity;
import ru.evdedor.dating.ui.activities.MainActivity;
import ru.evdedor.dating.ui.activities.PostSplashActivity;
import ru.evdedor.dating.ui.activities.PrivacyPolicyActivity;
import ru.evdedor.dating.ui.activities.RegistrationActivity;
import ru.evdedor.dating.ui.activities.SelectAvatarActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.activities.TermsOfUseActivity;
import ru.evdedor.dating.ui.fragments.ErrorNeedUpdateFragment;
import ru.evdedor.dating.ui.fragments.ErrorServiceUnavailableFragment;
import ru.evdedor.dating.ui.fragments.dialog.SelectBirthdayDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.TakePictureFragment;

/** What a new user meets after signing in: registration, the first avatar, the post-login start, info and error screens. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    @Before
    public void standIns() throws Exception {
        StandIns.backend();
        // Storage and backend setup run before every test, so each test starts signed out; each
        // test also uses its own phone number, so accounts from different tests never share server
        // state.
        SignInTest.freshStart();
        // The device's shared storage, where the app keeps its camera and crop files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void manualRegistration() throws Exception {
        // With false the account is routed to the registration form; tests that pass true go
        // straight on to the main screen.
        String token = account("9032000001", false);
        RegistrationActivity registration = next(postSplash(token), RegistrationActivity.class);

        ((EditText) registration.findViewById(R.id.name_edit_text)).setText("Olga");
        click(registration.findViewById(R.id.sex_holder));
        // choosePopupItem waits for the sex popup and taps the item whose menu id matches.
        choosePopupItem(R.id.female);
        click(registration.findViewById(R.id.birth_date_holder));
        SelectBirthdayDialogFragment birthday = fragment(registration, SelectBirthdayDialogFragment.class);
        ((DatePicker) birthday.getView().findViewById(R.id.welcome_step_date_picker)).updateDate(1992, 6, 15);
        click(birthday.getView().findViewById(R.id.done_button));
        click(registration.findViewById(R.id.next_button));

        PostSplashActivity postSplash = next(registration, PostSplashActivity.class);
        // users/me returns the profile inside a "response" object; the assertions read the fields
        // the form sent.
        JsonObject me = api("GET", "users/me", token, null).getAsJsonObject("response");
        assertEquals("Olga", me.get("name").getAsString());
        // The female choice is stored as sex 1.
        assertEquals(1, me.get("sex").getAsInt());
        assertEquals("1992-07-15", me.get("birth_date").getAsString());
        // No photo yet: the avatar screen comes next.
        next(postSplash, SelectAvatarActivity.class);
    }

    @Test
    public void registrationFormNeedsNameSexAndBirthday() throws Exception {
        String token = account("9032000002", false);
        RegistrationActivity registration = next(postSplash(token), RegistrationActivity.class);
        ((EditText) registration.findViewById(R.id.name_edit_text)).setText("Olga");
        // Only the name is filled in, so the sex and birthday fields must show errors and the name
        // field must not.
        click(registration.findViewById(R.id.next_button));

        assertNull(((TextInputLayout) registration.findViewById(R.id.name_layout)).getError());
        assertEquals(registration.getString(R.string.registration_sex_error),
                ((TextInputLayout) registration.findViewById(R.id.sex_layout)).getError().toString());
        assertEquals(registration.getString(R.string.registration_birth_day_error),
                ((TextInputLayout) registration.findViewById(R.id.birth_date_layout)).getError().toString());
        // Nothing is sent until the form is complete.
        assertFalse(api("GET", "users/me", token, null).getAsJsonObject("response").has("name"));
    }

    @Test
    public void firstAvatarFromCamera() throws Exception {
        String token = account("9032000003", false);
        // Writing the profile straight to the server skips registration, so the start opens the
        // avatar screen.
        api("PUT", "users/me", token, "{\"name\":\"Olga\",\"birth_date\":\"1992-07-15\",\"sex\":1}");
        SelectAvatarActivity avatar = next(postSplash(token), SelectAvatarActivity.class);
        // the camera was refused once before: the tap asks for it again, and the grant opens the camera
        shadowOf(avatar.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        click(avatar.findViewById(R.id.select_avatar_button));
        click(fragment(avatar, TakePictureFragment.class).getView().findViewById(R.id.take_photo));
        ShadowActivity.PermissionsRequest asked = shadowOf(avatar).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Robolectric records a permission request as a started intent with
        // ACTION_REQUEST_PERMISSIONS, which shows that a request actually reached the system.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(avatar).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // No permission dialog is shown under Robolectric, so the grant is recorded first and the
        // result is then delivered to the activity by hand with the request's own code.
        avatar.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The screen started for a result after the grant is handed back to the avatar screen, as
        // crop does with the crop screen.
        handBack(avatar, startForResult(avatar));
        crop(avatar);
        click(avatar.findViewById(R.id.done_button));

        next(avatar, PostSplashActivity.class);
        JsonObject me = api("GET", "users/me", token, null).getAsJsonObject("response");
        assertEquals(1, me.getAsJsonArray("photos").size());
        // The stored photo URL must serve a non-empty body, which shows that the upload reached
        // the server.
        assertTrue(get(me.getAsJsonArray("photos").get(0).getAsString()).length() > 0);
    }

    @Test
    public void firstAvatarFromGallery() throws Exception {
        String token = account("9032000009", false);
        api("PUT", "users/me", token, "{\"name\":\"Olga\",\"birth_date\":\"1992-07-15\",\"sex\":1}");
        SelectAvatarActivity avatar = next(postSplash(token), SelectAvatarActivity.class);
        // Granting storage access beforehand lets the gallery pick go ahead without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        click(avatar.findViewById(R.id.select_avatar_button));
        click(fragment(avatar, TakePictureFragment.class).getView().findViewById(R.id.choose_photo));
        handBack(avatar, startForResult(avatar));
        crop(avatar);
    }

    @Test
    public void postLoginStartOpensMainScreen() throws Exception {
        // Location is granted beforehand, so no permission request stands between the post-login
        // start and the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PostSplashActivity postSplash = postSplash(account("9032000004", true));

        next(postSplash, MainActivity.class);
        // After the start, the locally saved subscription status for the new account is
        // NOT_SUBSCRIBED.
        assertEquals(SubscriptionStatus.NOT_SUBSCRIBED,
                MtsZnakomstvaApp.getApplicationComponent().getSubscriptionPrefs().getSubscriptionStatus());
    }

    @Test
    public void postLoginStartErrorScreens() throws Exception {
        // A token the server no longer knows: the settings can't be loaded.
        String token = account("9032000005", true);
        authPrefs().setAccessToken(token);
        // The intent the splash would send is captured first, so the token can be invalidated
        // before PostSplashActivity ever sees it.
        Intent intent = SignInTest.nextIntent(Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get(),
                PostSplashActivity.class.getName());
        // Logging out server-side leaves the token stored in prefs but unknown to the server, so
        // loading the settings fails.
        api("POST", "auth/logout", token, null);
        PostSplashActivity unavailable = Robolectric.buildActivity(PostSplashActivity.class, intent).setup().get();
        fragment(unavailable, ErrorServiceUnavailableFragment.class);

        // The server asks for a newer app (error 205).
        authPrefs().setAccessToken(account("9032000006", true));
        intent = SignInTest.nextIntent(Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get(),
                PostSplashActivity.class.getName());
        // With the minimum build set to 32, the backend answers with the need-update error, which
        // should lead to the update fragment and its button.
        StandIns.backend().setMinAppBuild(32);
        try {
            PostSplashActivity update = Robolectric.buildActivity(PostSplashActivity.class, intent).setup().get();
            fragment(update, ErrorNeedUpdateFragment.class);
            assertTrue(update.findViewById(R.id.update_button).isShown());
        } finally {
            // The reset sits in finally, so a failing assertion cannot leave the raised minimum
            // build in place for later requests.
            StandIns.backend().setMinAppBuild(0);
        }
    }

    @Test
    public void termsPrivacyPolicyAndFaq() throws Exception {
        SplashActivity splash = loginScreen();
        TextView condition = splash.findViewById(R.id.signInCondition);
        ((Spanned) condition.getText()).getSpans(0, condition.length(), ClickableSpan.class)[0].onClick(condition);
        TermsOfUseActivity terms = next(splash, TermsOfUseActivity.class);
        assertEquals(terms.getString(R.string.fragment_authorize_terms_of_use), terms.getSupportActionBar().getTitle());
        // The terms screen shows its page in a WebView; the shadow reports the last URL loaded.
        assertEquals("https://dating.example/terms", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());

        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals(privacy.getString(R.string.fragment_settings_privacy_policy), privacy.getSupportActionBar().getTitle());

        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        WebView page = faq.findViewById(R.id.web_view);
        assertEquals("https://api.example/faq.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void errorCodesChooseTheErrorScreen() throws Exception {
        // No connection: the social buttons say so (AppStartTest: a request that can't reach the server shows the no-internet screen).
        SplashActivity splash = loginScreen();
        ConnectivityManager connectivity = (ConnectivityManager) splash.getSystemService(ConnectivityManager.class);
        // With no active network info, the app treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(splash.findViewById(R.id.signInWithVk));
        // No activity started for a result means the VK sign-in never began.
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());
        assertEquals(splash.getString(R.string.alert_no_internet_connection),
                ((TextView) splash.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        // 300: a token the server no longer knows ends in the authorization error, and OK clears the data and restarts the splash.
        String token = account("9032000007", false);
        RegistrationActivity registration = next(postSplash(token), RegistrationActivity.class);
        // The token is invalidated only after the registration screen is up, so the later profile
        // save is what gets the authorization error.
        api("POST", "auth/logout", token, null);
        ((EditText) registration.findViewById(R.id.name_edit_text)).setText("Olga");
        click(registration.findViewById(R.id.sex_holder));
        choosePopupItem(R.id.male);
        click(registration.findViewById(R.id.birth_date_holder));
        // The birthday is confirmed with the picker's default date; only the request's failure
        // matters here.
        click(fragment(registration, SelectBirthdayDialogFragment.class).getView().findViewById(R.id.done_button));
        click(registration.findViewById(R.id.next_button));
        assertEquals("Произошла ошибка авторизации.", dialogText(registration));
        // The error dialog fragment is found under the tag "dialog"; its OK button clears the data
        // and reopens the splash.
        click(((DialogFragment) registration.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.btnOk));
        next(registration, SplashActivity.class);
        // Null here shows that OK removed the stored access token.
        assertNull(authPrefs().getAccessToken());

        // 205 on any screen: the forced update dialog.
        StandIns.backend().setMinAppBuild(32);
        try {
            AuthorizeWithMsisdnActivity msisdn = Robolectric.buildActivity(AuthorizeWithMsisdnActivity.class).setup().get();
            ((EditText) msisdn.findViewById(R.id.phone_number)).setText("9032000008");
            shadowOf(msisdn).clickMenuItem(R.id.action_done);
            // The request runs asynchronously, so the test polls until the latest alert dialog
            // carries the forced-update message.
            Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Для продолжения работы, необходимо обновить приложение".equals(
                            String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            StandIns.backend().setMinAppBuild(0);
        }
    }

    /** Signs in with the token as the app does after a sign-in: the restarted splash loads the profile and starts PostSplashActivity. */
    static PostSplashActivity postSplash(String token) throws Exception {
        authPrefs().setAccessToken(token);
        // setup runs create, start and resume, so the splash can load the profile and choose
        // PostSplashActivity.
        return next(Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get(), PostSplashActivity.class);
    }

    /** uCrop's screen, started for a result: takes the crop once the picture shows, and the chosen photo shows on the avatar screen. */
    private static void crop(SelectAvatarActivity avatar) throws Exception {
        // The crop screen is the activity the avatar screen started for a result after the photo
        // was picked.
        Activity crop = startForResult(avatar);
        ImageView image = crop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // The crop menu action has nothing to work on until the image has loaded, so the test
        // waits for the drawable first.
        Screens.waitFor(() -> image.getDrawable() != null);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        handBack(avatar, crop);
        // Once a photo is shown, the avatar screen hides its select button, so the wait ends when
        // the cropped result is applied.
        Screens.waitFor(() -> !avatar.findViewById(R.id.select_avatar_button).isShown());
    }

    /** Taps the item of the popup menu that shows. */
    private static void choosePopupItem(int id) throws Exception {
        // A one-element array lets the lambda store the popup it found, since a lambda cannot
        // assign a local variable.
        PopupWindow[] popup = new PopupWindow[1];
        Screens.waitFor(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && popup[0].isShowing());
        ListView list = find(popup[0].getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by menu id, not by position, so the helper still works if the menu
            // order changes.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                // The position is passed as both the position and the row id; the child view at
                // that index is the clicked row.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // Reaching here means no item in the shown popup had the requested id.
        throw new AssertionError("no such menu item");
    }
}
