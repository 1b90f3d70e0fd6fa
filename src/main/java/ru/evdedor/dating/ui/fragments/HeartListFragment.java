/*
 * Shows unrated users from local storage as a deck of swipeable cards, and turns swipes, card
 * buttons and results from the profile screen into ratings sent through RateObserver. onResume
 * loads the users on an IO thread and builds the adapter, adding tutorial cards at the front when
 * needed. A swipe or button tap animates the top card out, removes it and calls rate. The rate
 * response decides whether that user becomes the "last rated" one that the return button can bring
 * back. lastRatedUserId and lastRate are shared by the rating callbacks, the return button, the
 * new-match subscription and the profile transition, and mRateAnimation holds the one running
 * slide-out.
 */
package ru.evdedor.dating.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beeline.oneplusone.client.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lorentzos.flingswipe.FlingCardListener;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ru.evdedor.dating.api.responses.PostRatesResponse;
import ru.evdedor.dating.api.responses.Response;
import ru.evdedor.dating.db.ChatUser;
import ru.evdedor.dating.db.HeartUser;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.prefs.SubscriptionPrefsImpl;
import ru.evdedor.dating.receiver.BaseBroadcastReceiver;
import ru.evdedor.dating.service.MyFirebaseMessagingService;
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity;
import ru.evdedor.dating.ui.activities.HeartProfileActivity;
import ru.evdedor.dating.ui.activities.MainActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment;
import ru.evdedor.dating.utils.AdvertisementType;
import ru.evdedor.dating.utils.FlingListenerAdapter;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.PhotoUtils;
import ru.evdedor.dating.utils.Rate;
import ru.evdedor.dating.utils.RateObserver;
import ru.evdedor.dating.utils.Utils;
import ru.evdedor.dating.widget.SuperLikeButton;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HeartListFragment extends BaseTabLayoutFragment {
    /**
     * Upper bound on the 0–255 alpha of a card's accept or decline overlay background, reached
     * when a swipe is complete.
     */
    private final int MAX_PHOTO_BG_ALPHA = 140;
    /**
     * Upper bound on the overlay icon alpha; 255 makes the icon fully opaque at a complete swipe.
     */
    private final int MAX_PHOTO_IC_ALPHA = 255;
    /**
     * Holds the new-match subscription and the unrated-user load; onDestroyView clears it, and a
     * cleared RxJava 1 composite can still take new subscriptions when the view is created again.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();
    /**
     * Stays null until a non-empty load reaches initUserAdapter, so code that runs before that
     * must check it.
     */
    private UserAdapter mUserAdapter;
    /**
     * Blocks a second profile launch from repeated card clicks; onResume resets it once the user
     * comes back.
     */
    private boolean mClicked;
    /**
     * The slide-out animation currently playing on the top card; each new like, dislike or
     * super-like animation stops it before starting its own.
     */
    private YoYo.YoYoString mRateAnimation;

    /**
     * Id of the last rated user whose rating produced no match; while non-null, new real-user
     * cards enable the return button. A match for this user, a rating that produced matches, or a
     * return clears it.
     */
    private String lastRatedUserId;
    /**
     * Rate given to lastRatedUserId; returnLastRatedUser uses it to pick the side the card slides
     * back in from.
     */
    private Rate lastRate;

    @BindView(R.id.swipeView)
    protected SwipeFlingAdapterView swipeView;

    /**
     * Created and registered in onViewCreated, unregistered in onDestroy.
     */
    private InvalidPhotoReceiver invalidPhotoReceiver;

    public static BaseFragment create() {
        return new HeartListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heart_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds swipeView and the other annotated views before any subscription or load callback
        // can use them.
        bind(ButterKnife.bind(this, view));

        // Listens for new matches on the main thread, since the handler resets the swipe view.
        mSubscription.add(
            MyFirebaseMessagingService
                .getNewMatchObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    new ObserverAdapter<ChatUser>() {
                        @Override
                        public void onNext(ChatUser matchUser) {
                            // A match with the user just rated makes that rating final, so return
                            // is dropped and the swipe view is reset. The card views built after
                            // that set their return button from lastRatedUserId. A null
                            // lastRatedUserId never equals an id here.
                            if (matchUser.getUserId().equals(lastRatedUserId)) {
                                lastRatedUserId = null;
                                updateSwipeView();
                            }
                        }
                    })
        );

        if (getSubscriptionPrefs().isNeedToShowAdsBaloon(SubscriptionPrefsImpl.AppPart.Heart)) {
            showAdvertisementBalloon(SubscriptionPrefsImpl.AppPart.Heart);
        }

        // Receiver for the spam action string; priority 2 ranks it against other receivers of the
        // same ordered broadcast.
        IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.spam_gcm_receiver");
        intentFilter.setPriority(2);

        // When the view is created again on the same fragment instance, the earlier receiver is
        // unregistered first so that only one stays registered.
        if (invalidPhotoReceiver != null) {
            getContext().unregisterReceiver(invalidPhotoReceiver);
        }
        invalidPhotoReceiver = new InvalidPhotoReceiver();
        getContext().registerReceiver(invalidPhotoReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onViewCreated.
        getContext().unregisterReceiver(invalidPhotoReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // In hidden mode the deck is not loaded at all; the fragment is replaced by the
        // hidden-mode screen.
        if (getSettingsSearchPrefs().isHiddenMode()) {
            Utils.proceedToHeartHiddenModeFragment(HeartListFragment.this);
        } else {
            // Loads only when there is no deck yet or it has run out, so coming back from the
            // profile screen keeps the current cards and their order.
            if (mUserAdapter == null || mUserAdapter.isEmpty()) {
                Observable.OnSubscribe<List<HeartUser>> func = new Observable.OnSubscribe<List<HeartUser>>() {
                    @Override
                    public void call(Subscriber<? super List<HeartUser>> subscriber) {
                        try {
                            // Skips the query if the subscriber already left; any throwable from
                            // getUnrated is passed on as onError instead of crashing the IO
                            // thread.
                            if (!subscriber.isUnsubscribed()) {
                                List<HeartUser> users = HeartUser.getUnrated();
                                subscriber.onNext(users);
                                subscriber.onCompleted();
                            }
                        } catch (Throwable e) {
                            subscriber.onError(e);
                        }
                    }
                };
                // The database query runs on the IO scheduler and the result is delivered on the
                // main thread, because both outcomes change views or fragments.
                mSubscription.add(
                    Observable
                        .create(func)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ObserverAdapter<List<HeartUser>>() {
                            @Override
                            public void onNext(List<HeartUser> result) {
                                // A null or empty result means nothing is left to rate, so the
                                // user is sent to the search screen instead of seeing an empty
                                // deck.
                                if (CollectionUtils.isEmpty(result)) {
                                    Utils.proceedToHeartSearchFragment(HeartListFragment.this);
                                } else {
                                    initUserAdapter(result);
                                }
                            }
                        })
                );
            }
        }

        // Reset on every resume, including the return from the profile screen opened by a click.
        mClicked = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one proceedToHeartProfileActivity uses; other results go to the
        // base fragment.
        if (requestCode == 1
            && resultCode == Activity.RESULT_OK) {
            if (data != null && mUserAdapter != null) {
                // The profile screen returns the shown user, the chosen Rate and, for a
                // super-like, its message; a missing user or rate is ignored.
                HeartUser user = (HeartUser) data.getSerializableExtra("user");
                Rate rate = (Rate) data.getSerializableExtra("user_rate");
                String rateMessage = data.getStringExtra("user_rate_message");
                if (user != null && rate != null) {
                    // LIKE and DISLIKE animate the top card out first and rate when the animation
                    // ends. SUPER_LIKE calls the server right away and animates only after an OK
                    // reply. RETURN brings back the last rated user. DELETE records the rate
                    // locally and drops the card with no server call from this code.
                    switch (rate) {
                        case LIKE:
                            getAnalyticsManager().logLikeIn(user.getAge(), user.getSex());
                            acceptLike(user);
                            break;
                        case SUPER_LIKE:
                            rate(user.getUserId(), Rate.SUPER_LIKE, rateMessage);
                            break;
                        case DISLIKE:
                            getAnalyticsManager().logDislikeIn(user.getAge(), user.getSex());
                            decline(user);
                            break;
                        case RETURN:
                            returnLastRatedUser();
                            break;
                        case DELETE:
                            HeartUser.updateRates(user.getUserId(), Rate.DELETE);
                            mUserAdapter.removeCurrent();
                            break;
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads and clears both last-rated fields before doing anything else, so a second tap cannot
     * return the same user twice. The user is reloaded from local storage and put back at position
     * 0, the swipe view animates the card back, and the server is told to delete the rate. Both
     * branches of the reply check do nothing, so a failed delete leaves the local deck restored.
     */
    private void returnLastRatedUser() {
        if (lastRatedUserId != null) {
            final String lastUserId = lastRatedUserId;
            final Rate rate = lastRate;
            lastRatedUserId = null;
            lastRate = null;

            final HeartUser u = HeartUser.load(lastUserId);
            mUserAdapter.insert(u, 0);

            // A DISLIKE card left to the left and comes back from there; LIKE and SUPER_LIKE come
            // back from the right.
            swipeView.returnUser(rate == Rate.DISLIKE ? SwipeFlingAdapterView.ReturnDirection.LEFT : SwipeFlingAdapterView.ReturnDirection.RIGHT);
            Observable<Response> observable = getNewApi().deleteRate(getAuthPrefs().getAccessToken(), lastUserId);
            observable.subscribe(new ObserverAdapter<Response>() {
                @Override
                public void onNext(Response result) {
                    LoaderResult loaderResult = LoaderResult.getResult(result);
                    switch (loaderResult) {
                        case OK:
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.fragment_heart_list);
    }

    /**
     * The caller's list is changed in place. The accept card is inserted at 0 before the decline
     * card, so when neither tutorial has been shown the deck starts decline card, accept card,
     * then real users.
     */
    private void initUserAdapter(List<HeartUser> users) {
        if (!getTutorialPrefs().isSecondShowed()) {
            users.add(0, HeartUser.createAcceptFakeUser());
        }

        if (!getTutorialPrefs().isFirstShowed()) {
            users.add(0, HeartUser.createDeclineFakeUser());
            getAnalyticsManager().logViewTutorialScreen(1);
        }

        mUserAdapter = new UserAdapter(getContext(), users);
        swipeView.setAdapter(mUserAdapter);
        // The fling listener links swipe gestures to ratings and overlays; the code treats the
        // swipe view's last child as the top card.
        swipeView.setFlingListener(new FlingListenerAdapter() {
            @Override
            public void onStartReturning() {
                // Disables the top card's return button while a returned card animates back, so
                // another return cannot start in the middle.
                ViewHolder holder = (ViewHolder) swipeView.getChildAt(swipeView.getChildCount() - 1).getTag();
                holder.btnReturn.setEnabled(false);
            }

            @Override
            public void removeFirstObjectInAdapter() {
                if (!mUserAdapter.isEmpty()) {
                    HeartUser u = mUserAdapter.getItem(0);
                    if (u != null) {
                        if (u.isFakeUser()) {
                            if (u.isDeclineFakeUser()) {
                                getTutorialPrefs().resetFirstShowed();
                                getAnalyticsManager().logViewTutorialScreen(2);
                            } else {
                                getTutorialPrefs().resetSecondShowed();
                            }
                        }

                        mUserAdapter.remove(u);
                    }
                }
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                HeartUser u = (HeartUser) dataObject;
                // Tutorial cards are never sent to the server; only real users are logged and
                // rated.
                if (!u.isFakeUser()) {
                    getAnalyticsManager().logDislike(u.getAge(), u.getSex());
                    rate(u.getUserId(), Rate.DISLIKE, null);
                }
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                HeartUser u = (HeartUser) dataObject;
                if (!u.isFakeUser()) {
                    getAnalyticsManager().logLike(u.getAge(), u.getSex());
                    rate(u.getUserId(), Rate.LIKE, null);
                }
            }

            // A swipe up opens the profile of adapter item 0 instead of rating it.
            @Override
            public void onTopCardExit(Object dataObject) {
                HeartUser u = mUserAdapter.getItem(0);
                if (!u.isFakeUser()) {
                    ViewHolder holder = (ViewHolder) swipeView.getChildAt(swipeView.getChildCount() - 1).getTag();
                    proceedToHeartProfileActivity(holder, u);
                }
            }

            @Override
            public void onScroll(float percent) {
                AnimatedViewHolder holder = (AnimatedViewHolder) swipeView.getChildAt(swipeView.getChildCount() - 1).getTag();
                if (percent >= 0) {
                    holder.photoAccept.getBackground().setAlpha((int) (percent * MAX_PHOTO_BG_ALPHA));
                    holder.photoDecline.getBackground().setAlpha(0);
                    holder.photoAcceptIc.setImageAlpha((int) (percent * MAX_PHOTO_IC_ALPHA));
                    holder.photoDeclineIc.setImageAlpha(0);
                } else {
                    holder.photoAccept.getBackground().setAlpha(0);
                    holder.photoDecline.getBackground().setAlpha((int) (-percent * 140f));
                    holder.photoAcceptIc.setImageAlpha(0);
                    holder.photoDeclineIc.setImageAlpha((int) (-percent * MAX_PHOTO_IC_ALPHA));
                }
            }
        });

        swipeView.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject, float x, float y) {
                // Ignores clicks while a profile launch is pending, on an empty deck, or after the
                // view is gone.
                if (!mClicked && !mUserAdapter.isEmpty() && mUserAdapter.getCount() >= itemPosition && swipeView != null) {
                    HeartUser u = mUserAdapter.getItem(itemPosition);
                    if (u != null && !u.isFakeUser()) {
                        mClicked = true;
                        ViewHolder holder = (ViewHolder) swipeView.getChildAt(swipeView.getChildCount() - 1).getTag();
                        View container = holder.photoContainer;
                        // The rectangle is the photo container's bounds in its parent's
                        // coordinates; only a click inside it opens the profile with
                        // shared-element transitions.
                        Rect v = new Rect(container.getLeft(), container.getTop(), container.getRight(), container.getBottom());
                        if (v.contains((int) x, (int) y)) {
                            proceedToHeartProfileActivity(holder, u);
                        }
                    }
                }
            }
        });

        // The deck slides up into view over 400 ms once the adapter and listeners are in place.
        YoYo.with(Techniques.SlideInUp)
            .duration(400)
            .playOn(swipeView);
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Plays a 300 ms slide to the right on the top card, with the accept overlay fading in over
     * 200 ms as it starts. When the slide ends, the card is removed through the swipe view and,
     * for real users, a LIKE is sent.
     */
    private void acceptLike(HeartUser user) {
        final AnimatedViewHolder holder = (AnimatedViewHolder) swipeView.getChildAt(swipeView.getChildCount() - 1).getTag();

        if (mRateAnimation != null) {
            mRateAnimation.stop(false);
        }

        mRateAnimation = YoYo.with(Techniques.SlideOutRight)
            .withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    holder.photoAccept.getBackground().setAlpha(MAX_PHOTO_BG_ALPHA);
                    holder.photoAcceptIc.setImageAlpha(MAX_PHOTO_IC_ALPHA);
                    YoYo.with(Techniques.FadeIn)
                        .duration(200)
                        .playOn(holder.photoAccept);
                    YoYo.with(Techniques.FadeIn)
                        .duration(200)
                        .playOn(holder.photoAcceptIc);
                }

                // A cancel from stop() is followed by this end call, so the card leaves only once.
                @Override
                public void onAnimationEnd(Animator animation) {
                    onAnimationTerminate();
                }

                private void onAnimationTerminate() {
                    mUserAdapter.removeCurrent();
                    if (!user.isFakeUser()) {
                        rate(user.getUserId(), Rate.LIKE, null);
                    }
                }
            })
            .duration(300)
            .playOn(holder.card);
    }

    /**
     * Mirror of acceptLike: a 300 ms slide to the left with the decline overlay fading in over 150
     * ms. When the slide ends, the card is removed and, for real users, a DISLIKE is sent.
     */
    private void decline(HeartUser user) {
        final AnimatedViewHolder holder = (AnimatedViewHolder) swipeView.getChildAt(swipeView.getChildCount() - 1).getTag();

        if (mRateAnimation != null) {
            mRateAnimation.stop(false);
        }

        mRateAnimation = YoYo.with(Techniques.SlideOutLeft)
            .withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    holder.photoDecline.getBackground().setAlpha(MAX_PHOTO_BG_ALPHA);
                    holder.photoDeclineIc.setImageAlpha(MAX_PHOTO_IC_ALPHA);
                    YoYo.with(Techniques.FadeIn)
                        .duration(150)
                        .playOn(holder.photoDecline);
                    YoYo.with(Techniques.FadeIn)
                        .duration(150)
                        .playOn(holder.photoDeclineIc);
                }

                // A cancel from stop() is followed by this end call, so the card leaves only once.
                @Override
                public void onAnimationEnd(Animator animation) {
                    onAnimationTerminate();
                }

                private void onAnimationTerminate() {
                    mUserAdapter.removeCurrent();
                    if (!user.isFakeUser()) {
                        rate(user.getUserId(), Rate.DISLIKE, null);
                    }
                }
            })
            .duration(300)
            .playOn(holder.card);
    }

    /**
     * Does nothing once the fragment is detached, because RateObserver is built with this
     * fragment; a non-null host is cast to MainActivity. A super-like animates the card out only
     * after an OK reply. Any other rate applies the reply at once whatever its result code, and a
     * null response body counts as no matches.
     */
    private void rate(final String uid, final Rate rate, String rateMessage) {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            RateObserver observable = new RateObserver(this, uid, rate, rateMessage);

            if (rate == Rate.SUPER_LIKE) {
                observable.subscribe(new Action1<PostRatesResponse>() {
                    @Override
                    public void call(PostRatesResponse postRatesResponse) {
                        LoaderResult loaderResult = LoaderResult.getResult(postRatesResponse);
                        if (loaderResult == LoaderResult.OK) {
                            PostRatesResponse.Matches m = postRatesResponse.getResponse();
                            animateAcceptSuperLike(m, uid);
                        }
                    }
                });
            } else {
                observable.subscribe(new Action1<PostRatesResponse>() {
                    @Override
                    public void call(PostRatesResponse postRatesResponse) {
                        applyRateToFragment(postRatesResponse.getResponse(), uid, rate);
                    }
                });

            }
        }
    }

    private void updateSwipeView() {
        swipeView.resetView();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribe from new match events and pending loads.
        mSubscription.clear();
        super.onDestroyView();
    }

    /**
     * With an empty deck the user is sent to search. Otherwise a rating with no matches becomes
     * returnable, and one with matches is final. For example, a LIKE whose reply has an empty
     * match list stores uid and LIKE, and the next real-user card shows return enabled. The view
     * is then reset.
     */
    private void applyRateToFragment(PostRatesResponse.Matches m, String uid, Rate rate) {
        if (mUserAdapter.isEmpty()) {
            Utils.proceedToHeartSearchFragment(HeartListFragment.this);
        } else {

            final boolean hasMatches = m != null && !m.getMatches().isEmpty();

            if (!hasMatches) {
                lastRatedUserId = uid;
                lastRate = rate;
            } else {
                lastRatedUserId = null;
                lastRate = null;
            }

            increaseRatedCount();
            updateSwipeView();

        }
    }

    /**
     * Item views are inflated in getView, so the layout resource passed to ArrayAdapter is 0. mMap
     * keeps at most one Glide target per user id.
     */
    protected class UserAdapter extends ArrayAdapter<HeartUser> {
        private final LayoutInflater mLayoutInflater;
        private final Map<String, Target<Bitmap>> mMap = new HashMap<>();

        public UserAdapter(Context context, List<HeartUser> objects) {
            super(context, 0, objects);

            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Does not remove an item itself; it asks the swipe view to treat the top card as exited.
         * Calls on an empty deck or a detached view are ignored.
         */
        public void removeCurrent() {
            if (!isEmpty() && swipeView != null) {
                swipeView.onCardExited();
            }
        }

        @Override
        public void remove(HeartUser object) {
            super.remove(object);

            Target<Bitmap> remove = mMap.remove(object.getUserId());
            if (remove != null) {
                Glide.clear(remove);
            }
        }

        /**
         * Each call returns a new target bound to the given image view. An existing target for the
         * same user is cleared first, so only the latest request for that user stays active. Users
         * with the same id share one entry.
         */
        private Target<Bitmap> getTarget(HeartUser u, ImageView imageView) {
            Target<Bitmap> t = mMap.get(u.getUserId());
            if (t == null) {
                t = new BitmapImageViewTarget(imageView);
                mMap.put(u.getUserId(), t);
            } else {
                Glide.clear(t);
                t = new BitmapImageViewTarget(imageView);
                mMap.put(u.getUserId(), t);
            }

            return t;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View v;
            final HeartUser u = getItem(position);
            // A new view is inflated on every call and convertView is never reused, so each tag
            // always matches its layout. Tutorial cards get an AnimatedViewHolder and real users a
            // ViewHolder. Casts to AnimatedViewHolder work for either card, but casts to
            // ViewHolder assume a real-user card.
            if (u.isFakeUser()) {
                if (u.isDeclineFakeUser()) {
                    v = mLayoutInflater.inflate(R.layout.list_item_heart_decline, parent, false);
                } else {
                    v = mLayoutInflater.inflate(R.layout.list_item_heart_accept, parent, false);
                }

                AnimatedViewHolder holder = new AnimatedViewHolder(v);
                v.setTag(holder);

                // Overlays start fully transparent so that onScroll and the rate animations can
                // fade them in from zero.
                holder.photoDecline.getBackground().setAlpha(0);
                holder.photoAccept.getBackground().setAlpha(0);
                holder.photoDeclineIc.setImageAlpha(0);
                holder.photoAcceptIc.setImageAlpha(0);

                if (u.isDeclineFakeUser()) {
                    // Only the card at position 0 restricts its direction; the work is posted so
                    // it runs after layout, once the swipe view has a top card listener.
                    if (position == 0) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                // The decline tutorial card can only be swiped left.
                                if (swipeView != null) {
                                    FlingCardListener flingCardListener = swipeView.getTopCardListener();
                                    if (flingCardListener != null) {
                                        flingCardListener.disableRight();
                                    }
                                }
                            }
                        });
                    }

                    holder.btnDecline.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            decline(u);
                        }
                    });
                } else {
                    if (position == 0) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                // The accept tutorial card can only be swiped right.
                                if (swipeView != null) {
                                    FlingCardListener flingCardListener = swipeView.getTopCardListener();
                                    if (flingCardListener != null) {
                                        flingCardListener.disableLeft();
                                    }
                                }
                            }
                        });
                    }

                    holder.btnAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            acceptLike(u);
                        }
                    });
                }
            } else {
                v = mLayoutInflater.inflate(R.layout.list_item_heart, parent, false);
                ViewHolder holder = new ViewHolder(v);
                v.setTag(holder);

                holder.name.setText(u.getName());
                holder.age.setText(String.valueOf(u.getAge()));

                // superLikeIcon is looked up with findViewById and is null when the layout lacks
                // that view.
                if (holder.superLikeIcon != null) {
                    holder.superLikeIcon.setVisibility(u.isSuperLikedMe() ? View.VISIBLE : View.GONE);
                }

                // The medium avatar is loaded as a bitmap into the user's target, with a
                // placeholder chosen by sex and both source and result cached on disk.
                final Target<Bitmap> target = getTarget(u, holder.photo);

                Glide.with(HeartListFragment.this)
                    .load(u.getMediumAvatar())
                    .asBitmap()
                    .placeholder(PhotoUtils.getDefaultProfile(u.getSex()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(target);

                // The first photo is pre-cached at the screen width, and only when the user has
                // one.
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                String avatar = u.getFirstPhoto();
                if (avatar != null) {
                    PhotoUtils.cacheGlideBitmap(getContext(), avatar, size.x, PhotoUtils.getDefaultProfile(u.getSex()));
                }

                holder.photoDecline.getBackground().setAlpha(0);
                holder.photoAccept.getBackground().setAlpha(0);
                holder.photoDeclineIc.setImageAlpha(0);
                holder.photoAcceptIc.setImageAlpha(0);

                holder.btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAnalyticsManager().logLike(u.getAge(), u.getSex());
                        acceptLike(u);
                    }
                });
                holder.btnDecline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAnalyticsManager().logDislike(u.getAge(), u.getSex());
                        decline(u);
                    }
                });

                // The super-like button gets the analytics, subscription and dialog helpers it
                // needs for this user; a confirmed click supplies the message that rate sends.
                holder.superLike.init(getAnalyticsManager(), getSubscriptionPrefs(), getBaseDialogActivity(), u);
                holder.superLike.setOnClickListener(new SuperLikeButton.OnClickListener() {
                    @Override
                    public void onClick(String message) {
                        rate(u.getUserId(), Rate.SUPER_LIKE, message);
                    }
                });

                // The super-like message view is hidden when the message is null or empty.
                holder.superLikeMessage.setVisibility(StringUtils.isEmpty(u.getSuperLikeMessage()) ? View.GONE : View.VISIBLE);
                holder.superLikeMessage.setText(u.getSuperLikeMessage());

                // Return is only possible while there is a last rated user to bring back.
                holder.btnReturn.setEnabled(lastRatedUserId != null);
                holder.btnReturn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Users without a subscription are sent to the purchase screen instead
                            // of getting the card back; the tap is logged either way.
                            getAnalyticsManager().tap_repeat(getSubscriptionPrefs().isSubscribed());

                            if (!getSubscriptionPrefs().isSubscribed()) {
                                BuySubscriptionActivity.start(getActivity(), AdvertisementType.RETURN);
                            } else {
                                returnLastRatedUser();
                            }
                        }
                    }
                );

                // The online indicator shows only while the user is reported online.
                holder.onlineView.setVisibility(!u.isOnline()? View.GONE : View.VISIBLE);
            }

            return v;
        }
    }

    /**
     * Views found in every card layout, tutorial or real, so it can drive animations and overlays
     * on any top card.
     */
    protected class AnimatedViewHolder {
        @BindView(R.id.card)
        protected View card;

        @BindView(R.id.photoAccept)
        protected View photoAccept;

        @BindView(R.id.photoAcceptIc)
        protected ImageView photoAcceptIc;

        @BindView(R.id.photoDecline)
        protected View photoDecline;

        @BindView(R.id.photoDeclineIc)
        protected ImageView photoDeclineIc;

        @BindView(R.id.btnAccept)
        protected ImageView btnAccept;

        @BindView(R.id.btnDecline)
        protected ImageView btnDecline;

        @BindView(R.id.btnReturn)
        protected ImageView btnReturn;

        @BindView(R.id.superLike)
        protected SuperLikeButton superLike;

        public AnimatedViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Adds the real-user views: the photo area used for clicks and transitions, name, age, online
     * state and super-like message.
     */
    protected class ViewHolder extends AnimatedViewHolder {
        @BindView(R.id.photoContainer)
        protected View photoContainer;

        @BindView(R.id.photo)
        protected ImageView photo;

        @BindView(R.id.name)
        protected TextView name;

        @BindView(R.id.age)
        protected TextView age;

        @BindView(R.id.onlineView)
        protected View onlineView;

        @BindView(R.id.superLikeMessage)
        protected TextView superLikeMessage;

        protected ImageView superLikeIcon;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);

            superLikeIcon = (ImageView) v.findViewById(R.id.super_like_icon);
        }
    }

    /**
     * Switches to the hidden-mode screen when a broadcast with the expected action carries
     * extra_push and hidden mode is on; a null action does not match.
     */
    private class InvalidPhotoReceiver extends BaseBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.spam_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push") && getSettingsSearchPrefs().isHiddenMode()) {
                    Utils.proceedToHeartHiddenModeFragment(HeartListFragment.this);
                }
            }
        }
    }

    /**
     * Returns early when the swipe view has no card. Otherwise it plays the same slide-right as
     * acceptLike, then removes the card and applies the server reply as a SUPER_LIKE. With no
     * matches the super-liked user becomes returnable.
     */
    private void animateAcceptSuperLike(final PostRatesResponse.Matches m, final String uid) {
        View v = swipeView.getChildAt(swipeView.getChildCount() - 1);
        if (v == null) {
            return;
        }

        final AnimatedViewHolder holder = (AnimatedViewHolder) v.getTag();

        if (mRateAnimation != null) {
            mRateAnimation.stop(false);
        }

        mRateAnimation = YoYo.with(Techniques.SlideOutRight)
            .withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    holder.photoAccept.getBackground().setAlpha(MAX_PHOTO_BG_ALPHA);
                    holder.photoAcceptIc.setImageAlpha(MAX_PHOTO_IC_ALPHA);
                    YoYo.with(Techniques.FadeIn)
                        .duration(200)
                        .playOn(holder.photoAccept);
                    YoYo.with(Techniques.FadeIn)
                        .duration(200)
                        .playOn(holder.photoAcceptIc);
                }

                // A cancel from stop() is followed by this end call, so the card leaves only once.
                @Override
                public void onAnimationEnd(Animator animation) {
                    onAnimationTerminate();
                }

                private void onAnimationTerminate() {
                    mUserAdapter.removeCurrent();
                    applyRateToFragment(m, uid, Rate.SUPER_LIKE);
                }
            })
            .duration(300)
            .playOn(holder.card);
    }

    /**
     * Shared-element pairs for the profile screen. The return button is added only when a last
     * rated user exists, and the same flag is passed to the screen so both sides agree on whether
     * it is shown. Request code 1 is the one onActivityResult handles.
     */
    private void proceedToHeartProfileActivity(ViewHolder holder, HeartUser u) {
        List<Pair<View, String>> views = new ArrayList<>();

        boolean hasLastRated = lastRatedUserId != null;

        views.add(new Pair<View, String>(holder.photoContainer, getString(R.string.transition_heart_profile_photo)));
        views.add(new Pair<View, String>(holder.btnAccept, getString(R.string.transition_heart_profile_btn_accept)));
        views.add(new Pair<View, String>(holder.btnDecline, getString(R.string.transition_heart_profile_btn_decline)));
        if (hasLastRated) {
            views.add(new Pair<View, String>(holder.btnReturn, getString(R.string.transition_heart_profile_btn_return)));
        }
        views.add(new Pair<View, String>(holder.superLike, getString(R.string.transition_heart_profile_btn_super_like)));

        HeartProfileActivity.startForResult(this, 1,
            u, hasLastRated, views.toArray(new Pair[0]));
    }

}
