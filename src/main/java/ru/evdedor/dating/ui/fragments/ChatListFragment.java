/*
 * Shows the user's matches as a swipeable chat list, each row with avatar, last message, date,
 * unread count and online dot. onStart and pull-to-refresh fetch matches from the server, store
 * them locally and then load every enabled chat user from the local store into the adapter. The
 * search box instead filters the local store on each keystroke. Rx subscriptions made in
 * onViewCreated keep rows in step with online changes, sent, received and read messages, viewed
 * chats and push events. They share one CompositeSubscription that onDestroyView clears, and when
 * the list becomes empty the root fragment is replaced with the empty-chat screen.
 */
package ru.evdedor.dating.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.beeline.oneplusone.client.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.CropTransformation;

import kotlin.Pair;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.Predicate;

import ru.evdedor.dating.analytics.Event;
import ru.evdedor.dating.api.NewApi;
import ru.evdedor.dating.api.responses.GetMatchesResponse;
import ru.evdedor.dating.api.responses.content.UserContent;
import ru.evdedor.dating.db.ChatUser;
import ru.evdedor.dating.db.Message;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.prefs.AuthPrefs;
import ru.evdedor.dating.prefs.SubscriptionPrefsImpl;
import ru.evdedor.dating.service.MyFirebaseMessagingService;
import ru.evdedor.dating.ui.activities.ChatActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment;
import ru.evdedor.dating.ui.fragments.dialog.ConfirmDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.MainDialogFragment;
import ru.evdedor.dating.utils.DividerItemDecoration;
import ru.evdedor.dating.utils.EndOffsetItemDecoration;
import ru.evdedor.dating.utils.InAppBadgeHelper;
import ru.evdedor.dating.utils.MtsDateFormatter;
import ru.evdedor.dating.utils.NotificationManagerHelper;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.PhotoUtils;
import ru.evdedor.dating.utils.StartOffsetItemDecoration;
import ru.evdedor.dating.widget.TabsSwitcher;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChatListFragment extends BaseTabLayoutFragment {

    private static final String TAG = ChatListFragment.class.getSimpleName();

    /**
     * One adapter for the fragment's lifetime; it is a final field, so its list outlives a
     * destroyed view until initUserAdapter clears and refills it.
     */
    private final UserAdapter mUserAdapter = new UserAdapter();

    /**
     * Holds every live Rx subscription of this fragment. clear() in onDestroyView unsubscribes
     * them all but leaves the composite usable, so the next onViewCreated can add to it again.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    /**
     * The latest local search. A new query removes it from mSubscription, which unsubscribes it.
     */
    private Subscription mSearchSubscription;

    public static final Pattern PHOTO_PATTERN = Pattern.compile("^(photo:)(http(s|)://" + Uri.parse("https://api-dating.example").getHost() + "\\S+)");

    @BindView(R.id.list)
    protected RecyclerView mRecyclerView;

    @BindView(R.id.empty)
    protected View mEmptyView;

    @BindView(R.id.refresh)
    protected SwipeRefreshLayout refreshView;

    @BindView(R.id.tabsSwitcher)
    protected TabsSwitcher tabsSwitcher;

    /**
     * Avatar side in pixels, used as both width and height of the crop before the circle is cut.
     */
    @BindDimen(R.dimen.chat_list_avatar_size)
    protected int chatListAvatarSize;

    public static BaseFragment create() {
        return new ChatListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fills the @BindView and @BindDimen fields; every listener and loader below reads them,
        // so this must come first.
        bind(ButterKnife.bind(this, view));

        getAnalyticsManager().logEvent(Event.VIEW_MESSAGES);

        // Pull-to-refresh repeats the same server load as onStart; the spinner is switched off in
        // that load's doOnUnsubscribe.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startDbMatchesLoader();
            }
        });

        // Only one row may be swiped open at a time.
        mUserAdapter.setMode(Attributes.Mode.Single);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // add paddings
        mRecyclerView.addItemDecoration(new StartOffsetItemDecoration(getResources()
                .getDimensionPixelSize(R.dimen.chat_list_padding_top)));
        // The same drawable serves as the divider between rows and as the offset after the last
        // row.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(),
                R.drawable.discussion_list_item_divider)));
        mRecyclerView.addItemDecoration(new EndOffsetItemDecoration(
                ContextCompat.getDrawable(getContext(), R.drawable.discussion_list_item_divider)));

        mRecyclerView.setAdapter(mUserAdapter);
        mRecyclerView.setHasFixedSize(true);

        // Stays hidden until a load or a search result calls proceedToAdapterView.
        mRecyclerView.setVisibility(View.GONE);

        // online state changed
        mSubscription.add(getChatClient().onlineChangedObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<Pair<String, Boolean>>() {
                    @Override
                    public void onNext(Pair<String, Boolean> onlineChangedInfo) {
                        mUserAdapter.notifyDataSetChanged();
                    }
                }));

        // chat messages
        mSubscription.add(Observable.merge(getChatClient().receivingMessageObservable(),
                getChatClient().sendingMessageObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<Message>() {
                    @Override
                    public void onNext(Message message) {
                        mUserAdapter.updateUserChatWithLastMessage(message);
                    }
                }));

        // chat viewed
        mSubscription.add(ChatUser.getChatViewedObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<ChatUser>() {
                    @Override
                    public void onNext(ChatUser chatUser) {
                        mUserAdapter.updateChatViewed(chatUser);
                    }
                }));

        // message read
        mSubscription.add(Message.getMessageReadObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<Message>() {
                    @Override
                    public void onNext(Message message) {
                        mUserAdapter.updateChatWithMessage(message);
                    }
                }));

        // FCM: add new chat user
        mSubscription.add(MyFirebaseMessagingService.getChatUserObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<String>() {
                    @Override
                    public void onNext(String userId) {
                        ChatUser chatUser = ChatUser.load(userId);
                        if (chatUser != null) {
                            mUserAdapter.add(chatUser);
                        }
                    }
                }));

        // FCM: user removed
        mSubscription.add(MyFirebaseMessagingService.getUserRemovedObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<ChatUser>() {
                    @Override
                    public void onNext(ChatUser userId) {
                        mUserAdapter.remove(userId);
                        if (mUserAdapter.isEmpty()) {
                            proceedToChatEmptyFragment();
                        }
                    }
                }));

        // The right tab is active here. The left action logs the tap with the subscription state
        // and opens the liked-me list; the right action recreates this fragment as the root.
        tabsSwitcher.init(TabsSwitcher.ActiveTab.RIGHT, new Action0() {
            @Override
            public void call() {
                getAnalyticsManager().tap_list_flame(getSubscriptionPrefs().isSubscribed());
                getBaseStackActivity().replaceRootFragment(LikedMeListFragment.create());
            }
        }, new Action0() {
            @Override
            public void call() {
                getBaseStackActivity().replaceRootFragment(ChatListFragment.create());
            }
        }, R.string.your_are_liked_by, R.string.sympathy);

        if (getSubscriptionPrefs().isNeedToShowAdsBaloon(SubscriptionPrefsImpl.AppPart.Likes)) {
            showAdvertisementBalloon(SubscriptionPrefsImpl.AppPart.Likes);
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.fragment_chat_list);
    }

    /**
     * Clearing before super stops every subscriber, including pending server loads, before the
     * views they touch go away.
     */
    @Override
    public void onDestroyView() {
        mSubscription.clear();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_chat_list, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // While search is expanded the tab layout is hidden and its padding dropped, and
        // collapsing restores both; returning true lets the expand or collapse go ahead.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                getTabLayout().setVisibility(View.VISIBLE);
                getBaseTabLayoutActivity().initPadding(true);
                return true;
            }
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                getTabLayout().setVisibility(View.GONE);
                getBaseTabLayoutActivity().initPadding(false);
                return true;
            }
        });

        final SearchView searchView = (SearchView) searchItem.getActionView();
        // Each text change starts a fresh local search. Returning false from both callbacks leaves
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(final String query) {
                startSearchMatchesLoader(query);
                return false;
            }
        });
    }

    /**
     * Fetches new matches (passing 100 to the API) and then always reads the list from the local
     * store. doOnSubscribe shows the progress dialog. doOnUnsubscribe stops the refresh spinner
     * and dismisses the dialog, and it also runs when onDestroyView clears the composite.
     */
    private void startDbMatchesLoader() {
        final String accessToken = getAuthPrefs().getAccessToken();
        mSubscription.add(getNewApi().getNewMatches(accessToken, 100)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        refreshView.setRefreshing(false);
                        dismissProgressDialog();
                    }
                })
                .flatMap(new Func1<GetMatchesResponse, Observable<List<ChatUser>>>() {
                    @Override
                    public Observable<List<ChatUser>> call(final GetMatchesResponse result) {
                        final LoaderResult loaderResult = LoaderResult.getResult(result);

                        // Stored matches are replaced only on an OK response with a non-empty
                        // list. A failed or empty response still falls through to the local read,
                        // so the screen shows whatever was stored before.
                        if (LoaderResult.OK == loaderResult) {
                            final List<UserContent> users = result.getResponse();

                            if (CollectionUtils.isNotEmpty(users)) {
                                ChatUser.replaceNewMatches(users);
                            }
                        }

                        return Observable.just(ChatUser.getAllEnabledWithLastMessages());
                    }
                })
                .subscribe(new ObserverAdapter<List<ChatUser>>() {

                    @Override
                    public void onNext(List<ChatUser> result) {
                        // An empty store leaves this screen; otherwise the adapter is refilled
                        // with the slide-in animation.
                        if (result.isEmpty()) {
                            proceedToChatEmptyFragment();
                        } else {
                            initUserAdapter(result, true);
                        }
                    }
                }));
    }

    /**
     * Removing the previous search from the composite unsubscribes it, so an earlier, slower query
     * cannot overwrite the results of a later one. The query runs on the io scheduler and the
     * result is delivered on the main thread.
     */
    private void startSearchMatchesLoader(final String query) {
        if (mSearchSubscription != null) {
            mSubscription.remove(mSearchSubscription);
        }
        mSearchSubscription = Observable
                .fromCallable(new Callable<List<ChatUser>>() {
                    @Override
                    public List<ChatUser> call() throws Exception {
                        return ChatUser.search(query);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<List<ChatUser>>() {
                    @Override
                    public void onNext(List<ChatUser> result) {
                        // An empty search result keeps this screen and shows the empty view,
                        // unlike an empty server load, which leaves the screen.
                        if (result.isEmpty()) {
                            proceedToEmptySearchView();
                        } else {
                            initUserAdapter(result, false);
                        }
                    }
                });
        mSubscription.add(mSearchSubscription);
    }

    /**
     * Sorts the given list in place by ChatUser's natural order, then replaces the adapter
     * contents. clear and addAll send a removal range and then an insertion range for the same
     * rows.
     */
    private void initUserAdapter(final List<ChatUser> result, boolean withAnim) {
        Collections.sort(result);
        mUserAdapter.clear();
        mUserAdapter.addAll(result);

        // The 100 ms slide-in plays only for server loads, not for each search keystroke.
        if (withAnim) {
            YoYo.with(Techniques.SlideInUp).duration(100).playOn(mRecyclerView);
        }

        if (mUserAdapter.isEmpty()) {
            proceedToChatEmptyFragment();
        } else {
            proceedToAdapterView();
        }
    }

    private void proceedToChatEmptyFragment() {
        getBaseStackActivity().replaceRootFragment(ChatEmptyFragment.create());
    }

    /**
     * Hides both the refresh layout and the list and shows the empty view; proceedToAdapterView
     * below does the reverse.
     */
    private void proceedToEmptySearchView() {
        refreshView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void proceedToAdapterView() {
        refreshView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Backs the list with mUsers in display order, index 0 at the top. Each change to mUsers is
     * paired with the notify call for the same indices, so RecyclerView's view of the data stays
     * in step. Open or closed swipe state per position is kept by mItemManger from the base class.
     */
    protected class UserAdapter extends RecyclerSwipeAdapter<UserAdapter.ViewHolder> {

        private final List<ChatUser> mUsers = new ArrayList<>();

        protected class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.root)
            protected View rootView;

            @BindView(R.id.swipe)
            protected SwipeLayout swipeView;

            @BindView(R.id.photo)
            protected ImageView photoView;

            @BindView(R.id.name)
            protected TextView nameView;

            @BindView(R.id.text)
            protected TextView textView;

            @BindView(R.id.date)
            protected TextView dateView;

            @BindView(R.id.online)
            protected ImageView onlineView;

            @BindView(R.id.delete)
            protected View deleteView;

            @BindView(R.id.count)
            protected TextView mCountView;

            /**
             * Made once per holder, so a rebind loads into the same target and Glide cancels the
             * request for the holder's previous user.
             */
            protected final Target<Bitmap> photoTarget;

            private ViewHolder(final View view) {
                super(view);
                ButterKnife.bind(this, view);
                // Must follow ButterKnife.bind, because photoView is null until then.
                photoTarget = new BitmapImageViewTarget(photoView);
            }
        }

        @Override
        public UserAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_chat, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Holders are recycled, so each branch below sets every view it uses again; the count
            // badge is hidden first and shown only when there is an unread count.
            final ChatUser chatUser = mUsers.get(position);

            holder.nameView.setText(chatUser.getName());
            holder.onlineView.setVisibility(getChatClient().isOnline(chatUser.getUserId())
                    ? View.VISIBLE : View.GONE);

            // Crops to a chatListAvatarSize square and then cuts a circle from it, so a size of 48
            // gives a 48 by 48 round avatar. Both transformations draw bitmaps from Glide's shared
            // pool.
            List<Transformation<Bitmap>> transformations = new ArrayList<>();
            transformations.add(new CropTransformation(Glide.get(getContext()).getBitmapPool(),
                    chatListAvatarSize, chatListAvatarSize));
            transformations.add(new CropCircleTransformation(Glide.get(getContext()).getBitmapPool()));

            Glide.with(getContext())
                    .load(chatUser.getSmallAvatar())
                    .asBitmap()
                    .placeholder(PhotoUtils.getDefaultChat(chatUser.getSex()))
                    .transform(transformations.toArray(new Transformation[transformations.size()]))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.photoTarget);

            holder.swipeView.setShowMode(SwipeLayout.ShowMode.LayDown);

            // Listeners are created on every bind and capture this position's chatUser, so a
            // recycled holder never acts on the user it showed before.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm dialog's left button cancels and closes any swiped-open row. The
                    // right button logs the tap, closes the rows and deletes the match through the
                    // server.
                    final MainDialogFragment dialog = ConfirmDialogFragment
                            .newInstanceConfirm(getString(R.string.dialog_fragment_delete_match_title),
                                    getString(R.string.dialog_fragment_delete_match_desc),
                                    getString(R.string.dialog_fragment_delete_match_cancel),
                                    getString(R.string.dialog_fragment_delete_match_delete),
                                    new ConfirmDialogFragment.SimpleConfirmBtnListener() {
                                        @Override
                                        public void leftClick() {
                                            closeAllItems();
                                        }

                                        @Override
                                        public void rightClick() {
                                            getAnalyticsManager().logEvent(Event.TAP_DELETE_FAST);
                                            closeAllItems();
                                            deleteUser(chatUser);
                                        }
                                    });
                    getBaseDialogActivity().createDialog(dialog);
                }
            });

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 0 is the case that onActivityResult handles.
                    ChatActivity.startFoResult(ChatListFragment.this, 0, chatUser);
                }
            });

            holder.mCountView.setVisibility(View.GONE);
            final Message lastMessage = chatUser.getLastMessage();
            // A chat with a last message takes its unread count, date, text and background from
            // that message. A chat without one shows the match time, a start-chat prompt, and a
            // background set by the viewed flag.
            if (lastMessage != null) {
                final int count = Message.evaluateUnreadMessages(chatUser.getUserId());

                if (count != 0) {
                    holder.mCountView.setText(getString(R.string.chat_list_item_count, count));
                    holder.mCountView.setVisibility(View.VISIBLE);
                }

                holder.dateView.setText(MtsDateFormatter.dateToText(lastMessage.time));
                // The user's own last message is wrapped in the chat_list_text format and always
                // gets a white background. Another user's message is shown as is, with a
                // highlighted background until it is read. In both cases a photo message shows a
                // fixed label instead of the URL.
                if (lastMessage.isMine()) {
                    final Matcher matcher = PHOTO_PATTERN.matcher(lastMessage.text);
                    if (matcher.matches()) {
                        holder.textView.setText("(изображение)");
                    } else {
                        holder.textView.setText(getString(R.string.chat_list_text, lastMessage.text));
                    }
                    holder.rootView.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                            android.R.color.white, null));
                } else {
                    final Matcher matcher = PHOTO_PATTERN.matcher(lastMessage.text);
                    if (matcher.matches()) {
                        holder.textView.setText("(изображение)");
                    } else {
                        holder.textView.setText(lastMessage.text);
                    }

                    final int color = ResourcesCompat.getColor(getResources(),
                            lastMessage.isRead() ? android.R.color.white : R.color.chat_not_readed_message_color,
                            null);
                    holder.rootView.setBackgroundColor(color);
                }
            } else {
                final int color = ResourcesCompat.getColor(getResources(),
                        chatUser.isChatViewed() ? android.R.color.white : R.color.chat_not_readed_message_color,
                        null);
                holder.rootView.setBackgroundColor(color);
                holder.dateView.setText(MtsDateFormatter.dateToText(chatUser.getMatchTime()));
                holder.textView.setText(getString(R.string.fragment_chat_list_start_chat, chatUser.getName()));
            }

            // Lets the swipe library restore this position's open or closed state on the recycled
            // row.
            mItemManger.bindView(holder.itemView, position);
        }

        /**
         * Appends and notifies only the new range; with 3 rows and 2 added,
         * notifyItemRangeInserted(3, 2).
         */
        private void addAll(final Collection<ChatUser> users) {
            final int start = mUsers.size();
            mUsers.addAll(users);
            notifyItemRangeInserted(start, users.size());
        }

        private void add(final ChatUser user) {
            mUsers.add(0, user);
            notifyItemInserted(0);
        }

        /**
         * Looks the user up with ChatUser.equals, so a deserialized copy such as the one from
         * onActivityResult finds its row only if equals matches it. A user not in the list changes
         * nothing.
         */
        public void remove(ChatUser chatUser) {
            final int idx = mUsers.indexOf(chatUser);
            if (idx != -1) {
                mUsers.remove(idx);
                notifyItemRemoved(idx);
            }
        }

        public void clear() {
            // The size is read before clearing, so the removed range covers every old row.
            final int count = mUsers.size();
            mUsers.clear();
            notifyItemRangeRemoved(0, count);
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Tells the swipe library which child of each row is the SwipeLayout.
            return R.id.swipe;
        }

        /**
         * Picks the first row whose user sent or received the message and whose last message is
         * missing or strictly older. A message with an empty sender, or one no newer than the
         * stored last message, changes nothing.
         */
        private void updateUserChatWithLastMessage(final Message message) {
            if (message != null && !TextUtils.isEmpty(message.from)) {
                final int indx = IteratorUtils.indexOf(mUsers.iterator(), new Predicate<ChatUser>() {
                    @Override
                    public boolean evaluate(final ChatUser user) {
                        return (user.getUserId().equals(message.from) || user.getUserId().equals(message.to))
                                && (user.getLastMessage() == null
                                || user.getLastMessage().time.isBefore(message.time));
                    }
                });

                if (indx != -1) {
                    final ChatUser chatUser = mUsers.get(indx);
                    chatUser.setLastMessage(message);
                    // A row already at the top is only redrawn. Any other row moves to the top;
                    // for a row at index 3 that is notifyItemRemoved(3) and then
                    // notifyItemInserted(0), and the rows above it shift down by one.
                    if (indx == 0) {
                        notifyItemChanged(0);
                    } else {
                        mUsers.remove(indx);
                        notifyItemRemoved(indx);
                        mUsers.add(0, chatUser);
                        notifyItemInserted(0);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return mUsers.size();
        }

        public boolean isEmpty() {
            return getItemCount() == 0;
        }

        /**
         * Finds the row by user id and swaps in the emitted object at the same position, so later
         * updates act on the new instance.
         */
        private void updateChatViewed(final ChatUser chatUser) {
            final int idx = IteratorUtils.indexOf(mUsers.iterator(), new Predicate<ChatUser>() {
                @Override
                public boolean evaluate(ChatUser user) {
                    return user.getUserId().equals(chatUser.getUserId());
                }
            });

            if (idx != -1) { // replace with the updated user
                mUsers.remove(idx);
                mUsers.add(idx, chatUser);
                notifyItemChanged(idx);
            }
        }

        /**
         * Matches only the sender, not the recipient, and sets the message without comparing
         * times; the row keeps its position.
         */
        private void updateChatWithMessage(final Message message) {
            final int idx = IteratorUtils.indexOf(mUsers.iterator(), new Predicate<ChatUser>() {
                @Override
                public boolean evaluate(ChatUser chatUser) {
                    return chatUser.getUserId().equals(message.from);
                }
            });

            if (idx != -1) {
                final ChatUser chatUser = mUsers.get(idx);
                chatUser.setLastMessage(message);
                notifyItemChanged(idx);
            }
        }
    }

    /**
     * Deletes a match by posting a complaint with the user's id and two null arguments. A missing
     * auth prefs, API or access token makes the call do nothing. The progress dialog is shown on
     * subscribe and dismissed on unsubscribe.
     */
    private void deleteUser(final ChatUser user) {
        final AuthPrefs authPrefs = getAuthPrefs();
        if (authPrefs != null) {
            final NewApi api = getNewApi();
            if (api != null) {
                final String accessToken = authPrefs.getAccessToken();
                if (accessToken != null) {
                    final Subscription subscription = api.postComplaints(accessToken, user.getUserId(), null, null)
                            .doOnSubscribe(showWaitingProgressDialog)
                            .doOnUnsubscribe(dismissProgressDialog)
                            .subscribe(new ObserverAdapter<ru.evdedor.dating.api.responses.Response>() {

                                @Override
                                public void onNext(ru.evdedor.dating.api.responses.Response result) {
                                    final LoaderResult loaderResult = LoaderResult.getResult(result);

                                    switch (loaderResult) {
                                        // On OK the row is removed, the user's in-app badge and
                                        // system notifications are cleared, and the local record
                                        // is deleted before the screen state is chosen. FAILED is
                                        // handed to onLoadFailed, and any other result does
                                        // nothing.
                                        case OK:
                                            mUserAdapter.remove(user);
                                            // clear only user's system and in app notifications
                                            InAppBadgeHelper.resetMessage(user.getUserId());
                                            NotificationManagerHelper.clearAllNotifications(getContext(), user.getUserId());
                                            ChatUser.delete(user.getUserId());
                                            if (mUserAdapter.isEmpty()) {
                                                proceedToChatEmptyFragment();
                                            } else {
                                                proceedToAdapterView();
                                            }
                                            break;
                                        case FAILED:
                                            onLoadFailed(loaderResult, false, false);
                                            break;
                                    }
                                }
                            });

                    // Kept in the composite, so leaving the view cancels the request and its
                    // doOnUnsubscribe dismisses the dialog.
                    mSubscription.add(subscription);
                }
            }
        }
    }

    /**
     * Only handles RESULT_OK for request code 0, sent by a row click. If the chat screen returns a
     * user under "user_del", that row is removed and the screen state is updated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // user has been removed
                    if (data != null && data.hasExtra("user_del")) {
                        final ChatUser chatUser = (ChatUser) data.getSerializableExtra("user_del");
                        mUserAdapter.remove(chatUser);

                        if (mUserAdapter.isEmpty()) {
                            proceedToChatEmptyFragment();
                        } else {
                            proceedToAdapterView();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs on every start, so coming back from a chat or from the background reloads from the
     * server and the local store, then clears and refills the adapter.
     */
    @Override
    public void onStart() {
        super.onStart();
        startDbMatchesLoader();
    }
}
