/*
 * Shows one sliding banner at a time at the top of an activity's root view. It is either a text
 * notification or a subscription advertisement, and both are found again by the tag "balloon_tag".
 * Each show method first removes any existing banner without animation, inflates a new one, adds
 * it and starts a slide-in on a posted runnable. Notification banners start a two-second timer
 * when the slide-in begins and hide themselves when it fires. Advertisement banners stay until
 * closed or tapped. hideBalloon cancels the timer and removes the tagged view, with or without a
 * slide-out.
 */
package ru.evdedor.dating.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeline.oneplusone.client.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import java.util.concurrent.TimeUnit;

import ru.evdedor.dating.MtsZnakomstvaApp;
import ru.evdedor.dating.analytics.AnalyticsManager;
import ru.evdedor.dating.prefs.SubscriptionPrefsImpl;
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity;
import ru.evdedor.dating.ui.activities.base.BaseGcmNewActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class BalloonHelper {
    private final BaseGcmNewActivity activity;
    private final ViewGroup mRootView;
    private final AnalyticsManager analyticsManager;
    /**
     * Holds the pending auto-hide timer of the latest notification banner. It is also added to the
     * activity's subscription set so the timer is cleared with the activity.
     */
    private Subscription subscription;

    public BalloonHelper(BaseGcmNewActivity activity, ViewGroup rootView, AnalyticsManager analyticsManager) {
        this.activity = activity;
        this.mRootView = rootView;
        this.analyticsManager = analyticsManager;
    }

    public void showNotificationBalloon(String text, BaseGcmNewActivity.OnBalloonClickListener listener) {
        // Removing the old banner without animation keeps at most one tagged view in mRootView, so
        // findViewWithTag in hideBalloon finds the current one.
        hideBalloon(false);
        final View balloonView = activity.getLayoutInflater().inflate(R.layout.view_notification, mRootView, false);
        balloonView.setTag("balloon_tag");
        // The top padding equals the status bar height, so the text starts below the status bar
        // while the background fills behind it.
        balloonView.setPadding(balloonView.getPaddingStart(), Utils.getStatusBarHeight(activity), balloonView.getPaddingEnd(), 0);
        balloonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
        TextView textView = (TextView) balloonView.findViewById(R.id.notification_text);
        textView.setText(text);
        balloonView.findViewById(R.id.notification_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBalloon(true);
            }
        });
        mRootView.addView(balloonView);
        // The slide-in is posted so it starts on a later turn of the main loop, after addView has
        // attached the banner.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.SlideInDown).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // A balloon already replaced by a newer one gets no timer.
                        if (balloonView.getParent() != mRootView) {
                            return;
                        }
                        // The timer completes after two seconds. observeOn moves completion to the
                        // main thread, where hideBalloon can touch views. The field is
                        // overwritten, so only the newest timer is cancelled by hideBalloon.
                        subscription = Observable.timer(2, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        hideBalloon(true);
                                    }
                                }).subscribe(new ObserverAdapter());
                        activity.getMSubscription().add(subscription);
                    }
                }).playOn(balloonView);
            }
        });
    }

    /**
     * The AppPart decides, through getRandomAds, which advertisement type to show.
     */
    public void showAdvertisementBalloon(SubscriptionPrefsImpl.AppPart appPart) {
        AdvertisementType type = appPart.getRandomAds();
        showAdvertisementBalloon(type);
    }

    public void showAdvertisementBalloon(final AdvertisementType type) {
        hideBalloon(false);
        final View balloonView = activity.getLayoutInflater().inflate(R.layout.view_advertisement, mRootView, false);
        balloonView.setTag("balloon_tag");
        int statusBarHeight = Utils.getStatusBarHeight(activity);
        int offset = activity.getResources().getDimensionPixelOffset(R.dimen.advertisement_view_margin);
        // Inflating with mRootView as parent gives layout params of the root's type, so this cast
        // requires a root that produces FrameLayout.LayoutParams. Example: a status bar of 24 px
        // and an offset of 16 px give margins of 16 px on the sides and 40 px on top.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) balloonView.getLayoutParams();
        layoutParams.setMargins(offset, statusBarHeight + offset, offset, 0);
        TextView textView = (TextView) balloonView.findViewById(R.id.notification_text);
        ImageView imageView = (ImageView) balloonView.findViewById(com.facebook.login.R.id.icon);
        // Only SUPER_LIKE with the login prefs' new-superlike flag set gets the alternate text and
        // icon. Every other case uses the type's own resources.
        if (type == AdvertisementType.SUPER_LIKE && MtsZnakomstvaApp.appComponent.getLoginPrefs().isNewSuperlikeABTest()) {
            textView.setText(R.string.advertisement_super_like_test_b);
            imageView.setImageResource(R.drawable.ic_premium_popup_1_test_b);
        } else {
            textView.setText(type.textResId);
            imageView.setImageResource(type.iconResId);
        }
        balloonView.findViewById(R.id.notification_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBalloon(true);
            }
        });
        balloonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends one analytics event chosen by type. WHO_LIKED_YOU has no case, so
                // it sends nothing.
                switch (type) {
                    case SUPER_LIKE:
                        analyticsManager.tap_banner_superlike();
                        break;
                    case RETURN:
                        analyticsManager.tap_banner_repeat();
                        break;
                    case WHO_LIKE_YOUR_COMMENTS:
                        analyticsManager.tap_banner_ilikemewrite();
                        break;
                    case ANSWER_ON_COMMENTS:
                        analyticsManager.tap_banner_flame();
                        break;
                }
                // The banner is removed at once, without a slide-out, before the subscription
                // screen opens with the tapped type.
                hideBalloon(false);
                BuySubscriptionActivity.start(activity, type);
            }
        });
        mRootView.addView(balloonView);
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.SlideInDown).playOn(balloonView);
            }
        });
    }

    public void hideBalloon(boolean withAnim) {
        // Cancelling first stops a pending timer from calling hideBalloon again after this banner
        // is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Only a view carrying the shared tag is removed. When no banner is shown this does
        // nothing beyond cancelling the timer.
        final View view = mRootView.findViewWithTag("balloon_tag");
        if (view != null) {
            if (withAnim) {
                YoYo.with(Techniques.SlideOutUp).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mRootView.removeView(view);
                    }

                    // The view is also removed on cancel, so an interrupted slide-out still takes
                    // the banner off the screen.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mRootView.removeView(view);
                    }
                }).playOn(view);
            } else {
                mRootView.removeView(view);
            }
        }
    }
}
