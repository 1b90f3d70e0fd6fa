/*
 * Shows one Heart user's profile, taken either from a HeartUser passed in the arguments or, when
 * only an id is given, loaded from the API; the id path counts as opened from a push. Once the
 * user is known, initFragment fills the inherited profile sections and sets up the buttons. Like,
 * dislike, super like, return and a confirmed complaint each end in setResult. From a push, the
 * rate is posted through RateObserver and the app moves to a chat or the main screen; otherwise
 * the user and rate go back to the calling activity as an OK result. Requests live in
 * mSubscription, which is cleared with the view.
 */
package ru.evdedor.dating.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beeline.oneplusone.client.R;

import java.util.List;

import ru.evdedor.dating.api.responses.GetUsersIdResponse;
import ru.evdedor.dating.api.responses.PostRatesResponse;
import ru.evdedor.dating.api.responses.Response;
import ru.evdedor.dating.api.responses.content.UserContent;
import ru.evdedor.dating.db.ChatUser;
import ru.evdedor.dating.db.HeartUser;
import ru.evdedor.dating.enums.BanReason;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.prefs.SubscriptionPrefsImpl;
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity;
import ru.evdedor.dating.ui.activities.MainActivity;
import ru.evdedor.dating.ui.activities.base.BaseDialogActivity;
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.HeartBanDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.HeartMatchNotificationDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.MainDialogFragment;
import ru.evdedor.dating.utils.AdvertisementType;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.Rate;
import ru.evdedor.dating.utils.RateObserver;
import ru.evdedor.dating.utils.Utils;
import ru.evdedor.dating.widget.SuperLikeButton;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class HeartProfileFragment extends InstagramProfileFragment {

    @BindView(R.id.btn_return)
    View buttonReturn;

    @BindView(R.id.btn_super_like)
    SuperLikeButton superLikeButton;

    /**
     * Null until read from the arguments or loaded. setResult does nothing while it is still null,
     * so buttons tapped during loading have no effect.
     */
    private HeartUser mHeartUser;
    private boolean mIsReturnAvailable;
    /**
     * Set only on the id path; it decides whether setResult posts the rate itself or hands it back
     * to the caller.
     */
    boolean isStartFromPush = false;

    private final CompositeSubscription mSubscription = new CompositeSubscription();

    @Override
    protected PhotoViewFragment.PhotoType getPhotoType() {
        return PhotoViewFragment.PhotoType.HEAT_INSTAGRAM;
    }

    public static HeartProfileFragment create(HeartUser heartUser, boolean isReturnAvailable) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_user", heartUser);
        // The flag is stored through putSerializable as a Boolean and read back with getBoolean,
        // which returns it because the stored object is a Boolean.
        bundle.putSerializable("extra_return_available", isReturnAvailable);
        HeartProfileFragment fragment = new HeartProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static HeartProfileFragment create(String userId) {
        Bundle bundle = new Bundle();
        // The id-only form always disables the return button and leaves extra_user unset, which
        // sends onViewCreated down the loading path.
        bundle.putSerializable("extra_user_id", userId);
        bundle.putSerializable("extra_return_available", false);
        HeartProfileFragment fragment = new HeartProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heart_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bind(ButterKnife.bind(this, view));

        mHeartUser = (HeartUser) getArguments().getSerializable("extra_user");
        mIsReturnAvailable = getArguments().getBoolean("extra_return_available", false);
        String userId = getArguments().getString("extra_user_id");

        // No user object means the fragment was built from an id, so the user has to be fetched
        // before anything is shown.
        if (mHeartUser == null) {
            isStartFromPush = true;
            loadUser(userId);
        } else {
            initFragment();
        }
    }

    private void loadUser(String userId) {
        mSubscription.add(getNewApi().getUsersId(getAuthPrefs().getAccessToken(), userId)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(new ObserverAdapter<GetUsersIdResponse>() {
                    @Override
                    public void onNext(GetUsersIdResponse result) {
                        LoaderResult loaderResult = LoaderResult.getResult(result);
                        switch (loaderResult) {
                            case FAILED:
                                onLoadFailed(loaderResult, false, true);
                                break;
                            case OK:
                                List<UserContent> users = result.getResponse();
                                // An empty or missing list closes the activity instead of showing
                                // an empty profile; when several users come back, only the first
                                // is used.
                                if (users == null || users.isEmpty()){
                                    getActivity().finish();
                                    return;
                                }
                                mHeartUser = HeartUser.valueOf(users.get(0));
                                initFragment();
                                break;
                        }
                    }
                }));
    }

    /**
     * Needs mHeartUser set and the views bound. The GestureListener created here reads dimensions
     * through getResources, so the fragment must be attached.
     */
    private void initFragment() {
        getAnalyticsManager().logViewProfile(mHeartUser.getAge(), mHeartUser.getSex(), mHeartUser.isSuperLikedMe());
        initAgeAndName(mHeartUser.getAge(), mHeartUser.getName());
        initAbout(mHeartUser.getAbout());
        initAdapter(mHeartUser.getPhotos(), mHeartUser.getSex(), null, new GestureDetector(getContext(), new GestureListener()));
        initInterests(mHeartUser.getCommonInterests(), getLoginPrefs().getInterests());
        initInstagram(mHeartUser.getInstagramPhotos(), mHeartUser.getInstagramUrl(), mHeartUser.getInstagramPhotosCount());
        initDistanceAndCity(mHeartUser.getDistance(), mHeartUser.getCity());
        initAds();
        initSuperLikeIcon(mHeartUser.isSuperLikedMe());
        initSuperLikeButton();
        // The return button is always shown but is enabled only when the caller allowed a return.
        iniReturnButton();
        initSuperLikeMessage(mHeartUser.getSex(), mHeartUser.getSuperLikeMessage());
        updateOnline(mHeartUser.isOnline());
        initZodiac(mHeartUser.getZodiac());
    }

    private void initSuperLikeButton() {
        superLikeButton.init(getAnalyticsManager(), getSubscriptionPrefs(), getBaseDialogActivity(), mHeartUser);
        superLikeButton.setOnClickListener(new SuperLikeButton.OnClickListener() {
            @Override
            public void onClick(String message) {
                // The super like message travels with the rate; every other button passes null.
                setResult(Rate.SUPER_LIKE, message);
            }
        });
    }

    private void iniReturnButton() {
        buttonReturn.setVisibility(View.VISIBLE);
        buttonReturn.setEnabled(mIsReturnAvailable);
    }

    private void initAds() {
        BaseDialogActivity baseDialogActivity = getBaseDialogActivity();
        // The balloon appears only when the host is a BaseDialogActivity and the subscription
        // prefs ask for it in the Heart part.
        if (baseDialogActivity != null && getSubscriptionPrefs().isNeedToShowAdsBaloon(SubscriptionPrefsImpl.AppPart.Heart)) {
            showAdvertisementBalloon(SubscriptionPrefsImpl.AppPart.Heart);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_heart_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // At the task root, back handling is left to onBackPressed and result stays false,
                // so super also sees the item. Otherwise the activity finishes with its
                // transition.
                if (getActivity().isTaskRoot()) {
                    getActivity().onBackPressed();
                } else {
                    getActivity().supportFinishAfterTransition();
                    result = true;
                }
                break;
            case R.id.action_ban:
                // The ban dialog only reports a reason; the complaint request starts when its OK
                // is pressed.
                HeartBanDialogFragment dialogFragment = HeartBanDialogFragment.create(new HeartBanDialogFragment.SimpleHeartBanListener() {

                    @Override
                    public void doOkClick(BanReason banReason) {
                        startBanLoader(mHeartUser, banReason);
                    }
                });
                getBaseDialogActivity().createDialog(dialogFragment);
                result = true;
                break;
        }

        // super is consulted only when this fragment did not handle the item.
        return result || super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.btnAccept)
    public void btnAcceptOnClick(View view) {
        // The button stays unclickable so the same user cannot be rated twice; nothing in this
        // class makes it clickable again.
        view.setClickable(false);
        setResult(Rate.LIKE, null);
    }

    @OnClick(R.id.btnDecline)
    public void btnDeclineOnClick(View view) {
        view.setClickable(false);
        setResult(Rate.DISLIKE, null);
    }

    @OnClick(R.id.btn_return)
    public void btnReturnOnClick(final View view) {
        // The tap is logged before the subscription check, so it is counted whether or not the
        // user can return. Unsubscribed users are sent to the purchase screen, and the button
        // stays clickable.
        getAnalyticsManager().tap_repeat(getSubscriptionPrefs().isSubscribed());
        if (!getSubscriptionPrefs().isSubscribed()) {
            BuySubscriptionActivity.start(getActivity(), AdvertisementType.RETURN);
        } else {
            view.setClickable(false);
            setResult(Rate.RETURN, null);
        }
    }

    private void setResult(Rate rate, String message){
        // Guards against buttons pressed while the user is still loading on the push path.
        if (mHeartUser == null){
            return;
        }
        if (isStartFromPush) {
            // On the push path no caller is waiting for a result, so the rate is posted from here
            // through RateObserver with the user id, rate and message.
            RateObserver rateObserver = new RateObserver(this, mHeartUser.getUserId(), rate, message);
            rateObserver.setMatchListener(new HeartMatchNotificationDialogFragment.SimpleHeartMatchNotificationListener() {
                @Override
                public void doStartChatClick(Activity context, ChatUser chatUser) {
                    // The profile activity is finished before the chat screen opens.
                    getActivity().finish();
                    ru.evdedor.dating.utils.Utils.proceedToChatActivity(context, chatUser);
                }

                @Override
                public void doCancelClick() {
                    MainActivity.start(getContext());
                }
            });
            rateObserver.subscribe(new Action1<PostRatesResponse>() {
                @Override
                public void call(PostRatesResponse postRatesResponse) {
                    PostRatesResponse.Matches response = postRatesResponse.getResponse();
                    // Only an empty match list opens the main screen from this callback; a null
                    // response does nothing here.
                    if (response != null && response.getMatches().isEmpty()) {
                        MainActivity.start(getContext());
                    }
                }
            });
        } else {
            Intent intent = new Intent();
            // The caller receives the user, rate and message under the extras user, user_rate and
            // user_rate_message; the message is null except for super likes.
            intent.putExtra("user", mHeartUser);
            intent.putExtra("user_rate", rate);
            intent.putExtra("user_rate_message", message);

            FragmentActivity activity = getActivity();
            activity.setResult(Activity.RESULT_OK, intent);
            activity.supportFinishAfterTransition();
        }
    }

    /**
     * Sends the complaint with the chosen reason. On success a confirmation dialog appears, and
     * its OK passes Rate.DELETE to setResult.
     */
    private void startBanLoader(HeartUser user, BanReason banReason){
        String accessToken = getAuthPrefs().getAccessToken();
        mSubscription.add(getNewApi().postComplaints(accessToken, user.getUserId(), banReason, null)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(new ObserverAdapter<Response>() {
                    @Override
                    public void onNext(Response result) {
                        LoaderResult loaderResult = LoaderResult.getResult(result);
                        switch (loaderResult) {
                            case FAILED:
                                onLoadFailed(loaderResult, true, true);
                                break;
                            case OK:

                                String title = getResources().getString(R.string.dialog_fragment_heart_complaints);
                                String text = getResources().getString(R.string.dialog_fragment_heart_complaints_text);
                                MainDialogFragment dialogFragment = CreateAlertDialogFragment.newInstanceAlertComplaintsOk(title, text, new AlertDialogFragment.SimpleBtnListener() {
                                    @Override
                                    public void doOkClick() {
                                        setResult(Rate.DELETE, null);
                                    }
                                });
                                getBaseDialogActivity().createDialog(dialogFragment);

                                break;
                        }
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // Clearing before super stops a late response from opening dialogs or touching views after
        // they are gone.
        mSubscription.clear();
        super.onDestroyView();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Pixel thresholds read from dimension resources once per listener. The velocity threshold
         * is compared directly with the velocity the detector reports.
         */
        private final int SWIPE_MIN_DISTANCE;
        private final int SWIPE_MAX_OFF_PATH;
        private final int SWIPE_THRESHOLD_VELOCITY;

        public GestureListener() {
            Resources resources = getResources();
            SWIPE_MIN_DISTANCE = resources.getDimensionPixelSize(R.dimen.swipe_min_distance);
            SWIPE_MAX_OFF_PATH = resources.getDimensionPixelSize(R.dimen.swipe_max_off_path);
            SWIPE_THRESHOLD_VELOCITY = resources.getDimensionPixelSize(R.dimen.swipe_threshold_velocity);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap leaves the profile: at the task root nothing lies behind, so the main
            // screen is started; otherwise the activity finishes.
            if (getActivity().isTaskRoot()) {
                MainActivity.start(getActivity());
            } else {
                getActivity().supportFinishAfterTransition();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling that drifts sideways more than SWIPE_MAX_OFF_PATH is not treated as
            // vertical. For example, with a limit of 100 px, a fling from x=50 to x=200 drifts 150
            // px and is rejected.
            if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }
            // bottom to top swipe is ignored
            if (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
            } else if (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
                // swipe from top to bottom
                getActivity().supportFinishAfterTransition();
            }

            // Only a downward fling that passes both thresholds finishes the activity. With a
            // minimum of 120 px, a drag from y=300 to y=500 covers 200 px and qualifies if fast
            // enough. False is returned either way, so the fling is never marked consumed.
            return false;
        }
    }
}
