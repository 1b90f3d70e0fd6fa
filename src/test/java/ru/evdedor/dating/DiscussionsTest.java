/*
 * Robolectric tests of discussions: creating them, listing, comments and their pages, likes,
 * complaints, map clusters and push balloons, run against the HTTP API reached through
 * StandIns.api. Users come from newUser() and discussions from post(). signIn() stores a token and
 * waits for the splash to move on, after which tests build MainActivity directly. Device location
 * is given two ways: the FusedProvider shadow answers getLastLocation from a static field, and
 * deviceFix() sets that field and calls the location publisher's listeners by reflection. Screens
 * are reached through openDiscussions(), openListed() and startNext(), and lists are read by
 * listTexts() and itemWithText().
 */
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
import android.location.Location;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.beeline.oneplusone.client.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.evdedor.dating.api.responses.Conversation;
import ru.evdedor.dating.cluster.QuadTree;
import ru.evdedor.dating.cluster.QuadTreeUtils;
import ru.evdedor.dating.location.LocationPublisher;
import ru.evdedor.dating.service.LocationService;
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity;
import ru.evdedor.dating.ui.activities.CommentDiscussionActivity;
import ru.evdedor.dating.ui.activities.CreateDiscussionActivity;
import ru.evdedor.dating.ui.activities.DiscussionProfileActivity;
import ru.evdedor.dating.ui.activities.MainActivity;
import ru.evdedor.dating.ui.activities.PostSplashActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.activities.WhoLikesActivity;
import ru.evdedor.dating.ui.activities.base.BaseTabLayoutActivity;
import ru.evdedor.dating.ui.fragments.CommentDiscussionFragment;
import ru.evdedor.dating.ui.fragments.DiscussionFragment;
import ru.evdedor.dating.ui.fragments.dialog.FirstDiscussionDialogFragment;

/**
 * The h2000dp qualifier gives a tall screen, so lists lay out enough rows for the position lookups
 * below. The shadow replaces the class named in FusedProvider's annotation for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DiscussionsTest.FusedProvider.class, qualifiers = "h2000dp")
public class DiscussionsTest {

    /**
     * Stands in for the device's fused location provider (a Play services service, absent here): it answers
     * getLastLocation with the last fix the test gave the device.
     */
    @Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
    public static class FusedProvider {
        /**
         * Static and never reset, so it holds the last fix any test gave; it is null until the
         * first deviceFix.
         */
        static Location last;

        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            return last;
        }
    }

    /**
     * Seeded from the clock so that separate runs start on different numbers; newUser() advances
     * it by one per user.
     */
    private static int nextMsisdn = (int) (System.nanoTime() % 1_000_000);

    @Before
    public void allowLocation() {
        // Granted before each test, since the app's location paths run under it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void discussionCreatedNearbyIsListedForAnotherWithCommentsInOrder() throws Exception {
        String alice = newUser("Alice", 2);
        String bob = newUser("Bob", 1);

        signIn(alice);
        // The fix is reported before the main screen starts, so the app already has a position
        // when she creates the discussion.
        deviceFix(55.75, 37.61);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscussionFragment discussions = openDiscussions(main);
        // first run: the tutorial offers to create one
        Screens.waitFor(() -> discussions.getChildFragmentManager().findFragmentByTag("dialog") != null);
        FirstDiscussionDialogFragment tutorial = (FirstDiscussionDialogFragment) discussions.getChildFragmentManager().findFragmentByTag("dialog");
        tutorial.getDialog().findViewById(R.id.first_discussion_create).performClick();
        // The intent is peeked before startNext takes it, because receiveResult below needs that
        // same intent to return the create screen's result.
        Intent createIntent = shadowOf(main).peekNextStartedActivity();
        CreateDiscussionActivity create = startNext(main, CreateDiscussionActivity.class);
        ((EditText) create.findViewById(R.id.create_discussion_title)).setText("Coffee tonight?");
        ((EditText) create.findViewById(R.id.create_discussion_text)).setText("Anyone near the park?");
        shadowOf(create).clickMenuItem(R.id.action_done);
        Screens.waitFor(create::isFinishing);
        // The create screen's result is handed back to main; the list must then show the new
        // title.
        shadowOf(main).receiveResult(createIntent, shadowOf(create).getResultCode(), null);
        RecyclerView list = discussions.getView().findViewById(R.id.discussion_list);
        Screens.waitFor(() -> listTexts(list, R.id.discussion_text).contains("Coffee tonight?"));

        // Eleven comments are one more than a page of ten, so the first page ends with a show-more
        // row.
        int id = idOf(alice, "Coffee tonight?");
        for (int i = 1; i <= 11; i++) {
            api("POST", "conversations/" + id + "/comments", alice, "{\"comment\":{\"text\":\"note " + i + "\"}}");
        }

        // Bob, a few hundred metres away, sees it and reads the comments page by page, oldest first
        signIn(bob);
        // Bob's location service is started and given a fix 0.002° north and 0.005° east of hers,
        // about 220 m and 310 m. The wait for a city on his profile shows the server has taken his
        // location.
        Robolectric.buildService(LocationService.class, new Intent().setAction("action.start")).create().startCommand(0, 1);
        deviceFix(55.752, 37.615);
        Screens.waitFor(() -> api("GET", "users/me", bob, null).getAsJsonObject("response").has("city"));
        MainActivity bobMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommentDiscussionActivity read = openListed(bobMain, "Coffee tonight?");
        RecyclerView comments = read.findViewById(R.id.discussion_comment_list);
        List<String> firstPage = new ArrayList<>();
        for (int i = 1; i <= 10; i++) firstPage.add("note " + i);
        // The first page is notes 1 to 10 in posting order, oldest first.
        Screens.waitFor(() -> listTexts(comments, R.id.comment_text).equals(firstPage));
        // The show-more control is read from adapter position 10; the h2000dp screen keeps that
        // row laid out without scrolling.
        TextView showMore = comments.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.discussion_show_more);
        showMore.performClick();
        Screens.waitFor(() -> listTexts(comments, R.id.comment_text).size() == 11);
        assertEquals("note 11", listTexts(comments, R.id.comment_text).get(10));

        // his own comment goes to the end
        ((EditText) read.findViewById(R.id.discussion_write_message)).setText("count me in");
        read.findViewById(R.id.discussion_send_message).performClick();
        // His own comment is appended after the eleven, making twelve.
        Screens.waitFor(() -> listTexts(comments, R.id.comment_text).size() == 12);
        assertEquals("count me in", listTexts(comments, R.id.comment_text).get(11));
    }

    @Test
    public void likedDiscussionListsItsLikersBehindTheSubscriptionOffer() throws Exception {
        String alice = newUser("Alice", 2);
        String bob = newUser("Bob", 1);
        // Posted over the API, so Bob finds it listed without anyone using the create screen.
        post(alice, "Board games", 55.70, 37.50);

        signIn(bob);
        CommentDiscussionActivity read = openListed(Robolectric.buildActivity(MainActivity.class).setup().get(), "Board games");
        RecyclerView comments = read.findViewById(R.id.discussion_comment_list);
        Screens.waitFor(() -> comments.findViewHolderForAdapterPosition(0) != null);
        // Bob likes the discussion from its header at position 0; the count turning to 1 shows the
        // like went through.
        View likes = comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.other_discussion_likes);
        likes.performClick();
        Screens.waitFor(() -> "1".equals(((TextView) comments.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.other_discussion_likes).findViewById(R.id.widget_like_count)).getText().toString()));

        // the author sees who liked it; the list leads to the subscription offer
        signIn(alice);
        CommentDiscussionActivity own = openListed(Robolectric.buildActivity(MainActivity.class).setup().get(), "Board games");
        RecyclerView ownList = own.findViewById(R.id.discussion_comment_list);
        // The header's photos list holds one avatar per liker, so a single child means Bob alone.
        Screens.waitFor(() -> {
            RecyclerView likers = ownList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photos);
            return likers.getChildCount() == 1;
        });
        // pulling the list down reloads it and keeps the likers
        SwipeRefreshLayout swipe = own.findViewById(R.id.discussion_comment_swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // onRefresh is read from SwipeRefreshLayout's private mListener and called directly, as a
        // pull would. After refreshing stops and a second of idle time, the header must still show
        // one liker.
        Screens.waitFor(() -> !swipe.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.waitFor(() -> ((RecyclerView) ownList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photos)).getChildCount() == 1);
        ((RecyclerView) ownList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photos)).getChildAt(0).performClick();
        // Tapping the liker's avatar opens WhoLikesActivity, whose only row is Bob; tapping him
        // starts the subscription offer.
        WhoLikesActivity who = startNext(own, WhoLikesActivity.class);
        RecyclerView users = who.findViewById(R.id.list);
        Screens.waitFor(() -> listTexts(users, R.id.name).equals(List.of("Bob")));
        users.getChildAt(0).performClick();
        assertEquals(BuySubscriptionActivity.class.getName(), shadowOf(who).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void authorsProfileOpensFromTheDiscussionAndTakesAComplaint() throws Exception {
        String alice = newUser("Alice", 2);
        String bob = newUser("Bob", 1);
        post(alice, "Morning run", 55.71, 37.52);

        signIn(bob);
        CommentDiscussionActivity read = openListed(Robolectric.buildActivity(MainActivity.class).setup().get(), "Morning run");
        RecyclerView comments = read.findViewById(R.id.discussion_comment_list);
        Screens.waitFor(() -> comments.findViewHolderForAdapterPosition(0) != null);
        // The header's avatar opens the author's profile.
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.discussion_avatar).performClick();
        DiscussionProfileActivity profile = startNext(read, DiscussionProfileActivity.class);
        Screens.waitFor(() -> "Alice".contentEquals(((TextView) profile.findViewById(R.id.name)).getText()));

        // The ban item shows a dialog tagged "dialog"; idling runs the fragment transaction so the
        // dialog can be found.
        shadowOf(profile).clickMenuItem(R.id.action_ban);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ban = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("dialog");
        ban.getDialog().findViewById(R.id.btnOk).performClick();
        // Confirming replaces it with another dialog under the same tag, so the wait looks for a
        // different instance.
        Screens.waitFor(() -> {
            DialogFragment done = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("dialog");
            return done != null && done != ban;
        });
        // The posted work after the confirmation runs before the server is asked what he still
        // sees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the dialog's first frame
        // the author and her discussion are gone for him
        JsonArray listed = api("GET", "conversations", bob, null).getAsJsonArray("response");
        for (int i = 0; i < listed.size(); i++) {
            assertNotEquals("Morning run", listed.get(i).getAsJsonObject().get("title").getAsString());
        }
    }

    @Test
    public void clustersSplitAsTheMapZoomsIn() throws Exception {
        String viewer = newUser("Vera", 2);
        // Two posts in Kazan, 0.0005° of latitude and 0.001° of longitude apart (under 100 m), and
        // one far east at 60.6° longitude.
        int a = post(newUser("Anna", 2), "Kazan one", 55.7900, 49.1000);
        int b = post(newUser("Boris", 1), "Kazan two", 55.7905, 49.1010);
        int c = post(newUser("Cyril", 1), "Ekaterinburg", 56.8400, 60.6000);
        List<Conversation> conversations = new ArrayList<>();
        // Fetched through the app's own conversation API and filtered to these three ids, since
        // other discussions may be listed too.
        MtsZnakomstvaApp.getApplicationComponent().getConversationApi().getConversations(viewer).subscribe(response -> {
            for (Conversation cv : response.getResponse()) {
                if (cv.getId() == a || cv.getId() == b || cv.getId() == c) conversations.add(cv);
            }
        });
        Screens.waitFor(() -> conversations.size() == 3);
        QuadTree<Conversation> tree = new QuadTree<>(conversations);

        // At zoom 5 the two Kazan posts fall into one group of size 2 beside the lone far post,
        // which makes two nodes.
        List<QuadTree.QuadTreeNode<Conversation>> far = tree.getNodes(QuadTreeUtils.convertZoomToLevel(5f));
        assertEquals(2, far.size());
        assertTrue(far.stream().anyMatch(node -> node.isGroup() && node.getSize() == 2));
        // At zoom 19 every post is a node of its own: three, none grouped.
        List<QuadTree.QuadTreeNode<Conversation>> near = tree.getNodes(QuadTreeUtils.convertZoomToLevel(19f));
        assertEquals(3, near.size());
        assertTrue(near.stream().noneMatch(QuadTree.QuadTreeNode::isGroup));
    }

    @Test
    public void secondDiscussionTooSoonIsRefused() throws Exception {
        String alice = newUser("Alice", 2);
        // Her first discussion goes in over the API. The second, sent from the create screen right
        // after, is refused: the screen shows the too-often dialog and stays open.
        post(alice, "First one", 55.72, 37.55);
        signIn(alice);
        deviceFix(55.72, 37.55);

        CreateDiscussionActivity create = Robolectric.buildActivity(CreateDiscussionActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.create_discussion_title)).setText("Second one");
        ((EditText) create.findViewById(R.id.create_discussion_text)).setText("Again");
        shadowOf(create).clickMenuItem(R.id.action_done);
        Screens.waitFor(() -> create.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment error = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(create.getString(R.string.dialog_error_too_often), ((TextView) error.getDialog().findViewById(R.id.text)).getText().toString());
        assertFalse(create.isFinishing());
    }

    @Test
    public void deletingOwnCommentUpdatesTheCounts() throws Exception {
        String alice = newUser("Alice", 2);
        String bob = newUser("Bob", 1);
        // Two comments, hers first and then his. The header at 0 counts 2, and his comment sits at
        // position 2.
        int id = post(alice, "Picnic", 55.73, 37.56);
        api("POST", "conversations/" + id + "/comments", alice, "{\"comment\":{\"text\":\"bring a blanket\"}}");
        api("POST", "conversations/" + id + "/comments", bob, "{\"comment\":{\"text\":\"I'll bring juice\"}}");

        signIn(bob);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommentDiscussionActivity read = openListed(main, "Picnic");
        Intent readIntent = read.getIntent();
        RecyclerView comments = read.findViewById(R.id.discussion_comment_list);
        Screens.waitFor(() -> listTexts(comments, R.id.comment_text).size() == 2);
        assertEquals("2", commentCount(comments.findViewHolderForAdapterPosition(0).itemView));
        // Deleting his own comment through its menu leaves only hers, and the header count drops
        // to 1.
        pick(comments.findViewHolderForAdapterPosition(2).itemView, R.id.action_delete);
        Screens.waitFor(() -> listTexts(comments, R.id.comment_text).equals(List.of("bring a blanket")));
        assertEquals("1", commentCount(comments.findViewHolderForAdapterPosition(0).itemView));

        // back on the list, the discussion shows the new count
        read.finish();
        // The reading screen's result is handed back to main, and the list must then show the
        // count 1 on that discussion.
        shadowOf(main).receiveResult(readIntent, shadowOf(read).getResultCode(), shadowOf(read).getResultIntent());
        RecyclerView list = ((DiscussionFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getView().findViewById(R.id.discussion_list);
        Screens.waitFor(() -> "1".equals(commentCount(itemWithText(list, "Picnic"))));
    }

    @Test
    public void commentMenuListsTheCommentsLikersAndTakesAComplaint() throws Exception {
        String alice = newUser("Alice", 2);
        String bob = newUser("Bob", 1);
        int id = post(alice, "Quiz night", 55.74, 37.57);
        api("POST", "conversations/" + id + "/comments", alice, "{\"comment\":{\"text\":\"teams of four\"}}");
        // The id of the first comment is read back, so that Carl, a third user, can like it.
        int comment = api("GET", "conversations/" + id + "/comments", alice, null).getAsJsonObject("response")
                .getAsJsonArray("comments").get(0).getAsJsonObject().get("id").getAsInt();
        api("POST", "comments/" + comment + "/like", newUser("Carl", 1), null);

        signIn(bob);
        CommentDiscussionActivity read = openListed(Robolectric.buildActivity(MainActivity.class).setup().get(), "Quiz night");
        RecyclerView comments = read.findViewById(R.id.discussion_comment_list);
        Screens.waitFor(() -> listTexts(comments, R.id.comment_text).size() == 1);
        // Position 1 is the comment after the header; its menu opens the likers list, which holds
        // only Carl.
        pick(comments.findViewHolderForAdapterPosition(1).itemView, R.id.action_who_likes);
        RecyclerView users = startNext(read, WhoLikesActivity.class).findViewById(R.id.list);
        Screens.waitFor(() -> listTexts(users, R.id.name).equals(List.of("Carl")));

        // A complaint sets the reading screen's result to the ComplaintComment command, and the
        // backend records it for Bob and that comment.
        pick(comments.findViewHolderForAdapterPosition(1).itemView, R.id.action_complain);
        Screens.waitFor(() -> shadowOf(read).getResultIntent() != null);
        assertEquals(CommentDiscussionFragment.Command.ComplaintComment, shadowOf(read).getResultIntent().getSerializableExtra("comment_command"));
        assertTrue(StandIns.backend().complainedAboutComment(bob, comment));
        // the complained comment stays on screen, and his next comment shows after it
        ((EditText) read.findViewById(R.id.discussion_write_message)).setText("count me in");
        read.findViewById(R.id.discussion_send_message).performClick();
        Screens.waitFor(() -> listTexts(comments, R.id.comment_text).equals(List.of("teams of four", "count me in")));
    }

    @Test
    public void commentPushForAnotherDiscussionShowsABalloonThatOpensIt() throws Exception {
        String alice = newUser("Alice", 2);
        post(alice, "Chess club", 55.75, 37.58);
        int other = post(newUser("Dora", 2), "Book swap", 55.76, 37.59);

        signIn(alice);
        CommentDiscussionActivity read = openListed(Robolectric.buildActivity(MainActivity.class).setup().get(), "Chess club");
        // A push about a comment in a discussion other than the open one; the balloon is found by
        // its tag in the window.
        PushTest.push("message", "NEW_CONVERSATION_COMMENT", "user_id", "1", "conversation_id", String.valueOf(other),
                "comment_id", "1", "text", "Dora: any novels?");
        View[] balloon = new View[1];
        Screens.waitFor(() -> (balloon[0] = read.getWindow().getDecorView().findViewWithTag("balloon_tag")) != null);
        assertEquals("Dora: any novels?", ((TextView) balloon[0].findViewById(R.id.notification_text)).getText().toString());
        balloon[0].performClick();
        // Tapping the balloon starts another reading screen for the other discussion.
        assertEquals(other, ((Conversation) startNext(read, CommentDiscussionActivity.class).getIntent().getSerializableExtra("conversation")).getId());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps a comment and picks the item of the menu it opens. */
    private static void pick(View comment, int item) {
        // The tap opens the popup, getLatestPopupMenu returns it, and its listener is called with
        // the chosen item, which stands for a tap on that item.
        comment.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Builds the activity the given one started last, as the system would. */
    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Takes the next started intent off the queue and fails at once if it is for a different
        // activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens the discussions tab and the listed discussion with the given title. */
    private static CommentDiscussionActivity openListed(MainActivity main, String title) throws Exception {
        DiscussionFragment discussions = openDiscussions(main);
        RecyclerView list = discussions.getView().findViewById(R.id.discussion_list);
        // itemWithText sees only attached rows, so this waits until the titled row is laid out.
        Screens.waitFor(() -> itemWithText(list, title) != null);
        itemWithText(list, title).performClick();
        return startNext(main, CommentDiscussionActivity.class);
    }

    private static View itemWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a discussion_text view are skipped.
            TextView view = list.getChildAt(i).findViewById(R.id.discussion_text);
            if (view != null && text.contentEquals(view.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static String commentCount(View item) {
        // The count sits inside the item's discussion_comment widget.
        return ((TextView) item.findViewById(R.id.discussion_comment).findViewById(R.id.widget_comment_count)).getText().toString();
    }

    /** Taps the first tab (near me and discussions). */
    private static DiscussionFragment openDiscussions(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Selected by the tab's ordinal; idling runs the fragment switch, so the container holds
        // DiscussionFragment when it is read.
        tabs.getTabAt(BaseTabLayoutActivity.Tab.NEAR_AND_DISCUSSION.ordinal()).select();
        shadowOf(Looper.getMainLooper()).idle();
        return (DiscussionFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The texts the list shows in the given view of each item, top to bottom. */
    private static List<String> listTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows scrolled off screen are missing, and rows
        // lacking the view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The device reports a fix: the fused provider keeps it, and the publisher's listeners receive it. */
    private static void deviceFix(double lat, double lon) throws Exception {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lon);
        FusedProvider.last = location;
        LocationPublisher publisher = MtsZnakomstvaApp.getApplicationComponent().getLocationPublisher();
        // Both private listener fields are reached by reflection and each gets the fix, so
        // whichever mode is active sees it.
        for (String name : new String[] {"mBalancedPowerAccuracyLocationListener", "mHighAccuracyLocationListener"}) {
            Field field = publisher.getClass().getDeclaredField(name);
            field.setAccessible(true);
            ((LocationListener) field.get(publisher)).onLocationChanged(location);
        }
    }

    /** Stores the token the app keeps after sign-in and lets the splash screen load the profile, as at app start. */
    private static void signIn(String token) throws Exception {
        MtsZnakomstvaApp.getApplicationComponent().getAuthPrefs().setAccessToken(token);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The wait ends once the splash has started PostSplashActivity; that activity is not
        // brought up, since tests build MainActivity themselves.
        Screens.waitFor(() -> {
            Intent next = shadowOf(splash).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(PostSplashActivity.class.getName());
        });
    }

    /** A complete profile signed up by phone on the stand-in; returns its token. */
    private static String newUser(String name, int sex) throws Exception {
        StandIns.backend();
        // "7916" plus seven digits from the counter, wrapped at 10,000,000: a counter of 42 gives
        // 79160000042.
        String msisdn = "7916" + String.format("%07d", nextMsisdn++ % 10_000_000);
        api("GET", "auth/code?msisdn=" + msisdn, null, null);
        String code = backend.Backend.lastSms(msisdn);
        String token = api("GET", "auth/login?msisdn=" + msisdn + "&code=" + code, null, null).get("token").getAsString();
        // Only name, birth date and sex are set, without the photo and location that ChatTest.user
        // adds.
        api("PUT", "users/me", token, "{\"name\":\"" + name + "\",\"birth_date\":\"1995-05-05\",\"sex\":" + sex + "}");
        return token;
    }

    /** Posts a discussion on the stand-in as the given user; returns its id. */
    private static int post(String token, String title, double lat, double lon) throws Exception {
        // The title is also used as the text. Both go into the JSON as they are, so titles must
        // hold no quotes.
        api("POST", "conversations", token, "{\"conversation\":{\"latitude\":" + lat + ",\"longitude\":" + lon
                + ",\"title\":\"" + title + "\",\"text\":\"" + title + "\"}}");
        // The new id is found by listing as the same user and matching the title.
        return idOf(token, title);
    }

    private static int idOf(String token, String title) throws Exception {
        JsonArray listed = api("GET", "conversations", token, null).getAsJsonArray("response");
        for (int i = 0; i < listed.size(); i++) {
            JsonObject cv = listed.get(i).getAsJsonObject();
            // The first match wins, so titles must be unique among what the user sees; if none
            // matches, an AssertionError follows.
            if (cv.get("title").getAsString().equals(title)) return cv.get("id").getAsInt();
        }
        throw new AssertionError(title + " not listed");
    }
}
