/*
 * Gates the heart search screen behind a chain of checks that starts in onViewCreated: age under
 * 18, hidden mode, location permission, location services and pending new-match notifications, in
 * that order. The first failing check opens another activity, fragment or dialog and stops the
 * chain; passing all of them starts the search animations and requests up to 20 users. Those users
 * replace the locally stored unrated HeartUser rows on an io thread, and back on the main thread
 * the root fragment becomes a list or an empty screen. Permission and settings results re-enter
 * the chain through onRequestPermissionsResult and onActivityResult, and the pending request is
 * dropped in onDestroyView.
 */
package ru.evdedor.dating.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beeline.oneplusone.client.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.LocalDate;
import org.joda.time.Years;

import ru.evdedor.dating.analytics.Event;
import ru.evdedor.dating.api.responses.GetSearchUsersResponse;
import ru.evdedor.dating.api.responses.content.UserContent;
import ru.evdedor.dating.db.ChatUser;
import ru.evdedor.dating.db.HeartUser;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.ui.activities.HeartAgeLimitActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.activities.base.BaseTabLayoutActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment;
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.HeartMatchNotificationDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.MainDialogFragment;
import ru.evdedor.dating.utils.LocationHelper;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.Utils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HeartSearchFragment extends BaseTabLayoutFragment {

    private static final String TAG = HeartSearchFragment.class.getName();

    /**
     * Holds the search request subscription; clearing it in onDestroyView stops the main-thread
     * callback from replacing fragments or reading views after the view is gone.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    @BindView(R.id.content)
    protected LinearLayout content;

    @BindView(R.id.photo)
    protected ImageView photo;

    @BindView(R.id.searchProgress)
    protected ImageView searchProgress;

    @BindView(R.id.searchNewHeart)
    protected TextView searchNewHeart;

    public static BaseFragment create() {
        return new HeartSearchFragment();
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.fragment_heart_search);
    }

    // CHECKSTYLE:OFF Required inheritDoc
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heart_search, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Binding has to happen before checkLogin, because every step of the chain reads or
        // changes the bound views such as content and photo.
        bind(ButterKnife.bind(this, view));
        getAnalyticsManager().logEvent(Event.VIEW_MAIN);

        getPhotoHelper().setUserDefaultPhoto(getContext(), photo);
        // Entry point of the check chain; later steps are reached only through the calls below or
        // through the permission and activity result callbacks.
        checkLogin();
    }

    private void checkLogin() {
        dismissProgressDialog();
        final LocalDate birthDate = getLoginPrefs().getBirthDate();
        // Under-18 users see the content and are sent to the age limit activity; the early return
        // keeps them from reaching the location permission request.
        final boolean isLockedByAgeLevel = isLockedByAgeLevel(birthDate);
        if (isLockedByAgeLevel) {
            content.setVisibility(View.VISIBLE);
            HeartAgeLimitActivity.start(getActivity());
            return;
        }

        // Hidden mode swaps the root fragment instead of searching, so no location is requested in
        // that mode.
        boolean hiddenMode = getSettingsSearchPrefs().isHiddenMode();
        if (hiddenMode) {
            content.setVisibility(View.VISIBLE);
            getBaseStackActivity().replaceRootFragment(HeartHiddenModeFragment.create());
            return;
        }
        checkLocationPermission();
    }

    /**
     * Counts only whole years, so someone one day short of their 18th birthday gets 17 and is
     * locked, while on the birthday itself the result is 18 and the check passes.
     */
    private static boolean isLockedByAgeLevel(final LocalDate birthDate) {
        return Years.yearsBetween(birthDate, LocalDate.now()).getYears() < 18;
    }

    private void checkLocationPermission() {
        // Content is hidden while location access is missing, so the search screen never shows
        // without permission.
        if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            checkLocationEnable();
        } else {
            content.setVisibility(View.INVISIBLE);
            // True once the user has denied the permission before without blocking further
            // prompts; the app then explains in a dialog instead of prompting again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                buildAlertMessagePermissionDenied();
            } else {
                // Request code 1 is matched in onRequestPermissionsResult, which resumes the chain
                // at checkLocationEnable.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    private void checkLocationEnable() {
        // Permission alone is not enough; location services must also be on before new matches are
        // checked.
        if (LocationHelper.isLocationEnabled(getContext())) {
            content.setVisibility(View.VISIBLE);
            checkNewMatches();
        } else {
            content.setVisibility(View.INVISIBLE);
            buildAlertMessageNoLocationEnabled();
        }
    }

    private void checkNewMatches() {
        // Skips the match dialog entirely if one already exists, which sends the chain straight on
        // to the search.
        if (HeartMatchNotificationDialogFragment.isNotExist()) {
            final List<ChatUser> newMatches = ChatUser.getNewMatches();
            if (CollectionUtils.isNotEmpty(newMatches)) {
                final HeartMatchNotificationDialogFragment.SimpleHeartMatchNotificationListener listener = new HeartMatchNotificationDialogFragment.SimpleHeartMatchNotificationListener() {
                    @Override
                    public void doStartChatClick(final Activity context, final ChatUser chatUser) {
                        Utils.proceedToChatActivity(context, chatUser);
                    }

                    @Override
                    public void doCancelClick() {
                        // The recheck is posted to the handler rather than called directly, so it
                        // runs after the cancel callback returns; it then shows another match
                        // dialog if new matches remain, otherwise it starts the search.
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkNewMatches();
                            }
                        });
                    }
                };
                // Only the first new match is shown per dialog; the others wait for the recheck
                // after cancel.
                final ChatUser chatUser = newMatches.get(0);
                HeartMatchNotificationDialogFragment.createIfNotExist(getBaseDialogActivity(), chatUser, listener);
                return;
            }
        }
        // Reached when no new match needs a dialog or a dialog is already showing.
        checkNewMessageStart();
    }

    public void checkNewMessageStart() {
        initViews();
        startSearchLoader();
    }

    private void initViews() {
        // Starts the rotating progress ring and the photo scale-in together.
        searchProgress.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.heart_search_rotate_indefinitely));
        photo.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.heart_search_scale_in));
        // Each zero-length FadeOut hides the view at once, so the following FadeIn starts from
        // invisible: the ring fades in from 300 to 800 ms, the caption from 1000 to 2000 ms.
        YoYo.with(Techniques.FadeOut).duration(0).playOn(searchProgress);
        YoYo.with(Techniques.FadeIn).delay(300).duration(500).playOn(searchProgress);
        YoYo.with(Techniques.FadeOut).duration(0).playOn(searchNewHeart);
        YoYo.with(Techniques.FadeIn).delay(1000).duration(1000).playOn(searchNewHeart);
    }

    private void startSearchLoader() {
        final String accessToken = getAuthPrefs().getAccessToken();

        // Without an access token no request can be made, so local data is cleared and the user
        // goes back to the splash activity.
        if (accessToken == null) {
            Utils.clearData(getContext());
            SplashActivity.start(getActivity());
            return;
        }

        // Asks for 20 users; observeOn(Schedulers.io()) moves the database work in flatMap off the
        // main thread before the second observeOn brings results back for the UI.
        Subscription subscription = getNewApi().getSearchUsers(accessToken, 20)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<GetSearchUsersResponse, Observable<LoaderResult>>() {
                    @Override
                    public Observable<LoaderResult> call(GetSearchUsersResponse getSearchUsersResponse) {
                        // Unrated users are deleted before the result is checked, so a failed load
                        // also leaves no unrated users stored; new ones are saved only for an OK
                        // result.
                        HeartUser.deleteUnrated();
                        final LoaderResult loaderResult = LoaderResult.getResult(getSearchUsersResponse);
                        if (loaderResult == LoaderResult.OK) {
                            List<UserContent> response = getSearchUsersResponse.getResponse();
                            HeartUser.save(response);
                        }
                        return Observable.just(loaderResult);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<LoaderResult>() {
                    @Override
                    public void onNext(LoaderResult loaderResult) {
                        // Only FAILED and OK are handled; any other result value leaves the screen
                        // as it is, animations still running.
                        switch (loaderResult) {
                            case FAILED:
                                onLoadFailed(loaderResult, false, false);
                                break;

                            case OK:
                                // Reads the stored unrated users rather than the response, so the
                                // choice between list and empty screen reflects what the save step
                                // kept.
                                final List<HeartUser> unrated = HeartUser.getUnrated();
                                if (CollectionUtils.isEmpty(unrated)) {
                                    getBaseStackActivity().replaceRootFragment(HeartEmptyFragment.create());
                                } else {
                                    getBaseStackActivity().replaceRootFragment(HeartListFragment.create());
                                }
                                break;
                        }
                    }
                });
        mSubscription.add(subscription);
    }
    // CHECKSTYLE:ON Required inheritDoc

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, which happens when the request is cancelled, counts
                // as a denial and brings up the explanation dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationEnable();
                } else {
                    content.setVisibility(View.INVISIBLE);
                    buildAlertMessagePermissionDenied();
                }
                return;
            }
        }
    }

    private void buildAlertMessagePermissionDenied() {
        // Without an attached fragment getString and the dialog host would not be available, so
        // the dialog is simply not shown.
        if (!isAdded()) {
            return;
        }

        final String title = "Местоположение неизвестно";
        final String text = getString(R.string.alert_network_location_not_enabled);

        final MainDialogFragment dialogFragment = CreateAlertDialogFragment.newInstanceOkCancel(title, text, new AlertDialogFragment.SimpleBtnListener() {
            @Override
            public void doOkClick() {
                // Opens this app's details screen with request code 2, where the user can grant
                // the permission by hand; onActivityResult checks it again on return.
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivityForResult(intent, 2);
            }

            @Override
            public void doCancelClick() {
                // Declining moves the user to the chat tab; the null check covers a host that is
                // not a tab layout activity.
                final BaseTabLayoutActivity activity = getBaseTabLayoutActivity();
                if (activity != null) {
                    activity.selectTab(BaseTabLayoutActivity.Tab.CHAT);
                }
            }
        });
        getBaseDialogActivity().createDialog(dialogFragment);
    }

    private void buildAlertMessageNoLocationEnabled() {
        if (!isAdded()) {
            return;
        }

        final String title = getString(R.string.location_unavailable);
        final String text = getString(R.string.alert_network_location_not_enabled);

        final MainDialogFragment dialogFragment = CreateAlertDialogFragment.newInstanceAndroidSettings(title, text, new AlertDialogFragment.SimpleBtnListener() {
            @Override
            public void doOkClick() {
                try {
                    // Shares request code 1 with the permission request, but the result arrives in
                    // onActivityResult; if starting the settings screen throws, the exception is
                    // dropped and nothing else happens.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                } catch (Exception ignore) {
                    // ignore
                }
            }
        });
        getBaseDialogActivity().createDialog(dialogFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from settings resumes the chain partway: code 1 rechecks location services
        // only, code 2 rechecks the permission; in both cases failure moves the user to the chat
        // tab.
        switch (requestCode) {
            case 1: {
                if (LocationHelper.isLocationEnabled(getContext())) {
                    content.setVisibility(View.VISIBLE);
                    checkNewMatches();
                } else {
                    getBaseTabLayoutActivity().selectTab(BaseTabLayoutActivity.Tab.CHAT);
                }
                break;
            }
            case 2: {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    checkLocationEnable();
                } else {
                    getBaseTabLayoutActivity().selectTab(BaseTabLayoutActivity.Tab.CHAT);
                }
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass tears down the view, so a late search result cannot reach
        // views that are being released.
        mSubscription.clear();
        super.onDestroyView();
    }
}
