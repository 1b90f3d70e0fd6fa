/*
 * Shows a one-to-one chat with the user from the arguments. Messages arrive in pages of 30 through
 * Message and live through the chat client's observables, and they sit newest first in a reversed
 * list, so index 0 is drawn at the bottom. Photos pass through the camera or gallery, a confirm
 * screen and an upload, after which the returned URL is sent as a "photo:" text; a failed upload
 * becomes an unsent local message. Request codes 1 to 4 tie the started activities back to
 * onActivityResult, and the inner adapter draws four row types chosen by sender and text.
 */
package ru.evdedor.dating.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beeline.oneplusone.client.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.CropTransformation;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

import retrofit.mime.TypedFile;

import ru.evdedor.dating.analytics.Event;
import ru.evdedor.dating.api.responses.AddPhotoResponse;
import ru.evdedor.dating.api.responses.Response;
import ru.evdedor.dating.db.ChatUser;
import ru.evdedor.dating.db.Message;
import ru.evdedor.dating.enums.BanReason;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.service.MyFirebaseMessagingService;
import ru.evdedor.dating.ui.activities.ChatProfileActivity;
import ru.evdedor.dating.ui.activities.ChoohsePhotoConfirmActivity;
import ru.evdedor.dating.ui.activities.PhotoViewActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.dialog.ChatComplainDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.ConfirmDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.HeartBanDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.MainDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.TakePictureDialogFragment;
import ru.evdedor.dating.utils.NotificationManagerHelper;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.Patterns;
import ru.evdedor.dating.utils.PhotoUtils;
import ru.evdedor.dating.utils.Social;
import ru.evdedor.dating.utils.TakePictureUtils;
import ru.evdedor.dating.utils.TransformFilter;
import ru.evdedor.dating.utils.Utils;
import ru.evdedor.dating.view.ChatInputView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * mUser, mSubscription and the prefs, API and dialog helpers used below come from the superclass;
 * this class sets mUser in onCreate and reads it throughout.
 */
public class ChatFragment extends ChatGcmNewMessageFragment {
    private static final String TAG = ChatFragment.class.getSimpleName();

    @BindView(R.id.list)
    protected RecyclerView chatView;
    @BindView(R.id.empty_view_container)
    protected View emptyContainer;
    @BindView(R.id.empty_view_photo)
    protected ImageView photoEmptyView;
    @BindView(R.id.input)
    protected ChatInputView inputView;
    @BindView(R.id.swipe_refresh)
    protected SwipeRefreshLayout refreshView;
    @BindString(R.string.fragment_chat_user_state_online)
    protected String userStateOnline;
    @BindString(R.string.fragment_chat_user_state_offline)
    protected String userStateOffline;
    @BindDimen(R.dimen.chat_empty_view_photo_size)
    protected int photoEmptyViewSize;
    @BindDimen(R.dimen.chat_item_photo_size)
    protected int chatItemPhotoSize;
    @BindDimen(R.dimen.chat_avatar_size)
    protected int avatarChatSize;
    /**
     * Camera output URI held between makePhoto and the request-code-2 result. It is static, so it
     * outlives this fragment instance, and it is cleared once it has been handed to the confirm
     * screen.
     */
    private static Uri sPhotoUri;
    /**
     * Created with the fragment, not the view; onDestroyView empties it so a new view starts again
     * from the first page.
     */
    private final RecyclerViewAdapter mAdapter = new RecyclerViewAdapter();
    /**
     * Id of the signed-in user, passed along with the partner's id when a page of messages is
     * loaded.
     */
    private String meUid;
    /**
     * Taken from the arguments and only used as an analytics parameter when the dialog view is
     * logged.
     */
    private boolean mFromPush;
    /**
     * Handles the two actions of the complaint dialog opened from the overflow menu. Each one asks
     * again in a further dialog and then calls startBanLoader: with no reason for a plain delete,
     * and with the chosen BanReason for delete-and-complain.
     */
    private ChatComplainDialogFragment.IComplainBtnListener mComplainListener = new ChatComplainDialogFragment.SimpleComplainBtnListener() {
        @Override
        public void deleteClick() {
            getAnalyticsManager().logEvent(Event.TAP_DELETE_USER);
            MainDialogFragment dialogFragment = ConfirmDialogFragment.newInstanceConfirm(getString(R.string.dialog_fragment_delete_match_title),
                    getString(R.string.dialog_fragment_delete_match_desc),
                    getString(R.string.dialog_fragment_delete_match_cancel),
                    getString(R.string.dialog_fragment_delete_match_delete),
                    new ConfirmDialogFragment.SimpleConfirmBtnListener() {
                        @Override
                        public void rightClick() {
                            getAnalyticsManager().logEvent(Event.TAP_DELETE_USER_APPROVE);
                            startBanLoader(mUser);
                        }
                    });
            getBaseDialogActivity().createDialog(dialogFragment);
        }

        @Override
        public void deleteAndComplainClick() {
            getAnalyticsManager().logEvent(Event.TAP_CLAIM);
            HeartBanDialogFragment dialogFragment = HeartBanDialogFragment.create(new HeartBanDialogFragment.SimpleHeartBanListener() {
                @Override
                public void doOkClick(BanReason reason) {
                    getAnalyticsManager().logEvent(Event.TAP_DELETE_CLAIM_APPROVE);
                    startBanLoader(mUser, reason);
                }
            });
            getBaseDialogActivity().createDialog(dialogFragment);
        }
    };
    /**
     * Hides the keyboard whenever a touch starts in the list; returning false never claims the
     * gesture, so scrolling and row clicks still work.
     */
    private final RecyclerView.OnItemTouchListener mItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                Utils.hideKeyboard(getContext(), inputView.getWindowToken());
            }
            return false;
        }
    };

    /**
     * Stores the partner and the push flag under the keys that onCreate reads back, so the key
     * strings must match there.
     */
    public static BaseFragment create(ChatUser user, boolean fromPush) {
        Bundle args = new Bundle();
        args.putSerializable("arg_user", user);
        args.putBoolean("arg_push", fromPush);
        BaseFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // create always stores a ChatUser under this key, and the value is dereferenced on the
            // next line.
            mUser = (ChatUser) args.getSerializable("arg_user");
            // Opening the chat marks it viewed by user id; the write is skipped when the flag is
            // already set.
            if (!mUser.isChatViewed()) {
                ChatUser.setChatViewed(mUser.getUserId(), true);
            }
            mFromPush = args.getBoolean("arg_push");
        }
        // Read in onCreate so it is ready before onViewCreated calls loadMessages.
        meUid = getLoginPrefs().getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come first, because every view field used below stays null until
        // ButterKnife fills it; the returned Unbinder is handed to bind.
        bind(ButterKnife.bind(this, view));
        // age is the number of whole days since the first message with this user, or 0 if there is
        // none. For example, a first message 3 days and 5 hours old gives 3.
        int age = 0;
        Message firstMessage = Message.loadFirstMessageForUser(mUser.getUserId());
        if (firstMessage != null && firstMessage.time != null) {
            age = Days.daysBetween(firstMessage.time, DateTime.now()).getDays();
        }
        getAnalyticsManager().logViewDialog(mFromPush, age);
        // Presence updates for the partner switch the action bar subtitle between the online and
        // offline strings; the null check covers a screen without an action bar.
        mSubscription.add(getChatClient().onlineChangedObservable(mUser.getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<Boolean>() {
                    @Override
                    public void onNext(Boolean online) {
                        ActionBar actionBar = getActionBar();
                        if (actionBar != null) {
                            actionBar.setSubtitle(online ? userStateOnline : userStateOffline);
                        }
                    }
                }));
        // Only messages whose sender equals the partner id, ignoring case, reach the list; a null
        // sender is dropped. Each one is inserted at index 0, the bottom of the reversed list, and
        // scrolled into view.
        mSubscription.add(getChatClient().receivingMessageObservable()
                .filter(new Func1<Message, Boolean>() {
                    @Override
                    public Boolean call(Message message) {
                        return mUser.getUserId().equalsIgnoreCase(message.from);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<Message>() {
                    @Override
                    public void onNext(Message message) {
                        mAdapter.addMessage(0, message);
                        chatView.scrollToPosition(0);
                        ensureView();
                    }
                }));
        // If a push reports that this partner was removed, the screen is closed through the stack
        // activity's back handling, provided that activity exists.
        mSubscription.add(MyFirebaseMessagingService.getUserRemovedObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<ChatUser>() {
                    @Override
                    public void onNext(ChatUser result) {
                        if (mUser.getUserId().equals(result.getUserId()) && getBaseStackActivity() != null) {
                            getBaseStackActivity().onBackPressed();
                        }
                    }
                }));
        // reverseLayout is true, so position 0 is drawn at the bottom: the newest message, kept at
        // index 0, sits next to the input, and pages appended at the end appear above it.
        chatView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
        chatView.setAdapter(mAdapter);
        chatView.addOnItemTouchListener(mItemTouchListener);
        // Pulling down loads another page, anchored on the time of the list's last entry.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });
        // The subtitle is set once here from the current presence and then kept current by the
        // online observable above.
        initSubtitle();
        loadMessages();
    }

    private void initSubtitle() {
        // Assumes the host is a toolbar activity; tapping anywhere on the toolbar opens the
        // partner's profile with request code 1.
        final Toolbar toolbar = getBaseToolbarActivity().getToolbar();
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedToChatProfileActivity(mUser);
            }
        });
        // getActionBarSubTitle runs on the io scheduler, and its result is applied on the main
        // thread.
        mSubscription.add(Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> sub) {
                sub.onNext(getActionBarSubTitle());
                sub.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(final String subtitle) {
                        // The fragment may be hidden or detached by the time the value arrives, so
                        // the subtitle and its style are only written while it is still shown.
                        toolbar.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isHidden() && !isDetached()) {
                                    toolbar.setSubtitle(subtitle);
                                    toolbar.setSubtitleTextAppearance(getContext(), R.style.activity_chat_font_1);
                                }
                            }
                        });
                    }
                }));
    }

    private void loadMessages() {
        // Null when the list is empty, which requests the first page; otherwise the time of the
        // last entry anchors the next page, with a page size of 30.
        DateTime time = mAdapter.getTimeOfLastMessage();
        mSubscription.add(Message.getMessagesWithAsync(mUser.getUserId(), meUid, time, 30)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        refreshView.setRefreshing(false);
                    }
                })
                .subscribe(new ObserverAdapter<List<Message>>() {
                    @Override
                    public void onNext(List<Message> result) {
                        // For the first page it scrolls to 0 to show the newest message. Later
                        // pages are appended after the old count, so scrolling to that count shows
                        // the first new row. For example, with 30 rows loaded, the next page fills
                        // positions 30 to 59 and the list scrolls to 30.
                        if (mAdapter.isEmpty()) {
                            mAdapter.addMessages(result);
                            chatView.scrollToPosition(0);
                        } else {
                            int position = mAdapter.getItemCount();
                            mAdapter.addMessages(result);
                            chatView.scrollToPosition(position);
                        }
                        // An empty first page keeps the avatar placeholder in place of the list.
                        ensureView();
                    }
                }));
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only successful results are handled; a cancelled camera or picker leaves sPhotoUri as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 1 is the partner's profile screen; when it returns extra_ban, this activity
                // finishes with the same user_del result that startBanLoader sets.
                case 1:
                    if (data != null && data.hasExtra("extra_ban")) {
                        Intent intent = new Intent();
                        intent.putExtra("user_del", mUser);
                        Activity activity = getActivity();
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                    break;
                // Code 2 is the camera: the captured file goes to the confirm screen under code 4
                // with true as the last argument, and the URI is then cleared so a later result
                // cannot reuse it.
                case 2:
                    if (sPhotoUri != null) {
                        ChoohsePhotoConfirmActivity.startForResult(this, 4, sPhotoUri, true);
                        sPhotoUri = null;
                    }
                    break;
                case 3:
                    if (data != null) {
                        List<String> result = data.getStringArrayListExtra("select_result");
                        if (CollectionUtils.isNotEmpty(result)) {
                            String url = result.get(0);
                            ChoohsePhotoConfirmActivity.startForResult(this, 4, Uri.parse("file://" + url), false);
                        }
                    }
                    break;
                // Code 4 is the confirm screen: it returns the image URI plus a temp flag that
                // makes savePhoto delete the file after a successful upload.
                case 4:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            boolean deleteAfterSave = data.getBooleanExtra("temp", false);
                            savePhoto(uri, deleteAfterSave);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_chat, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The overflow item opens the complaint dialog handled by mComplainListener; every
            // other item falls through to the superclass.
            case R.id.action_more:
                MainDialogFragment dialogFragment = ChatComplainDialogFragment.create(mComplainListener);
                getBaseDialogActivity().createDialog(dialogFragment);
                result = true;
                break;
        }
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    protected String getActionBarTitle() {
        // Falls back to an empty title when there is no user or no name.
        String name = mUser != null ? mUser.getName() : null;
        return name != null ? name : "";
    }

    private String getActionBarSubTitle() {
        // Reads presence synchronously; initSubtitle calls it off the main thread.
        return getChatClient().isOnline(mUser.getUserId()) ? userStateOnline : userStateOffline;
    }

    /**
     * Called after loads and insertions to switch between the avatar placeholder and the list.
     */
    private void ensureView() {
        if (mAdapter.isEmpty()) {
            showEmptyView();
        } else {
            showChatView();
        }
    }

    private void showEmptyView() {
        // The partner's small avatar is cropped to a photoEmptyViewSize square and then to a
        // circle, with a sex-based default shown while it loads.
        Glide.with(getContext())
                .load(mUser.getSmallAvatar())
                .asBitmap()
                .placeholder(PhotoUtils.getDefaultChat(mUser.getSex()))
                .transform(new CropTransformation(Glide.get(getContext()).getBitmapPool(), photoEmptyViewSize, photoEmptyViewSize), new CropCircleTransformation(Glide.get(getContext()).getBitmapPool()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(photoEmptyView));

        // Hides the refresh layout and shows the empty container, and the avatar becomes a
        // shortcut to the profile.
        refreshView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        photoEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedToChatProfileActivity(mUser);
            }
        });
    }

    private void showChatView() {
        refreshView.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        // Drops the avatar click listener that showEmptyView set, since the container is now
        // hidden.
        photoEmptyView.setOnClickListener(null);
    }

    @OnClick(R.id.send)
    protected void onSendPressed() {
        // Analytics get the chat age in days before the text is checked, so even an empty send is
        // logged.
        int age = 0;
        Message firstMessage = Message.loadFirstMessageForUser(mUser.getUserId());
        if (firstMessage != null && firstMessage.time != null) {
            age = Days.daysBetween(firstMessage.time, DateTime.now()).getDays();
        }
        getAnalyticsManager().logTapMessageOut(age);
        // stripToNull trims whitespace and returns null for blank input, so "  hi " sends "hi" and
        // "   " sends nothing; the field is cleared either way.
        String text = StringUtils.stripToNull(inputView.getText().toString());
        inputView.setText(null);
        if (text != null) {
            sendMessage(text);
        }
    }

    @OnClick(R.id.make_photo)
    protected void onMakePhotoClick() {
        TakePictureDialogFragment.TakePictureListener listener = new TakePictureDialogFragment.SimpleTakePictureListener() {
            @Override
            public void makePhotoClick(String oldUrl) {
                // Without camera permission, it is requested with code 2, and
                // onRequestPermissionsResult starts the camera once it is granted.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
                } else {
                    makePhoto();
                }
            }

            @Override
            public void choosePhotoClick(String oldUrl) {
                // Storage permission uses code 1, while the picker itself uses request code 3 for
                // onActivityResult.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    TakePictureUtils.choosePhoto(ChatFragment.this, 3);
                }
            }
        };
        TakePictureDialogFragment dialogFragment = TakePictureDialogFragment.create(null, Social.NONE, listener);
        getBaseDialogActivity().createDialog(dialogFragment);
    }

    private void makePhoto() {
        // If no temp file can be created, nothing happens; otherwise its URI is kept in sPhotoUri
        // for the code-2 result.
        File tempFile = Utils.getTempFile(getContext(), "photo", ".jpg");
        if (tempFile != null) {
            sPhotoUri = Uri.fromFile(tempFile);
            TakePictureUtils.imageCapture(ChatFragment.this, sPhotoUri, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These codes are separate from the activity request codes: 1 (storage) leads to the
        // picker and 2 (camera) leads to makePhoto. A denial or an empty result does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TakePictureUtils.choosePhoto(ChatFragment.this, 3);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makePhoto();
                }
                break;
        }
    }

    private void sendMessage(String text) {
        // Whatever the client emits, sent or not, is inserted at index 0; an unsent message shows
        // the error marker and retry menu in its row.
        mSubscription.add(getChatClient().sendMessageObservable(mUser.getUserId(), text)
                .subscribe(new ObserverAdapter<Message>() {
                    @Override
                    public void onNext(Message result) {
                        if (result.isNotSent()) {
                            getAnalyticsManager().logEvent(Event.MESSAGE_FAIL);
                        }
                        mAdapter.addMessage(0, result);
                        chatView.scrollToPosition(0);
                        ensureView();
                    }
                }));
    }

    private void sendPhoto(String url) {
        // Photo messages are plain text of the form "photo:" plus a URL. Rows whose text matches
        // ChatListFragment.PHOTO_PATTERN are drawn as photos, and the failure branch of savePhoto
        // stores the same form with the local URI.
        sendMessage("photo:" + url);
    }

    private void startBanLoader(final ChatUser user) {
        // A plain delete is a complaint without a reason.
        startBanLoader(user, null);
    }

    /**
     * Posts a complaint with the given reason while a progress dialog is shown. On OK, the
     * partner's notifications and ChatUser record are removed and the activity finishes with the
     * user under user_del; on FAILED, onLoadFailed handles it; any other result is ignored.
     */
    private void startBanLoader(final ChatUser user, BanReason reason) {
        Subscription subscription = getNewApi().postComplaints(getAuthPrefs().getAccessToken(),
                user.getUserId(),
                reason,
                null)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(new ObserverAdapter<Response>() {
                    @Override
                    public void onNext(Response result) {
                        LoaderResult loaderResult = LoaderResult.getResult(result);
                        switch (loaderResult) {
                            case OK:
                                NotificationManagerHelper.clearAllNotifications(getContext(), user.getUserId());
                                ChatUser.delete(user.getUserId());
                                Intent data = new Intent();
                                data.putExtra("user_del", user);
                                Activity activity = getActivity();
                                activity.setResult(Activity.RESULT_OK, data);
                                activity.finish();
                                break;
                            case FAILED:
                                onLoadFailed(loaderResult, false, false);
                                break;
                        }
                    }
                });
        mSubscription.add(subscription);
    }

    private void proceedToChatProfileActivity(ChatUser user) {
        // Request code 1, handled in onActivityResult.
        ChatProfileActivity.startForResult(this, 1, user);
    }

    @Override
    public void onDestroyView() {
        // Emptying the adapter without notifying is enough because its list view is going away;
        // the next onViewCreated then finds no last message and loads the first page again.
        mAdapter.clear();
        chatView.removeOnItemTouchListener(mItemTouchListener);
        super.onDestroyView();
    }

    /**
     * Looks up the MIME type from the path's extension, so "/x/a.png" gives image/png; an unknown
     * or missing extension gives an empty string.
     */
    private static String getMimeType(Uri path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path.getPath());
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String result = null;
        if (mime.hasExtension(extension)) {
            result = mime.getMimeTypeFromExtension(extension);
        }
        return result != null ? result : "";
    }

    private void savePhoto(final Uri uri, final boolean deleteAfterSave) {
        String accessToken = getAuthPrefs().getAccessToken();
        String uid = getLoginPrefs().getId();
        String type = getMimeType(uri);
        // The upload name is a random UUID plus the lower-cased extension, or jpg when the path
        // has none; a path ending in .PNG gives a name ending in .png.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
        if (!TextUtils.isEmpty(extension)) {
            extension = extension.toLowerCase();
        } else {
            extension = "jpg";
        }
        String name = UUID.randomUUID().toString() + "." + extension;
        // The file is read from the URI's path, so the URI is expected to be a file URI.
        TypedFile typedFile = new TypedFile(type, new File(uri.getPath()));
        // The upload runs under a progress dialog that is dismissed when the subscription ends.
        mSubscription.add(getNewApi().addPhoto(accessToken, uid, name, typedFile, true)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(new ObserverAdapter<AddPhotoResponse>() {
                    @Override
                    public void onNext(AddPhotoResponse result) {
                        LoaderResult loaderResult = LoaderResult.getResult(result);
                        switch (loaderResult) {
                            case OK:
                                // On success, a temporary file is deleted and the returned URL, if
                                // any, is sent as a photo message.
                                if (deleteAfterSave) {
                                    new File(uri.getPath()).delete();
                                }
                                String url = result.getUrl();
                                if (url != null) {
                                    sendPhoto(url);
                                }
                                break;
                            case FAILED:
                                // On failure there is no upload URL, so an unsent message holding
                                // the local URI is saved and shown; its retry menu re-uploads that
                                // file.
                                getAnalyticsManager().logEvent(Event.MESSAGE_FAIL);
                                Message message = Message.sending(mUser.getUserId(), "photo:" + uri.toString());
                                message.setNotSent();
                                message.save();
                                mAdapter.addMessage(0, message);
                                chatView.scrollToPosition(0);
                                ensureView();
                                break;
                        }
                    }
                }));
    }

    /**
     * Holds messages newest first: live and sent messages are inserted at 0, and loaded pages are
     * appended at the end. getItemViewType picks the row type, and each type has its own holder
     * bound by ButterKnife.
     */
    protected class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The three formats are hour:minute, two-digit day with short month, and short month with
         * four-digit year; dateToText picks one by age.
         */
        private final DateTimeFormatter TODAY_FORMATTER = new DateTimeFormatterBuilder().appendHourOfDay(2).appendLiteral(':').appendMinuteOfHour(2).toFormatter();
        private final DateTimeFormatter YESTERDAY_FORMATTER = new DateTimeFormatterBuilder().appendDayOfMonth(2).appendLiteral(' ').appendMonthOfYearShortText().toFormatter();
        private final DateTimeFormatter GENERAL_FORMATTER = new DateTimeFormatterBuilder().appendMonthOfYearShortText().appendLiteral(' ').appendYear(4, 4).toFormatter();
        private final List<Message> mMessages = new ArrayList<>();

        private String dateToText(DateTime dateTime) {
            // day covers the 24 hours ending now and year the 12 months ending now, with the end
            // excluded. A message 5 hours old shows hour and minute, one 40 days old shows day and
            // month, and one two years old shows month and year. A time after now falls outside
            // both and uses the month-and-year form.
            Interval day = new Interval(DateTime.now().minus(Days.ONE), Days.ONE);
            Interval year = new Interval(DateTime.now().minus(Years.ONE), Years.ONE);
            return day.contains(dateTime) ? TODAY_FORMATTER.print(dateTime) :
                    year.contains(dateTime) ? YESTERDAY_FORMATTER.print(dateTime) : GENERAL_FORMATTER.print(dateTime);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 1:
                    viewHolder = new UserMessageViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_item_user_message_chat, parent, false));
                    break;
                case 2:
                    viewHolder = new MyMessageViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_item_my_message_chat, parent, false));
                    break;
                case 3:
                    viewHolder = new UserPhotoViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_item_user_photo_chat, parent, false));
                    break;
                case 4:
                    viewHolder = new MyPhotoViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_item_my_photo_chat, parent, false));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Switches on the holder's type, which getItemViewType derived from the same message.
            switch (holder.getItemViewType()) {
                case 1: {
                    UserMessageViewHolder viewHolder = (UserMessageViewHolder) holder;

                    final Message message = getMessage(position);

                    // Binding an incoming row marks its message read, so a message counts as read
                    // once its row is bound.
                    if (!message.isRead()) {
                        message.setRead();
                    }

                    // Every incoming row loads the same avatar, cropped to avatarChatSize and then
                    // circled; loading into the holder's fixed target lets a recycled row's new
                    // request replace its old one.
                    Glide.with(getContext())
                            .load(mUser.getSmallAvatar())
                            .asBitmap()
                            .transform(new CropTransformation(Glide.get(getContext()).getBitmapPool(), avatarChatSize, avatarChatSize), new CropCircleTransformation(Glide.get(getContext()).getBitmapPool()))
                            .placeholder(PhotoUtils.getDefaultChat(mUser.getSex()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.avatarTarget);
                    viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mUser != null) {
                                proceedToChatProfileActivity(mUser);
                            }
                        }
                    });

                    viewHolder.textView.setText(message.text);
                    viewHolder.textView.requestLayout();
                    // Web URLs matched by Patterns.WEB_URL become links, with each link's URL
                    // built through TransformFilter.
                    Linkify.addLinks(viewHolder.textView, Patterns.WEB_URL, null, null, new TransformFilter());

                    viewHolder.dateView.setText(dateToText(message.time));
                }
                break;
                case 2: {
                    final MyMessageViewHolder viewHolder = (MyMessageViewHolder) holder;

                    final Message message = getMessage(position);

                    // An unsent outgoing message hides the date and shows the error marker; both
                    // branches set visibility because a recycled holder may carry the other state.
                    if (message.isNotSent()) {
                        viewHolder.dateView.setVisibility(View.GONE);
                        viewHolder.errorView.setVisibility(View.VISIBLE);
                        viewHolder.errorView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                                popupMenu.inflate(R.menu.menu_fragment_chat_popup);
                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // Delete removes the stored message and its row. Resend
                                        // does the same and then sends the text again, which
                                        // inserts a fresh message at index 0.
                                        switch (item.getItemId()) {
                                            case R.id.action_delete:
                                                Message.delete(message.uid);
                                                removeMessage(message);
                                                break;
                                            case R.id.action_resend:
                                                getAnalyticsManager().logEvent(Event.TAP_RESEND);
                                                Message.delete(message.uid);
                                                removeMessage(message);
                                                sendMessage(message.text);
                                                break;
                                        }
                                        return false;
                                    }
                                });
                                popupMenu.show();
                            }
                        });
                    } else {
                        viewHolder.dateView.setText(dateToText(message.time));
                        viewHolder.dateView.setVisibility(View.VISIBLE);
                        viewHolder.errorView.setVisibility(View.GONE);
                    }
                    viewHolder.textView.setText(message.text);
                    viewHolder.textView.requestLayout();
                    Linkify.addLinks(viewHolder.textView, Patterns.WEB_URL, null, null, new TransformFilter());
                }
                break;
                case 3: {
                    UserPhotoViewHolder viewHolder = (UserPhotoViewHolder) holder;

                    final Message message = getMessage(position);

                    if (!message.isRead()) {
                        message.setRead();
                    }

                    Glide.with(getContext())
                            .load(mUser.getSmallAvatar())
                            .asBitmap()
                            .transform(new CropTransformation(Glide.get(getContext()).getBitmapPool(), avatarChatSize, avatarChatSize), new CropCircleTransformation(Glide.get(getContext()).getBitmapPool()))
                            .placeholder(PhotoUtils.getDefaultChat(mUser.getSex()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.avatarTarget);
                    viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mUser != null) {
                                proceedToChatProfileActivity(mUser);
                            }
                        }
                    });

                    viewHolder.dateView.setText(dateToText(message.time));
                    // Group 2 of ChatListFragment.PHOTO_PATTERN holds the photo location; this row
                    // type is only chosen when the text matches.
                    Matcher matcher = ChatListFragment.PHOTO_PATTERN.matcher(message.text);
                    if (matcher.matches()) {
                        final String path = matcher.group(2);
                        Glide.with(getContext())
                                .load(path)
                                .asBitmap()
                                .transform(new CropTransformation(Glide.get(getContext()).getBitmapPool(), chatItemPhotoSize, chatItemPhotoSize))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(viewHolder.photoTarget);
                        viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the photo opens the full-screen viewer on the same
                                // location.
                                PhotoViewActivity.start(PhotoViewFragment.PhotoType.OTHER, getContext(), path);
                            }
                        });
                    }
                }
                break;
                case 4: {
                    MyPhotoViewHolder viewHolder = (MyPhotoViewHolder) holder;

                    final Message message = getMessage(position);

                    // Same unsent handling as outgoing text rows, but resend goes by the stored
                    // photo location.
                    if (message.isNotSent()) {
                        viewHolder.dateView.setVisibility(View.GONE);
                        viewHolder.errorView.setVisibility(View.VISIBLE);
                        viewHolder.errorView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                                popupMenu.inflate(R.menu.menu_fragment_chat_popup);
                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.action_delete:
                                                Message.delete(message.uid);
                                                removeMessage(message);
                                                break;
                                            case R.id.action_resend:
                                                getAnalyticsManager().logEvent(Event.TAP_RESEND);
                                                Message.delete(message.uid);
                                                removeMessage(message);
                                                Matcher matcher = ChatListFragment.PHOTO_PATTERN.matcher(message.text);
                                                if (matcher.matches()) {
                                                    String path = matcher.group(2);
                                                    // local photo: upload again, remote photo: resend the message
                                                    if (path.startsWith("file:///")) {
                                                        // Only files under the external cache directory are
                                                        // flagged for deletion after upload; files elsewhere
                                                        // are kept.
                                                        boolean deleteAfterSave = path.startsWith("file://" + getContext().getExternalCacheDir().getPath());
                                                        savePhoto(Uri.parse(path), deleteAfterSave);
                                                    } else {
                                                        sendMessage(message.text);
                                                    }
                                                }
                                                break;
                                        }
                                        return false;
                                    }
                                });
                                popupMenu.show();
                            }
                        });
                    } else {
                        viewHolder.dateView.setText(dateToText(message.time));
                        viewHolder.dateView.setVisibility(View.VISIBLE);
                        viewHolder.errorView.setVisibility(View.GONE);
                    }
                    Matcher matcher = ChatListFragment.PHOTO_PATTERN.matcher(message.text);
                    if (matcher.matches()) {
                        final String path = matcher.group(2);
                        // Local file paths are loaded as a Uri and remote ones as a URL string,
                        // both cropped to a chatItemPhotoSize square.
                        if (path.startsWith("file:///")) {
                            Glide.with(getContext())
                                    .load(Uri.parse(path))
                                    .asBitmap()
                                    .transform(new CropTransformation(Glide.get(getContext()).getBitmapPool(), chatItemPhotoSize, chatItemPhotoSize))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(viewHolder.photoTarget);
                        } else {
                            Glide.with(getContext())
                                    .load(path)
                                    .asBitmap()
                                    .transform(new CropTransformation(Glide.get(getContext()).getBitmapPool(), chatItemPhotoSize, chatItemPhotoSize))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(viewHolder.photoTarget);
                        }
                        viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhotoViewActivity.start(PhotoViewFragment.PhotoType.OTHER, getContext(), path);
                            }
                        });
                    }
                }
                break;
            }
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }

        public boolean isEmpty() {
            return mMessages.isEmpty();
        }

        /**
         * Clears without notifying; only onDestroyView calls it, when the list is being torn down.
         */
        public void clear() {
            mMessages.clear();
        }

        public void addMessages(List<Message> messages) {
            // Appends at the end and notifies that range, so 30 rows plus a page of 30 inserts
            // positions 30 to 59; an empty page notifies a zero-length range.
            int positionStart = mMessages.size();
            mMessages.addAll(messages);
            notifyItemRangeInserted(positionStart, messages.size());
        }

        public void addMessage(int location, Message message) {
            // Location 0 puts the message at the bottom of the reversed list.
            mMessages.add(location, message);
            notifyItemInserted(location);
        }

        public void removeMessage(final Message message) {
            // Finds the first message with the same uid, ignoring case, and removes only that one;
            // an unknown uid leaves the list unchanged.
            int indx = IteratorUtils.indexOf(mMessages.iterator(), new Predicate<Message>() {
                @Override
                public boolean evaluate(Message object) {
                    return message.uid.equalsIgnoreCase(object.uid);
                }
            });
            if (indx != -1) {
                mMessages.remove(indx);
                notifyItemRemoved(indx);
            }
        }

        private Message getMessage(int position) {
            return mMessages.get(position);
        }

        /**
         * Time of the last list entry, which loadMessages uses as its paging anchor; null for an
         * empty list or for a message without a time.
         */
        public DateTime getTimeOfLastMessage() {
            Message message = getLastMessage();
            return message == null ? null : message.time;
        }

        private Message getLastMessage() {
            return isEmpty() ? null : getMessage(getItemCount() - 1);
        }

        // 1: user text, 2: my text, 3: user photo, 4: my photo
        @Override
        public int getItemViewType(int position) {
            // A message's type depends only on isMine and on whether its text matches the photo
            // pattern, so changing either changes its layout.
            Message message = getMessage(position);
            return message.isMine() ?
                    ChatListFragment.PHOTO_PATTERN.matcher(message.text).matches() ?
                            4 : 2 :
                    ChatListFragment.PHOTO_PATTERN.matcher(message.text).matches() ?
                            3 : 1;
        }

        /**
         * Incoming text row; its view fields are filled by the matching _ViewBinding class.
         */
        protected class UserMessageViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.user_avatar)
            protected ImageView avatarView;
            @BindView(R.id.user_text)
            protected TextView textView;
            @BindView(R.id.user_date)
            protected TextView dateView;
            protected final Target<Bitmap> avatarTarget;

            private UserMessageViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
                // The target wraps avatarView, so it is built only after ButterKnife.bind fills
                // that field; one target per holder is reused on every bind.
                avatarTarget = new BitmapImageViewTarget(avatarView);
            }
        }

        /**
         * Outgoing text row; errorView is the retry marker shown for unsent messages.
         */
        protected class MyMessageViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.my_text)
            protected TextView textView;
            @BindView(R.id.my_date)
            protected TextView dateView;
            @BindView(R.id.my_error)
            protected View errorView;

            private MyMessageViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
            }
        }

        /**
         * Incoming photo row with separate Glide targets for the avatar and the photo.
         */
        protected class UserPhotoViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.user_avatar)
            protected ImageView avatarView;
            @BindView(R.id.user_photo)
            protected ImageView photoView;
            @BindView(R.id.user_date)
            protected TextView dateView;
            protected final Target<Bitmap> avatarTarget;
            protected final Target<Bitmap> photoTarget;

            private UserPhotoViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
                avatarTarget = new BitmapImageViewTarget(avatarView);
                // Both targets are built after binding, since each wraps an ImageView that bind
                // has just filled.
                photoTarget = new BitmapImageViewTarget(photoView);
            }
        }

        /**
         * Outgoing photo row; it has no avatar, and errorView marks an unsent photo.
         */
        protected class MyPhotoViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.my_photo)
            protected ImageView photoView;
            @BindView(R.id.my_date)
            protected TextView dateView;
            @BindView(R.id.my_error)
            protected View errorView;
            protected final Target<Bitmap> photoTarget;

            private MyPhotoViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
                // Built after binding because photoView is null until then; onBindViewHolder loads
                // every photo for this holder into it.
                photoTarget = new BitmapImageViewTarget(photoView);
            }
        }
    }
}
