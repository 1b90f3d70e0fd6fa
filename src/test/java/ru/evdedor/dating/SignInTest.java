package ru.evdedor.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.evdedor.dating.StandIns.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.beeline.oneplusone.client.R;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import backend.Backend;
import ru.evdedor.dating.api.responses.Response;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.prefs.AuthPrefs;
import ru.evdedor.dating.ui.activities.AuthorizeEnterCodeActivity;
import ru.evdedor.dating.ui.activities.AuthorizeWithMsisdnActivity;
import ru.evdedor.dating.ui.activities.ConnectEnterCodeActivity;
import ru.evdedor.dating.ui.activities.ConnectEnterMsisdnActivity;
import ru.evdedor.dating.ui.activities.ConnectSplashActivity;
import ru.evdedor.dating.ui.activities.OAuthActivity;
import ru.evdedor.dating.ui.activities.PostSplashActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.fragments.OAuthFragment;
import ru.evdedor.dating.ui.fragments.base.BaseErrorFragment;
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment;
import ru.evdedor.dating.utils.Social;

/** Sign-in jobs: phone and SMS code, VK/Facebook/OK, the operator's connect login and its OAuth web login. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void standIns() throws Exception {
        StandIns.backend();
        freshStart();
    }

    @Test
    public void phoneSignInWithSmsCode() throws Exception {
        SplashActivity splash = loginScreen();
        click(splash.findViewById(R.id.signInWithMsisdn));

        AuthorizeWithMsisdnActivity msisdn = next(splash, AuthorizeWithMsisdnActivity.class);
        ((EditText) msisdn.findViewById(R.id.phone_number)).setText("9031234567");
        shadowOf(msisdn).clickMenuItem(R.id.action_done);

        AuthorizeEnterCodeActivity code = next(msisdn, AuthorizeEnterCodeActivity.class);
        ((EditText) code.findViewById(R.id.activation_code)).setText(Backend.lastSms("9031234567"));
        shadowOf(code).clickMenuItem(R.id.action_done);

        SplashActivity restarted = next(code, SplashActivity.class);
        assertNotNull(authPrefs().getAccessToken());
        next(restarted, PostSplashActivity.class);
    }

    @Test
    public void wrongSmsCodeShowsErrorAndResendSendsNewCode() throws Exception {
        AuthorizeWithMsisdnActivity msisdn = Robolectric.buildActivity(AuthorizeWithMsisdnActivity.class).setup().get();
        ((EditText) msisdn.findViewById(R.id.phone_number)).setText("9031234568");
        shadowOf(msisdn).clickMenuItem(R.id.action_done);
        AuthorizeEnterCodeActivity code = next(msisdn, AuthorizeEnterCodeActivity.class);

        String sent = Backend.lastSms("9031234568");
        // The resend button waits for the countdown (its interval keeps to the wall clock, so the looper runs well past it).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
        click(code.findViewById(R.id.activation_code_resend));
        Screens.waitFor(() -> !sent.equals(Backend.lastSms("9031234568")));

        ((EditText) code.findViewById(R.id.activation_code)).setText(sent);
        shadowOf(code).clickMenuItem(R.id.action_done);
        assertEquals(code.getString(R.string.dialog_error_auth_failed), dialogText(code));
        assertNull(authPrefs().getAccessToken());
    }

    @Test
    public void vkSignIn() throws Exception {
        SplashActivity splash = loginScreen();
        click(splash.findViewById(R.id.signInWithVk));
        // The SDK's login activity opens its web page; the sign-in service redirects to its blank page with the token.
        Activity vk = startForResult(splash);
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        shadowOf(page).getWebViewClient().onPageStarted(page,
                "https://oauth.vk.com/blank.html#access_token=vk-token-1&expires_in=0&user_id=17", null);
        signedIn(splash, vk);
    }

    @Test
    public void facebookSignIn() throws Exception {
        SplashActivity splash = loginScreen();
        click(splash.findViewById(R.id.signInWithFb));
        ShadowActivity.IntentForResult login = shadowOf(splash).peekNextStartedActivityForResult();
        // What FacebookActivity hands back: LoginClient.Result.createTokenResult(the request it was given, the token).
        Object request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token-1", "fb-app", "fb-user-17", Collections.singleton("public_profile"),
                null, null, null, null, null);
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) createTokenResult.invoke(null, request, token));
        handResult(splash, Activity.RESULT_OK, data);
        signedIn(splash, null);
    }

    @Test
    public void okSignIn() throws Exception {
        SplashActivity splash = loginScreen();
        click(splash.findViewById(R.id.signInWithOk));
        // What OkAuthActivity hands back after the sign-in service's page.
        Intent data = new Intent().putExtra("access_token", "ok-token-1").putExtra("session_secret_key", "ok-secret-1");
        handResult(splash, Activity.RESULT_OK, data);
        signedIn(splash, null);
        assertEquals("ok-secret-1", authPrefs().getOkSessionSecretKey());
    }

    @Test
    public void operatorConnectLogin() throws Exception {
        ConnectSplashActivity connect = Robolectric.buildActivity(ConnectSplashActivity.class).setup().get();
        click(connect.findViewById(R.id.splashConnectButton));

        ConnectEnterMsisdnActivity msisdn = next(connect, ConnectEnterMsisdnActivity.class);
        ((EditText) msisdn.findViewById(R.id.connect_phone_number)).setText("9037654321");
        assertEquals("(903)765-4321", ((EditText) msisdn.findViewById(R.id.connect_phone_number)).getText().toString());

        ConnectEnterCodeActivity code = next(msisdn, ConnectEnterCodeActivity.class);
        ((EditText) code.findViewById(R.id.connect_code_number)).setText(Backend.lastSms("9037654321"));

        SplashActivity splash = next(code, SplashActivity.class);
        String token = authPrefs().getAccessToken();
        assertNotNull(token);
        next(splash, PostSplashActivity.class);

        // The account has a token but no profile yet: the connect screen links a social account to it.
        SplashActivity.Companion.startConnect(splash);
        SplashActivity login = next(splash, SplashActivity.class);
        Screens.waitFor(() -> login.findViewById(R.id.signInWithOk) != null);
        click(login.findViewById(R.id.signInWithOk));
        Intent data = new Intent().putExtra("access_token", "ok-token-2").putExtra("session_secret_key", "ok-secret-2");
        handResult(login, Activity.RESULT_OK, data);
        next(login, SplashActivity.class);
        assertEquals(Social.OK, MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs().getSocial());
        assertEquals("ok", api("GET", "users/me", token, null).getAsJsonObject("response").get("social_kind").getAsString());
    }

    @Test
    public void error302OpensOperatorOAuthLogin() throws Exception {
        SplashActivity splash = loginScreen();
        fragment(splash, BaseErrorFragment.class).onLoadFailed(serverError(302), false, false);
        OAuthActivity oauth = next(splash, OAuthActivity.class);

        // The operator's login page redirects to the stand-in's redirect page, whose HTML the page's script hands to the bridge.
        OAuthFragment fragment = fragment(oauth, OAuthFragment.class);
        WebView webView = fragment.getWebView();
        String redirect = "https://api-dating.example/api/v2/oauth2/redirect?code=9035550101&state=1";
        shadowOf(webView).getWebViewClient().onPageFinished(webView, redirect);
        Object bridge = shadowOf(webView).getJavascriptInterface("HTMLOUT");
        Method processHtml = bridge.getClass().getDeclaredMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        processHtml.invoke(bridge, "<head>" + get(redirect) + "</head>");

        SplashActivity restarted = next(oauth, SplashActivity.class);
        assertEquals("9035550101", authPrefs().getMsisdn());
        next(restarted, PostSplashActivity.class);
    }

    // ------------------------------------------------------------------ helpers shared with FirstStartTest

    static AuthPrefs authPrefs() {
        return MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs();
    }

    /** The launcher's splash once its sign-in buttons show. */
    static SplashActivity loginScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Screens.waitFor(() -> splash.findViewById(R.id.signInWithMsisdn).isShown());
        return splash;
    }

    /** A social sign-in's result handed back: the token is stored and the splash, restarted, goes on to PostSplashActivity. */
    private static void signedIn(SplashActivity splash, Activity sdk) throws Exception {
        if (sdk != null) handBack(splash, sdk);
        SplashActivity restarted = next(splash, SplashActivity.class);
        assertNotNull(authPrefs().getAccessToken());
        next(restarted, PostSplashActivity.class);
    }

    /**
     * A fresh start, as in a new process: drops what earlier tests started and left unopened (the instrumentation's record
     * outlives a test) and reopens ButterKnife's static click gate, which a test's last click may leave shut.
     */
    static void freshStart() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) { }
        while (app.getNextStartedActivityForResult() != null) { }
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** A user's tap, then the main looper runs what it posted (ButterKnife takes one tap per frame). */
    static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result the activity that from started for a result hands back. */
    static void handResult(Activity from, int resultCode, Intent data) throws Exception {
        nextIntent(from, shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, resultCode, data);
    }

    /** Waits until from starts an activity of this type and brings it up as the app would. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, nextIntent(from, type.getName())).setup().get();
    }

    /** Waits until from starts an activity of the type named, and takes its intent. */
    static Intent nextIntent(Activity from, String type) throws Exception {
        Intent[] last = new Intent[1];
        Screens.waitFor(() -> (last[0] = shadowOf(from).peekNextStartedActivity()) != null
                && type.equals(last[0].getComponent().getClassName()));
        return shadowOf(from).getNextStartedActivity();
    }

    /** Brings up the activity that from started for a result (not yet taken). */
    @SuppressWarnings("unchecked")
    static Activity startForResult(Activity from) throws Exception {
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent intent = nextIntent(from, shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Once the started activity has finished, hands its result back to from. */
    static void handBack(Activity from, Activity started) throws Exception {
        Screens.waitFor(started::isFinishing);
        assertNotNull(shadowOf(from).peekNextStartedActivityForResult());
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** The first fragment of this type the activity shows (its own or a child of one). */
    static <T> T fragment(FragmentActivity activity, Class<T> type) throws Exception {
        Object[] found = new Object[1];
        Screens.waitFor(() -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null);
        return type.cast(found[0]);
    }

    private static Object find(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return f;
            Object child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the alert dialog (tag "dialog") the activity shows. */
    static String dialogText(FragmentActivity activity) throws Exception {
        DialogFragment dialog = fragment(activity, AlertDialogFragment.class);
        Screens.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        return ((TextView) dialog.getDialog().findViewById(R.id.text)).getText().toString();
    }

    /** What the server answers with this application error code. */
    static LoaderResult serverError(int code) {
        Response response = new Response();
        Response.Error error = new Response.Error();
        error.code = code;
        response.errors = Collections.singletonList(error);
        return LoaderResult.getResult(response);
    }

    /** A new account on the stand-in, signed in by phone as the app does it; with a profile (name, sex, birthday, photo) if asked. */
    static String account(String msisdn, boolean profile) throws Exception {
        api("GET", "auth/code?msisdn=" + msisdn, null, null);
        String token = api("GET", "auth/login?msisdn=" + msisdn + "&code=" + Backend.lastSms(msisdn), null, null).get("token").getAsString();
        if (profile) {
            api("PUT", "users/me", token, "{\"name\":\"Anna\",\"birth_date\":\"1990-05-01\",\"sex\":1,"
                    + "\"photos\":[\"https://api-dating.example/v2/storage/1/a.jpg\"]}");
        }
        return token;
    }

    static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
