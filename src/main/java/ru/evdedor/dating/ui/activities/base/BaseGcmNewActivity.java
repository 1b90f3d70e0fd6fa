/*
 * Shows in-app reactions to push events while the activity is in the foreground. On resume it
 * registers fifteen receivers for app broadcasts, each tied to one action string, and it
 * unregisters them all on pause. A receiver that matches its action and finds an "extra_push"
 * extra aborts the broadcast. It then shows a balloon through BalloonHelper, opens a chat, match
 * dialog or conversation, or only swallows the event. Balloon clicks go through
 * OnBalloonClickListener to the same open methods that the click receivers call directly. Opening
 * a conversation fetches it first, showing a progress dialog that is kept in a field so onDestroy
 * can dismiss it.
 */
package ru.evdedor.dating.ui.activities.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beeline.oneplusone.client.R;

import java.util.ArrayList;
import java.util.List;

import ru.evdedor.dating.api.responses.Conversation;
import ru.evdedor.dating.api.responses.ConversationResponse;
import ru.evdedor.dating.api.responses.Response;
import ru.evdedor.dating.db.ChatUser;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.prefs.SubscriptionPrefsImpl;
import ru.evdedor.dating.receiver.BaseBroadcastReceiver;
import ru.evdedor.dating.ui.activities.CommentDiscussionActivity;
import ru.evdedor.dating.ui.activities.HeartProfileActivity;
import ru.evdedor.dating.ui.fragments.dialog.HeartMatchNotificationDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.NudityDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.SpamDialogFragment;
import ru.evdedor.dating.utils.BalloonHelper;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.PushConversationComment;
import ru.evdedor.dating.utils.PushMatch;
import ru.evdedor.dating.utils.PushMessage;
import ru.evdedor.dating.utils.PushNewConversation;
import ru.evdedor.dating.utils.PushSuperLike;
import ru.evdedor.dating.utils.Utils;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Subclasses must start through onCreate(Bundle, int) with a layout that contains R.id.root_view.
 * The match paths also cast this activity to BaseDialogActivity, so any subclass that gets match
 * pushes must be one.
 */
public abstract class BaseGcmNewActivity extends BaseActivity {

    /**
     * Holds the receivers registered by the current resume. Each onResume creates new instances,
     * and onPause unregisters and drops them, so the list is empty between a pause and the next
     * resume.
     */
    private final List<BroadcastReceiver> mBroadcastReceivers = new ArrayList<>();
    private BalloonHelper balloonHelper;
    /**
     * Set each time openConversation subscribes. It is only dismissed, never nulled, so onDestroy
     * may dismiss a dialog that is already closed.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Root container that BalloonHelper draws balloons into. It is bound in onCreate before the
     * helper is built.
     */
    @BindView(R.id.root_view)
    protected ViewGroup mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState, layout);
        // Binding must happen before the BalloonHelper is built. Otherwise mRootView is still null
        // when it is passed to the helper.
        ButterKnife.bind(this);
        balloonHelper = new BalloonHelper(this, mRootView, getAnalyticsManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
        {
            // Priority only orders this receiver against other receivers of the same action, and
            // only for ordered broadcasts. Receivers for different actions never compete, so the 2
            // here and the 1 further down do not rank match events above conversation events.
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.new_match_gcm_receiver");
            intentFilter.setPriority(2);
            BroadcastReceiver broadcastReceiver = new NewMatchGcmReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            // The reference is kept because unregisterReceiver needs the same instance in onPause.
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.new_message_gcm_receiver");
            intentFilter.setPriority(2);
            BroadcastReceiver broadcastReceiver = new NewMessageGcmReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.new_match_click_gcm_receiver");
            intentFilter.setPriority(2);
            BroadcastReceiver broadcastReceiver = new NewMatchGcmClickReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.new_message_click_gcm_receiver");
            intentFilter.setPriority(2);
            BroadcastReceiver broadcastReceiver = new NewMessageGcmClickReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            // The remaining actions all register at priority 1, below the message and match
            // receivers' 2.
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.new_conversation_gcm_receiver");
            intentFilter.setPriority(1);
            BroadcastReceiver broadcastReceiver = new NewConversationCgmReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.new_conversation_click_gcm_receiver");
            intentFilter.setPriority(1);
            BroadcastReceiver broadcastReceiver = new NewConversationGcmClickReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.new_conversation_comment_gcm_receiver");
            intentFilter.setPriority(1);
            BroadcastReceiver broadcastReceiver = new NewConversationCommentGcmReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.new_conversation_comment_click_gcm_receiver");
            intentFilter.setPriority(1);
            BroadcastReceiver broadcastReceiver = new NewConversationCommentGcmClickReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.nudity_gcm_receiver");
            intentFilter.setPriority(1);
            BroadcastReceiver broadcastReceiver = new NudityGcmReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.spam_gcm_receiver");
            intentFilter.setPriority(1);
            BroadcastReceiver broadcastReceiver = new SpamGcmReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.comeback_gcm_receiver");
            intentFilter.setPriority(1);
            BroadcastReceiver broadcastReceiver = new ComebackGcmReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.comeback_click_gcm_receiver");
            intentFilter.setPriority(1);
            BroadcastReceiver broadcastReceiver = new ComebackGcmClickReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.incorrect_sex_receiver");
            intentFilter.setPriority(1);
            BroadcastReceiver broadcastReceiver = new IncorrectSexGcmReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.super_like");
            intentFilter.setPriority(1);
            BroadcastReceiver broadcastReceiver = new SuperLikeStopGcmReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        {
            IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.new_like");
            intentFilter.setPriority(1);
            BroadcastReceiver broadcastReceiver = new NewLikeStopGcmReceiver();
            registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceivers.add(broadcastReceiver);
        }

        // On each resume, a nudity dialog is shown while NudityDialogFragment reports the case as
        // not processed and no fragment tagged "dialog" is attached. The tag check keeps repeated
        // resumes from stacking copies.
        if (!NudityDialogFragment.isProcessed()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("dialog");
            if (fragment == null) {
                // commitAllowingStateLoss lets the dialog be added even after state was saved,
                // instead of throwing. The cost is that the add can be lost if the activity is
                // later restored.
                fragmentManager.beginTransaction().add(NudityDialogFragment.create(), "dialog").commitAllowingStateLoss();
            }
        }
        // The spam dialog uses the same "dialog" tag as the nudity dialog. It is added only when
        // the tag lookup finds nothing attached.
        if (!SpamDialogFragment.isProcessed()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("dialog");
            if (fragment == null) {
                fragmentManager.beginTransaction().add(SpamDialogFragment.create(), "dialog").commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onPause() {
        // The balloon is hidden with immediately set to false before the receivers are removed, so
        // a balloon left from this resume does not outlive it.
        hideBalloon(false);
        // Every receiver added in onResume is unregistered exactly once. Unregistering one that is
        // not registered would throw IllegalArgumentException.
        for (BroadcastReceiver broadcastReceiver : mBroadcastReceivers) {
            unregisterReceiver(broadcastReceiver);
        }
        // Clearing the list prevents the next onPause from unregistering these instances a second
        // time.
        mBroadcastReceivers.clear();
        super.onPause();
    }

    /**
     * Handles a new match while the user is in the app. It shows a balloon naming the matched user
     * and tells the server the match was seen.
     */
    private class NewMatchGcmReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively, even though the filter already limits
            // delivery to this action.
            if ("ru.evdedor.dating.new_match_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    // The broadcast is aborted before the user lookup. A push whose user is not
                    // stored locally is therefore still consumed, but nothing is shown.
                    abortBroadcast();
                    // The payload must be a PushMatch, or this cast throws ClassCastException.
                    PushMatch pushMatch = (PushMatch) intent.getSerializableExtra("extra_push");
                    final ChatUser chatUser = ChatUser.load(pushMatch.getUserId());
                    if (chatUser != null) {
                        // The notification string is formatted with the user's name and age as its
                        // two arguments.
                        String notificationText = getString(R.string.notification_text_match, chatUser.getName(), chatUser.getAge());
                        showNotificationBalloon(notificationText, new OnBalloonClickListener() {
                            @Override
                            public void onClick() {
                                openMatch(chatUser);
                            }
                        });

                        // mark the match as viewed on the server
                        final String accessToken = getAuthPrefs().getAccessToken();
                        // Without an access token no request is made, and the local new-match flag
                        // stays set.
                        if (accessToken != null) {
                            getNewApi().postMatchesView(accessToken, chatUser.getUserId())
                                    .subscribe(new ObserverAdapter<Response>() {
                                        @Override
                                        public void onNext(Response response) {
                                            // Only an OK result clears the local flag. Any other
                                            // result leaves it set.
                                            switch (LoaderResult.getResult(response)) {
                                                case OK: {
                                                    // clear the local new-match flag
                                                    ChatUser.clearNewMatch(chatUser.getUserId());
                                                    break;
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as the match receiver, but for a new chat message. It makes no server call, and a
     * balloon click opens the chat directly.
     */
    private class NewMessageGcmReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.new_message_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                    PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("extra_push");
                    final ChatUser chatUser = ChatUser.load(pushMessage.getUserId());
                    if (chatUser != null) {
                        String notificationText = getString(R.string.notification_text_message, chatUser.getName(), chatUser.getAge());
                        showNotificationBalloon(notificationText, new OnBalloonClickListener() {
                            @Override
                            public void onClick() {
                                openMessage(chatUser);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Shows the heart-match dialog for the user, and a start-chat click in it opens the chat
     * screen. The boolean from proceedToHeartMatchNotificationDialogFragment is ignored here.
     */
    private void openMatch(final ChatUser chatUser) {
        proceedToHeartMatchNotificationDialogFragment(chatUser,
                new HeartMatchNotificationDialogFragment.SimpleHeartMatchNotificationListener() {
                    @Override
                    public void doStartChatClick(Activity activity, ChatUser chatUser) {
                        Utils.proceedToChatActivity(activity, chatUser);
                    }
                });
    }

    /**
     * Handles a tap on a match notification. It skips the balloon and goes straight to the match
     * dialog when the user is stored locally.
     */
    private class NewMatchGcmClickReceiver extends BaseBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.new_match_click_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                    PushMatch pushMatch = (PushMatch) intent.getSerializableExtra("extra_push");
                    ChatUser chatUser = ChatUser.load(pushMatch.getUserId());
                    if (chatUser != null) {
                        openMatch(chatUser);
                    }
                }
            }
        }
    }

    /**
     * Opens the chat screen for the user with no confirmation step.
     */
    private void openMessage(ChatUser chatUser) {
        Utils.proceedToChatActivity(this, chatUser);
    }

    /**
     * Handles a tap on a message notification by opening the chat when the user is stored locally;
     * otherwise the tap is consumed with no effect.
     */
    private class NewMessageGcmClickReceiver extends BaseBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.new_message_click_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                    PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("extra_push");
                    ChatUser chatUser = ChatUser.load(pushMessage.getUserId());
                    if (chatUser != null) {
                        openMessage(chatUser);
                    }
                }
            }
        }
    }

    /**
     * Shows the push's own text in a balloon, with no local lookup. A click then fetches and opens
     * the conversation by id.
     */
    private class NewConversationCgmReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.new_conversation_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                    final PushNewConversation push = (PushNewConversation) intent.getSerializableExtra("extra_push");
                    showNotificationBalloon(push.getText(), new OnBalloonClickListener() {
                        @Override
                        public void onClick() {
                            openConversation(push.getConversationId());
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles a tap on a conversation notification by fetching and opening the conversation
     * immediately, with no balloon.
     */
    private class NewConversationGcmClickReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.new_conversation_click_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                    final PushNewConversation push = (PushNewConversation) intent.getSerializableExtra("extra_push");
                    openConversation(push.getConversationId());
                }
            }
        }
    }

    /**
     * Works like the new-conversation receiver, but reads a PushConversationComment payload.
     */
    private class NewConversationCommentGcmReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.new_conversation_comment_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                    final PushConversationComment push = (PushConversationComment) intent.getSerializableExtra("extra_push");
                    showNotificationBalloon(push.getText(), new OnBalloonClickListener() {
                        @Override
                        public void onClick() {
                            openConversation(push.getConversationId());
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles a tap on a comment notification by opening the conversation the comment belongs to.
     */
    private class NewConversationCommentGcmClickReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.new_conversation_comment_click_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                    final PushConversationComment push = (PushConversationComment) intent.getSerializableExtra("extra_push");
                    openConversation(push.getConversationId());
                }
            }
        }
    }

    /**
     * Unlike the onResume check, this shows the nudity dialog for any matching push, without
     * consulting isProcessed. Only the "dialog" tag check prevents a duplicate.
     */
    private class NudityGcmReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.nudity_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag("dialog");
                    if (fragment == null) {
                        fragmentManager.beginTransaction().add(NudityDialogFragment.create(), "dialog").commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * Mirrors the nudity receiver for the spam dialog and uses the same tag.
     */
    private class SpamGcmReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.spam_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag("dialog");
                    if (fragment == null) {
                        fragmentManager.beginTransaction().add(SpamDialogFragment.create(), "dialog").commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * This receiver, like the comeback-click, incorrect-sex and new-like receivers, only aborts
     * the broadcast. While the activity is resumed, those events are consumed with no visible
     * reaction.
     */
    private class ComebackGcmReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.comeback_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                }
            }
        }
    }

    private class ComebackGcmClickReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.comeback_click_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                }
            }
        }
    }

    private class IncorrectSexGcmReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.incorrect_sex_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                }
            }
        }
    }

    /**
     * Shows the push text in a balloon. A click opens the profile screen for the user id carried
     * by the push.
     */
    private class SuperLikeStopGcmReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.super_like".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                    final PushSuperLike push = (PushSuperLike) intent.getSerializableExtra("extra_push");
                    showNotificationBalloon(push.getText(), new OnBalloonClickListener() {
                        @Override
                        public void onClick() {
                            // Concatenating with "" turns the numeric id into the String that
                            // startFromPush takes.
                            HeartProfileActivity.startFromPush(BaseGcmNewActivity.this, push.getUserId() + "");
                        }
                    });
                }
            }
        }
    }

    private class NewLikeStopGcmReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.new_like".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    abortBroadcast();
                }
            }
        }
    }

    /**
     * Fetches the conversation, then opens CommentDiscussionActivity with it. A progress dialog
     * covers the request.
     */
    private void openConversation(final int conversationId) {
        String accessToken = getAuthPrefs().getAccessToken();
        // The access token is passed as read, even when it is null.
        getConversationApi().getConversation(accessToken, conversationId)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mProgressDialog = ProgressDialog.show(BaseGcmNewActivity.this, "", getString(R.string.temp_wait), true);
                    }
                })
                .doOnNext(new Action1<ConversationResponse>() {
                    @Override
                    public void call(ConversationResponse response) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                })
                .subscribe(new ObserverAdapter<ConversationResponse>() {
                    @Override
                    public void onNext(ConversationResponse response) {
                        // Only an OK response opens the discussion screen. Other results are
                        // dropped with no message to the user.
                        switch (LoaderResult.getResult(response)) {
                            case OK: {
                                final Conversation conversation = response.getResponse();
                                CommentDiscussionActivity.startForResult(BaseGcmNewActivity.this, -1, conversation);
                                break;
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Returns whatever createIfNotExist reports. The cast throws ClassCastException if the
     * concrete activity is not a BaseDialogActivity.
     */
    private boolean proceedToHeartMatchNotificationDialogFragment(ChatUser chatUser,
                                                                  HeartMatchNotificationDialogFragment.IHeartMatchNotificationListener heartMatchNotificationListener) {
        return HeartMatchNotificationDialogFragment.createIfNotExist((BaseDialogActivity) this,
                chatUser, heartMatchNotificationListener);
    }

    /**
     * Public so that subclasses and other callers can reuse the balloon. It depends on onCreate
     * having created balloonHelper.
     */
    public void showNotificationBalloon(final String text, final BaseGcmNewActivity.OnBalloonClickListener listener) {
        balloonHelper.showNotificationBalloon(text, listener);
    }

    /**
     * Records the ad for this app part in the subscription prefs before the balloon is shown.
     */
    public void showAdvertisementBalloon(SubscriptionPrefsImpl.AppPart appPart) {
        getSubscriptionPrefs().showAd(appPart);
        balloonHelper.showAdvertisementBalloon(appPart);
    }

    private void hideBalloon(boolean immediately) {
        // Guards against onPause running on an instance whose helper was never created.
        if (balloonHelper != null) {
            balloonHelper.hideBalloon(immediately);
        }
    }

    /**
     * Callback that BalloonHelper invokes when the user taps a notification balloon.
     */
    public interface OnBalloonClickListener {
        void onClick();
    }
}
