/*
 * Robolectric tests of the chat list, a chat, the partner's profile, the liked-me list and the
 * near-me list, run against the HTTP API reached through StandIns.api and an XMPP server. Users
 * are made over HTTP by user(), paired by match() and signed in by signIn(), which walks splash,
 * post-splash and main activity through next(). The other side of a chat is a plain Smack
 * connection from xmpp(), and inbox() collects what it receives. The disconnect() method closes
 * every such connection after each test, together with the app's own chat client. All waiting goes
 * through Screens.waitFor, wrapped by shown(), dialog(), result() and lastRow().
 */
package ru.evdedor.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.beeline.oneplusone.client.R;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import ru.evdedor.dating.chat.ChatClient;
import ru.evdedor.dating.db.ChatUser;
import ru.evdedor.dating.prefs.AuthPrefs;
import ru.evdedor.dating.prefs.LoginPrefsImpl;
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity;
import ru.evdedor.dating.ui.activities.ChatActivity;
import ru.evdedor.dating.ui.activities.ChatProfileActivity;
import ru.evdedor.dating.ui.activities.MainActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.activities.base.BaseTabLayoutActivity;
import ru.evdedor.dating.ui.fragments.ChatEmptyFragment;
import ru.evdedor.dating.ui.fragments.ChatFragment;
import ru.evdedor.dating.ui.fragments.ChatListFragment;
import ru.evdedor.dating.ui.fragments.ChatProfileFragment;
import ru.evdedor.dating.ui.fragments.LikedMeListFragment;
import ru.evdedor.dating.ui.fragments.NearMeFragment;
import ru.evdedor.dating.ui.fragments.dialog.ChatComplainDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.ErrorChatUnavailableFragment;
import ru.evdedor.dating.ui.fragments.dialog.HeartBanDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.TakePictureDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.ConfirmDialogFragment;

/** Chat list, chat, chat partner's profile, who liked me and near me, against the backend stand-in and ejabberd. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Every connection opened by xmpp() in this test, kept so that disconnect() can close them all
     * afterwards.
     */
    private final List<XMPPTCPConnection> connections = new ArrayList<>();

    @After
    public void disconnect() {
        for (XMPPTCPConnection c : connections) c.disconnect();
        // The app's chat client comes from the application component and not from this test
        // object, so it is disconnected here too, so that the next test does not begin with this
        // user's session.
        MtsZnakomstvaApp.getApplicationComponent().getChatClient().disconnect();
    }

    @Test
    public void chatListShowsMatchOnlineWithLastMessageAndFastDeleteRemovesIt() throws Exception {
        // Sex 2 is the woman and 1 the man, as in kazan(). At latitude 55.75 a degree of longitude
        // is about 62.6 km, so 0.01° puts them about 630 m apart.
        User me = user("Ира", 2, 55.75, 37.61), him = user("Олег", 1, 55.75, 37.62);
        match(me, him);
        XMPPTCPConnection his = xmpp(him);
        // His message is sent before she signs in, so the list has to show it as the last message
        // once it loads.
        send(his, me, "Привет из списка");

        MainActivity main = signIn(me);
        main.selectTab(BaseTabLayoutActivity.Tab.CHAT);
        ChatListFragment list = shown(main, ChatListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.list);
        // The row counts as ready only when the list is visible, has one row, that row shows his
        // last message and its online mark is visible, because his XMPP connection is still open.
        Screens.waitFor(() -> rows.isShown() && rows.getChildCount() == 1
                && text(rows.getChildAt(0), R.id.text).equals("Привет из списка") && rows.getChildAt(0).findViewById(R.id.online).isShown());
        View row = rows.getChildAt(0);
        assertEquals("Олег", text(row, R.id.name));

        // Fast delete asks for confirmation first; the dialog's right button confirms, and with no
        // chats left the container switches to ChatEmptyFragment.
        row.findViewById(R.id.delete).performClick();
        dialog(main, ConfirmDialogFragment.class).findViewById(R.id.right).performClick();
        Screens.waitFor(() -> root(main) instanceof ChatEmptyFragment);
        // The match must also be gone on the server: her matches list comes back empty.
        assertEquals(0, api("GET", "matches?new=0&limit=100", me.token, null).getAsJsonArray("response").size());
    }

    @Test
    public void textAndPhotoMessagesReachTheOtherUserAndAreStored() throws Exception {
        User me = user("Аня", 2, 55.75, 37.61), him = user("Петр", 1, 55.75, 37.62);
        match(me, him);
        XMPPTCPConnection his = xmpp(him);
        Queue<String> hisInbox = inbox(his);
        ChatActivity chat = openChat(signIn(me));
        ChatFragment fragment = shown(chat, ChatFragment.class);
        // The subtitle says online only after his presence has reached the app, so the message is
        // typed only after that.
        Screens.waitFor(() -> "в сети".contentEquals(chat.getSupportActionBar().getSubtitle()));

        ((TextView) fragment.getView().findViewById(R.id.input)).setText("Как дела?");
        fragment.getView().findViewById(R.id.send).performClick();
        Screens.waitFor(() -> hisInbox.contains("Как дела?"));
        send(his, me, "Отлично!");
        RecyclerView messages = fragment.getView().findViewById(R.id.list);
        // The list shows the newest message first, so his reply is at 0 and her question at 1. The
        // user_text lookup tells his row from hers, because her rows carry my_text.
        Screens.waitFor(() -> messages.getChildCount() == 2 && messages.getChildAt(0).findViewById(R.id.user_text) != null);
        assertEquals("Отлично!", text(messages.getChildAt(0), R.id.user_text));
        assertEquals("Как дела?", text(messages.getChildAt(1), R.id.my_text));
        // The incoming message is also stored in the local database under his id and comes back as
        // his last message.
        assertEquals("Отлично!", ru.evdedor.dating.db.Message.loadLastMessageForUser(him.id).text);

        // photo: the gallery picker's file, confirmed, uploaded to the storage and sent as photo:<url>
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        fragment.getView().findViewById(R.id.make_photo).performClick();
        dialog(chat, TakePictureDialogFragment.class).findViewById(R.id.choosePhoto).performClick();
        // The photo goes through two activities started for a result: first the gallery picker,
        // left untouched, then a confirm screen whose done item is clicked. result() brings up
        // each one and hands its result back to the chat.
        result(chat, picker -> { });
        result(chat, confirm -> shadowOf(confirm).clickMenuItem(R.id.action_done));
        // His client must receive a body that matches ChatListFragment.PHOTO_PATTERN; after that
        // her own photo row must take the newest place at 0.
        Screens.waitFor(() -> hisInbox.stream().anyMatch(b -> ChatListFragment.PHOTO_PATTERN.matcher(b).matches()));
        Screens.waitFor(() -> messages.getChildAt(0).findViewById(R.id.my_photo) != null);
    }

    @Test
    public void historyComesFromTheArchiveAfterANewLogin() throws Exception {
        User me = user("Вера", 2, 55.75, 37.61), him = user("Иван", 1, 55.75, 37.62);
        match(me, him);
        // Both messages are exchanged over plain XMPP connections before she ever opens the app,
        // so the app can show them only by fetching the server's archive.
        XMPPTCPConnection mine = xmpp(me), his = xmpp(him);
        Queue<String> myInbox = inbox(mine), hisInbox = inbox(his);
        send(mine, him, "Было вчера");
        Screens.waitFor(() -> hisInbox.contains("Было вчера"));
        send(his, me, "Помню");
        Screens.waitFor(() -> myInbox.contains("Помню"));
        // Her connection closes before the app logs in as her, so hers is the only session left.
        mine.disconnect();

        ChatFragment fragment = shown(openChat(signIn(me)), ChatFragment.class);
        RecyclerView messages = fragment.getView().findViewById(R.id.list);
        // Newest first again: his reply at 0, her earlier message at 1.
        Screens.waitFor(() -> messages.getChildCount() == 2);
        assertEquals("Помню", text(messages.getChildAt(0), R.id.user_text));
        assertEquals("Было вчера", text(messages.getChildAt(1), R.id.my_text));
    }

    @Test
    public void chatUnavailableShowsTheErrorAndReconnects() throws Exception {
        User me = user("Оля", 2, 55.75, 37.61), him = user("Глеб", 1, 55.75, 37.62);
        match(me, him);
        MainActivity main = signIn(me);
        main.selectTab(BaseTabLayoutActivity.Tab.CHAT);
        RecyclerView rows = shown(main, ChatListFragment.class).getView().findViewById(R.id.list);
        Screens.waitFor(() -> rows.getChildCount() == 1);
        ChatClient client = MtsZnakomstvaApp.getApplicationComponent().getChatClient();
        // The client is disconnected and the good token is kept, so the next chat screen has to
        // log in again with whatever AuthPrefs holds at that moment.
        client.disconnect();
        AuthPrefs auth = MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs();
        String token = auth.getAccessToken();

        // the server refuses the login: the error stays
        auth.setAccessToken("wrong");
        // With a wrong token the XMPP login is refused, so the new chat screen shows
        // ErrorChatUnavailableFragment and keeps it after the failure has been logged, and the
        // client stays unauthenticated.
        rows.getChildAt(0).findViewById(R.id.root).performClick();
        ChatActivity chat = (ChatActivity) next(main);
        ErrorChatUnavailableFragment error = shown(chat, ErrorChatUnavailableFragment.class);
        assertEquals("Чат временно недоступен", text(error.getView(), R.id.text));
        Screens.waitFor(() -> !ShadowLog.getLogsForTag(ErrorChatUnavailableFragment.class.getName()).isEmpty()); // the failure it logs
        assertTrue(root(chat) instanceof ErrorChatUnavailableFragment);
        assertFalse(client.isAuthenticated());

        // opened again with the right password, it reconnects and shows the chat
        auth.setAccessToken(token);
        // Back closes the failed chat. Tapping the same row again starts a fresh ChatActivity,
        // which logs in with the restored token and shows ChatFragment.
        chat.onBackPressed();
        rows.getChildAt(0).findViewById(R.id.root).performClick();
        ChatActivity again = (ChatActivity) next(main);
        shown(again, ChatFragment.class);
        assertTrue(client.isAuthenticated());
    }

    @Test
    public void complaintFromThePartnersProfileDeletesTheMatch() throws Exception {
        User me = user("Лена", 2, 55.75, 37.61), him = user("Федор", 1, 55.75, 37.62);
        match(me, him);
        MainActivity main = signIn(me);
        ChatActivity chat = openChat(main);
        shown(chat, ChatFragment.class);
        // A tap on the toolbar starts the partner's profile for a result, which next() picks up.
        chat.getToolbar().performClick();
        ChatProfileActivity profile = (ChatProfileActivity) next(chat);
        shown(profile, ChatProfileFragment.class);
        shadowOf(profile).clickMenuItem(R.id.action_more);
        // The complaint item leads to a reason dialog; reason3 is ticked and OK is pressed, after
        // which the profile finishes.
        dialog(profile, ChatComplainDialogFragment.class).findViewById(R.id.complain).performClick();
        View ban = dialog(profile, HeartBanDialogFragment.class);
        ((RadioButton) ban.findViewById(R.id.reason3)).setChecked(true);
        ban.findViewById(R.id.btnOk).performClick();
        Screens.waitFor(profile::isFinishing);

        // the profile's result closes the chat, which hands the deleted user back to the chat list
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        // The profile's result is handed to the chat with receiveResult above. The chat must then
        // finish with a result carrying user_del for the chat list.
        Screens.waitFor(chat::isFinishing);
        assertTrue(shadowOf(chat).getResultIntent().hasExtra("user_del"));
        // After the complaint the server has dropped the match, returns no user for his id to her,
        // and his local ChatUser row is removed.
        assertEquals(0, api("GET", "matches?new=0&limit=100", me.token, null).getAsJsonArray("response").size());
        assertEquals(0, api("GET", "users?id%5B%5D=" + him.id, me.token, null).getAsJsonArray("response").size());
        assertNull(ChatUser.load(him.id));
    }

    @Test
    public void likedMeIsPagedByFiftyAndOpeningALikerNeedsTheSubscription() throws Exception {
        // kazan() gives a woman liked by 52 men but matched with none, so the CHAT tab opens
        // empty; its left button leads to who liked her.
        MainActivity main = signIn(kazan());
        main.selectTab(BaseTabLayoutActivity.Tab.CHAT);
        shown(main, ChatEmptyFragment.class).getView().findViewById(R.id.left_button).performClick();
        RecyclerView rows = shown(main, LikedMeListFragment.class).getView().findViewById(R.id.list);
        // The first page holds 50 likers, and the last row offers show more. One more page adds
        // the remaining 2, making 52, and after that no show-more button is shown.
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == 50);
        View last = lastRow(rows);
        assertTrue(last.findViewById(R.id.liked_me_show_more).isShown());
        last.findViewById(R.id.liked_me_show_more).performClick();
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == 52);
        assertEquals("Дальний", text(lastRow(rows), R.id.name)); // the first liker comes last
        assertFalse(lastRow(rows).findViewById(R.id.liked_me_show_more).isShown());

        // Opening a liker without a subscription starts BuySubscriptionActivity rather than a
        // profile.
        lastRow(rows).findViewById(R.id.root).performClick();
        assertEquals(BuySubscriptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nearMeListsByDistanceThenByCityUntilThePagesEnd() throws Exception {
        MainActivity main = signIn(kazan());
        // a user outside the discussions A/B test (the server's is_conversation_enabled) gets near me in that tab
        ((LoginPrefsImpl) MtsZnakomstvaApp.getApplicationComponent().getLoginPrefs()).updateIsDiscussionEnabled(false);
        main.selectTab(BaseTabLayoutActivity.Tab.NEAR_AND_DISCUSSION);
        RecyclerView rows = shown(main, NearMeFragment.class).getView().findViewById(R.id.nearMeList);
        Screens.waitFor(() -> rows.isShown() && rows.getAdapter().getItemCount() > 0);
        int firstPage = rows.getAdapter().getItemCount();
        // Сосед 1 is 0.001° north of her, about 111 m, so he is the nearest of all 52.
        assertEquals("Сосед 1", text(rows.getChildAt(0).findViewById(R.id.user_left), R.id.name)); // the nearest first
        View showMore = lastRow(rows).findViewById(R.id.show_more);
        assertTrue(showMore.isShown());

        showMore.performClick(); // the 51st by distance, then the one only in the same city: the end
        // The page brings two more. Загородный is 0.36° north, about 40 km and inside her 50 km
        // search, so he still comes by distance. Дальний, at 0.495° or about 55 km, comes only
        // under the city header.
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == firstPage + 2);
        View last = lastRow(rows);
        assertEquals("Дальний", text(last.findViewById(R.id.user_left), R.id.name));
        assertEquals("Казань", text(last, R.id.distance_header));
        // INVISIBLE rather than GONE marks the end of the pages: the button keeps its space but
        // cannot be tapped.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.show_more).getVisibility());
        assertEquals("Загородный", text(rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 2).itemView
                .findViewById(R.id.user_left), R.id.name));
    }

    // ---------------------------------------------------------------- helpers

    private static User kazan;

    /**
     * A woman in Kazan's centre whom 52 men like: 50 within 6 km, one 40 km away (within her 50 km search) and one
     * 55 km away (beyond it, still in the city). Made once per JVM.
     */
    static synchronized User kazan() throws Exception {
        // Built once and cached in a static field; synchronized keeps two callers from building it
        // twice. Дальний likes her first, so as the oldest liker he ends the liked-me list.
        if (kazan == null) {
            // 0.495° of latitude is about 0.495 × 111 ≈ 55 km, beyond her 50 km search.
            User far = user("Дальний", 1, 55.7961 + 0.495, 49.1064);
            like(far, kazan = user("Алсу", 2, 55.7961, 49.1064));
            // 0.36° of latitude is about 40 km, inside her search.
            like(user("Загородный", 1, 55.7961 + 0.36, 49.1064), kazan);
            // Neighbours 1 to 50 step 0.001°, about 111 m, north, so the farthest of them is about
            // 5.6 km away.
            for (int i = 1; i <= 50; i++) like(user("Сосед " + i, 1, 55.7961 + 0.001 * i, 49.1064), kazan);
        }
        return kazan;
    }

    /** Scrolls to the list's last row and gives its view. */
    static View lastRow(RecyclerView rows) throws Exception {
        // The last adapter position; with an empty adapter it is -1, and the wait below then never
        // finds a holder.
        int last = rows.getAdapter().getItemCount() - 1;
        // Scrolling comes first because findViewHolderForAdapterPosition only returns rows that
        // have been laid out; the wait covers the layout pass.
        rows.scrollToPosition(last);
        Screens.waitFor(() -> rows.findViewHolderForAdapterPosition(last) != null);
        return rows.findViewHolderForAdapterPosition(last).itemView;
    }

    /** Opens the CHAT tab and the one chat in its list. */
    static ChatActivity openChat(MainActivity main) throws Exception {
        main.selectTab(BaseTabLayoutActivity.Tab.CHAT);
        RecyclerView rows = shown(main, ChatListFragment.class).getView().findViewById(R.id.list);
        // Expects exactly one chat, so the user must have a single match when this is called.
        Screens.waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.root).performClick();
        return (ChatActivity) next(main);
    }

    /** Brings up the activity that from started for a result, lets act work it, and hands its result back to from. */
    static void result(Activity from, Consumer<Activity> act) throws Exception {
        // Peeking leaves the intent queued until it appears; the get below then takes it off, so
        // the next call sees the next one.
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The class is resolved by name from the intent's component and built with the same
        // intent, so the started activity gets its extras.
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, started.intent).setup().get();
        act.accept(activity);
        // act, or the activity itself, must finish it; its result code and data are then handed
        // back to from together with the original intent.
        Screens.waitFor(activity::isFinishing);
        shadowOf(from).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /**
     * What user() returns: the server's id, the API token and the display name.
     */
    static final class User {
        String id, token, name;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The fragment in fragmentContainer is taken as the screen the activity shows.
     */
    private static Fragment root(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Waits until the activity's root fragment is a type. */
    static <T> T shown(FragmentActivity activity, Class<T> type) throws Exception {
        // The wait also needs a view, so callers can look up children at once.
        Screens.waitFor(() -> type.isInstance(root(activity)) && root(activity).getView() != null);
        return type.cast(root(activity));
    }

    /** Waits for a dialog of a type that the activity shows, then gives its view. */
    static View dialog(FragmentActivity activity, Class<? extends Fragment> type) throws Exception {
        // A one-element array lets the lambda hand the match out; if several dialogs match, the
        // last one the manager lists wins.
        Fragment[] found = new Fragment[1];
        Screens.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return found[0].getView();
    }

    /** A complete profile signed up through the stand-in's HTTP API (phone sign-in), at lat/lon. */
    static User user(String name, int sex, double lat, double lon) throws Exception {
        StandIns.backend();
        // A random 11-digit number: "79" followed by 100,000,000 up to 999,999,998, so that each
        // run signs up new accounts.
        String msisdn = "79" + (100_000_000L + ThreadLocalRandom.current().nextLong(899_999_999L));
        api("GET", "auth/code?msisdn=" + msisdn, null, null);
        User u = new User();
        u.name = name;
        // The code is read back from the backend's last SMS for that number and exchanged for the
        // token.
        u.token = api("GET", "auth/login?msisdn=" + msisdn + "&code=" + backend.Backend.lastSms(msisdn), null, null).get("token").getAsString();
        // The profile is filled in with name, birth date, sex and one photo. The response's id
        // becomes the user id used in API paths and XMPP names.
        JsonObject me = api("PUT", "users/me", u.token, "{\"name\":\"" + name + "\",\"birth_date\":\"2001-05-05\",\"sex\":" + sex
                + ",\"photos\":[\"https://api-dating.example/v2/storage/0/none.jpg\"]}");
        u.id = me.getAsJsonObject("response").get("id").getAsString();
        // The location decides who sees whom near them and at what distance.
        api("PUT", "users/me/location", u.token, "{\"latitude\":" + lat + ",\"longitude\":" + lon + "}");
        return u;
    }

    static void like(User from, User to) throws Exception {
        // One like from one user to another; match() sends it both ways.
        api("POST", "rates", from.token, "{\"rates\":[{\"user_id\":\"" + to.id + "\",\"rate\":\"like\"}]}");
    }

    static void match(User a, User b) throws Exception {
        like(a, b);
        like(b, a);
    }

    /** The user's second device: a plain XMPP client with the same account. */
    XMPPTCPConnection xmpp(User u) throws Exception {
        // The XMPP username is user_ plus the server id and the password is the API token; the
        // test resource keeps this session apart from the app's own.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("xmpp-host.example").setHost("xmpp.example").setPort(5222)
                .setUsernameAndPassword("user_" + u.id, u.token).setResource("test").build());
        c.connect().login();
        connections.add(c);
        return c;
    }

    static Queue<String> inbox(XMPPTCPConnection c) {
        Queue<String> bodies = new ConcurrentLinkedQueue<>();
        // Only messages with a body are collected. The listener runs on Smack's threads while the
        // test thread reads the queue, hence the concurrent queue.
        c.addAsyncStanzaListener(s -> bodies.add(((Message) s).getBody()), MessageWithBodiesFilter.INSTANCE);
        return bodies;
    }

    static void send(XMPPTCPConnection c, User to, String text) throws Exception {
        // Addressed to the bare JID built from the user's id, as a chat-type message.
        Message m = new Message(JidCreate.entityBareFrom("user_" + to.id + "@xmpp-host.example"), Message.Type.chat);
        m.setBody(text);
        c.sendStanza(m);
    }

    /** Signs in as the app does after the phone sign-in: the token in AuthPrefs, then the launcher on to the main screen. */
    static MainActivity signIn(User u) throws Exception {
        // The permission and the token are set before any activity is built, so the splash starts
        // as for a signed-in user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs().setAccessToken(u.token);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The splash starts the post-splash activity, which starts the main one; next() waits for
        // each in turn and builds it.
        Activity postSplash = next(splash);
        return (MainActivity) next(postSplash);
    }

    /** The activity that from started (waiting for it), brought up. */
    static Activity next(Activity from) throws Exception {
        // Peek, then get, as in result(), so the intent is taken off the queue only once it is
        // there.
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
