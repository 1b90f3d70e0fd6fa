/*
 * Settings screen: it shows the app version, a clickable agreements text, an Instagram link switch
 * and six push notification switches, and it handles taps on premium, terms, FAQ, support, rate,
 * logout and account removal. The push switches all write into one shared map, which is loaded
 * from prefs before the switches are initialised. Each change is persisted locally and then sent
 * to the server. Logout and removal first ask for confirmation, then call the API and, on success,
 * clear local data before opening the splash screen. Requests go into a composite subscription
 * that is cleared when the view is destroyed, which dismisses any progress dialog.
 */
package ru.evdedor.dating.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beeline.oneplusone.client.R;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.evdedor.dating.analytics.Event;
import ru.evdedor.dating.api.responses.PushName;
import ru.evdedor.dating.api.responses.Response;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.ui.activities.BuySubscriptionActivity;
import ru.evdedor.dating.ui.activities.FaqActivity;
import ru.evdedor.dating.ui.activities.InstagramAuthorizeActivity;
import ru.evdedor.dating.ui.activities.SplashActivity;
import ru.evdedor.dating.ui.activities.SubscriptionInfoActivity;
import ru.evdedor.dating.ui.activities.TermsOfUseActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment;
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.MainDialogFragment;
import ru.evdedor.dating.utils.AdvertisementType;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.Utils;

import rx.Observable;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SettingsAppFragment extends BaseToolbarFragment {

  /**
   * Turning the switch on starts authorization with request code 0, and onActivityResult reverts
   * the switch if that is cancelled. Turning it off asks the server to remove the link, with a
   * waiting dialog shown while the request is subscribed.
   */
  private final CompoundButton.OnCheckedChangeListener mListener =
          new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (isChecked) {
                getAnalyticsManager().logTapIntegrateInstagram(3);
                InstagramAuthorizeActivity.startForResult(SettingsAppFragment.this, 0);
              } else {
                final String accesToken = getAuthPrefs().getAccessToken();
                mSubscription.add(getNewApi().deleteUsersMeInstagram(accesToken)
                        .doOnSubscribe(showWaitingProgressDialog)
                        .doOnUnsubscribe(dismissProgressDialog)
                        .subscribe(new ObserverAdapter<Response>() {

                          @Override
                          public void onNext(Response result) {
                            final LoaderResult loaderResult = LoaderResult.getResult(result);
                            // Local Instagram data is wiped only on OK. On FAILED the switch goes
                            // back on while the stored photos and token remain.
                            switch (loaderResult) {
                              case OK:
                                getLoginPrefs().updateInstagramPhotos(null);
                                getLoginPrefs().updateInstagramPhotosCount(0);
                                getLoginPrefs().updateInstagramPhotosUrl(null);
                                getAuthPrefs().setInstagramAccessToken(null);
                                break;
                              case FAILED:
                                // The listener is detached around setChecked so that reverting the
                                // switch does not re-enter this listener and start authorization;
                                // it is then reattached so later user taps still work.
                                settingsAppInstagram.setOnCheckedChangeListener(null);
                                settingsAppInstagram.setChecked(true);
                                settingsAppInstagram.setOnCheckedChangeListener(
                                        SettingsAppFragment.this.mListener);
                                onLoadFailed(loaderResult, false, false);
                                break;
                            }
                          }
                        }));
              }
            }
          };
  @BindView(R.id.app_version)
  protected TextView appVersionView;
  @BindView(R.id.settings_app_instagram)
  protected SwitchCompat settingsAppInstagram;
  @BindView(R.id.agreements)
  protected TextView agreements;
  @BindView(R.id.notification_matches)
  protected SwitchCompat notificationMatches;
  @BindView(R.id.notification_new_discussion)
  protected SwitchCompat notificationNewDiscussion;
  @BindView(R.id.notification_messages)
  protected SwitchCompat notificationNewMessages;
  @BindView(R.id.notification_reply_my_discussion)
  protected SwitchCompat notificationReplyMyDiscussion;
  @BindView(R.id.notification_reply_comment)
  protected SwitchCompat notificationReplyMyComment;
  @BindView(R.id.notification_super_like)
  protected SwitchCompat notificationSuperLike;
  @BindView(R.id.informationTermsOfUse)
  protected View informationTermsOfUse;
  /**
   * Shared by every push switch listener. It must be loaded in onViewCreated before
   * initNotifications reads it, and each listener mutates it in place before sending the whole
   * map.
   */
  private Map<PushName, Boolean> pushNotificationSettings;
  /**
   * Holds the logout, removal and unlink requests so that onDestroyView can cancel them together.
   */
  private final CompositeSubscription mSubscription = new CompositeSubscription();

  public static BaseFragment create() {
    return new SettingsAppFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_settings_app, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bind(ButterKnife.bind(this, view));

    getAnalyticsManager().logEvent(Event.VIEW_TOOLS);

    appVersionView.setText("4.1.2");

    // The link counts as active only when a stored photos URL is present; a null, empty or
    // whitespace-only URL leaves the switch off.
    final boolean isInstagramConnected =
            StringUtils.isNotBlank(getLoginPrefs().getInstagramPhotosUrl());

    // The initial state is set before the listener is attached, so showing the screen does not
    // trigger authorization or deletion.
    settingsAppInstagram.setChecked(isInstagramConnected);
    settingsAppInstagram.setOnCheckedChangeListener(mListener);

    // This must come before initNotifications, which reads this map both for the initial switch
    // states and in every listener.
    pushNotificationSettings = getSettingsAppPrefs().getPushNotificationSettings();

    initAgreements();
    initNotifications();
  }

  /**
   * Values are applied before listeners are attached, because setChecked on a switch that already
   * has a listener would fire it and push the unchanged settings to the server.
   */
  private void initNotifications() {
    //first we set values for checked
    notificationMatches.setChecked(isChecked(PushName.NEW_MATCH));
    notificationNewDiscussion.setChecked(isChecked(PushName.NEW_CONVERSATION));
    notificationNewMessages.setChecked(isChecked(PushName.NEW_MESSAGE));
    notificationReplyMyDiscussion.setChecked(isChecked(PushName.NEW_CONVERSATION_COMMENT));
    notificationReplyMyComment.setChecked(
            isChecked(PushName.NEW_CONVERSATION_COMMENT_WITH_MENTION));
    notificationSuperLike.setChecked(isChecked(PushName.NEW_SUPERLIKE));

    //then we set listeners
    notificationMatches.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each listener follows the same pattern: update its own key in the shared map, then
        // persist and upload the full map.
        pushNotificationSettings.put(PushName.NEW_MATCH, isChecked);
        updatePushSettings();
      }
    });

    notificationNewDiscussion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        pushNotificationSettings.put(PushName.NEW_CONVERSATION, isChecked);
        updatePushSettings();
      }
    });

    notificationNewMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        pushNotificationSettings.put(PushName.NEW_MESSAGE, isChecked);
        updatePushSettings();
      }
    });

    notificationReplyMyDiscussion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        pushNotificationSettings.put(PushName.NEW_CONVERSATION_COMMENT, isChecked);
        updatePushSettings();
      }
    });

    notificationReplyMyComment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        pushNotificationSettings.put(PushName.NEW_CONVERSATION_COMMENT_WITH_MENTION, isChecked);
        updatePushSettings();
      }
    });

    notificationSuperLike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        pushNotificationSettings.put(PushName.NEW_SUPERLIKE, isChecked);
        updatePushSettings();
      }
    });

    // The three discussion-related switches are shown only when the discussion A/B flag is on.
    // Hidden switches still keep their stored values in the map.
    notificationReplyMyComment.setVisibility(
            getLoginPrefs().isAbTestDiscussionEnabled() ? View.VISIBLE : View.GONE);
    notificationReplyMyDiscussion.setVisibility(
            getLoginPrefs().isAbTestDiscussionEnabled() ? View.VISIBLE : View.GONE);
    notificationNewDiscussion.setVisibility(
            getLoginPrefs().isAbTestDiscussionEnabled() ? View.VISIBLE : View.GONE);
  }

  /**
   * The full map is saved locally first, then sent with the current token. This subscription is
   * not added to mSubscription, so it is not cancelled when the view is destroyed, and its result
   * is not inspected.
   */
  private void updatePushSettings() {
    getSettingsAppPrefs().setPushNotificationSettings(pushNotificationSettings);
    getNewApi().putPushSettings(getAuthPrefs().getAccessToken(), pushNotificationSettings).subscribe();
  }

  /**
   * A push type with no entry counts as enabled. For example, an empty map turns all six switches
   * on, and an explicit false for NEW_MESSAGE turns only that one off.
   */
  private boolean isChecked(PushName pushName) {
    Boolean isChecked = pushNotificationSettings.get(pushName);
    return isChecked == null ? true : isChecked;
  }

  @Override
  protected String getActionBarTitle() {
    return getResources().getString(R.string.fragment_settings_app);
  }

  /**
   * When the configured app name equals the name compared here, ignoring case, the subscription
   * info screen always opens. Otherwise subscribed users get the info screen and others get the
   * purchase screen, opened with the WHO_LIKED_YOU advertisement type.
   */
  @OnClick(R.id.premium_access)
  protected void premiumAccessClick() {

      if (Utils.getMTS_APP_NAME().equalsIgnoreCase("beeline")){
          SubscriptionInfoActivity.start(getActivity());
      }else {
          if (getSubscriptionPrefs().isSubscribed()) {
              SubscriptionInfoActivity.start(getActivity());
          } else {
              BuySubscriptionActivity.start(getActivity(), AdvertisementType.WHO_LIKED_YOU);
          }
      }


  }

  @OnClick(R.id.informationTermsOfUse)
  protected void informationTermsOfUseClick() {
    getAnalyticsManager().logEvent(Event.TAP_TERMS_USE);
    proceedToTermsOfUseFragment();
  }

  @OnClick(R.id.logout)
  protected void logoutClick() {
    getAnalyticsManager().logEvent(Event.TAP_EXIT);
    logout();
  }

  @OnClick(R.id.faq)
  protected void faqClick() {
    getAnalyticsManager().logEvent(Event.TAP_FAQ);
    FaqActivity.start(getActivity());
  }

  @OnClick(R.id.removeAccount)
  protected void removeAccountClick() {
    getAnalyticsManager().logEvent(Event.TAP_DELETE);
    removeAccount();
  }

  /**
   * The email body is built from the current dialog activity so that its display size can be read.
   */
  @OnClick(R.id.support)
  protected void onSupportClick() {
    Utils.sendEmail(getActivity(), getString(R.string.support_email_subject),
            buildSupportEmailBody(getBaseDialogActivity()));
  }

  @OnClick(R.id.rate)
  protected void onRateClick() {
    showRatingDialog();
  }

  /**
   * Sends logout with the stored token, with the waiting dialog tied to the subscription. On OK
   * the activity clears local data asynchronously, and the splash screen opens only once that
   * clearing emits. On FAILED the error is shown through onLoadFailed.
   */
  private void startLogoutLoader() {
    final String accesToken = getAuthPrefs().getAccessToken();
    mSubscription.add(getNewApi().postLogout(accesToken)
            .doOnSubscribe(showWaitingProgressDialog)
            .doOnUnsubscribe(dismissProgressDialog)
            .flatMap(new Func1<Response, Observable<Void>>() {
              @Override
              public Observable<Void> call(Response response) {
                final LoaderResult loaderResult = LoaderResult.getResult(response);
                switch (loaderResult) {
                  case OK:
                    return getBaseToolbarActivity().clearDataAsync();
                  case FAILED:
                    // Posting through a Handler defers onLoadFailed out of the flatMap call to a
                    // later pass of the current thread's looper.
                    new Handler().post(new Runnable() {
                      @Override
                      public void run() {
                        onLoadFailed(loaderResult, false, false);
                      }
                    });
                }

                return null;
              }
            })
            .subscribe(new ObserverAdapter<Void>() {

              @Override
              public void onNext(Void result) {
                proceedToSplashActivity();
              }
            }));
  }

  /**
   * Same flow as startLogoutLoader, but it deletes the account. A success clears local data and
   * returns to the splash screen.
   */
  private void startRemoveLoader() {
    final String accesToken = getAuthPrefs().getAccessToken();
    mSubscription.add(getNewApi().deleteUsersMe(accesToken)
            .doOnSubscribe(showWaitingProgressDialog)
            .doOnUnsubscribe(dismissProgressDialog)
            .flatMap(new Func1<Response, Observable<Void>>() {
              @Override
              public Observable<Void> call(Response response) {
                final LoaderResult loaderResult = LoaderResult.getResult(response);
                switch (loaderResult) {
                  case OK:
                    return getBaseToolbarActivity().clearDataAsync();
                  case FAILED:
                    new Handler().post(new Runnable() {
                      @Override
                      public void run() {
                        onLoadFailed(loaderResult, false, false);
                      }
                    });
                }

                return null;
              }
            })
            .subscribe(new ObserverAdapter<Void>() {

              @Override
              public void onNext(Void result) {
                proceedToSplashActivity();
              }
            }));
  }

  /**
   * Only shows a confirmation dialog; the logout request and its analytics event happen only when
   * OK is pressed.
   */
  private void logout() {

    String titleExitApp = getResources().getString(R.string.fragment_settings_app_dialog_logout);
    String textExitApp = getResources().getString(R.string.fragment_settings_app_dialog_logout_text);
    MainDialogFragment main = CreateAlertDialogFragment.newInstanceAlertLogoutOkCancel(
            titleExitApp,
            textExitApp,
            new AlertDialogFragment.SimpleBtnListener() {

              @Override
              public void doOkClick() {
                getAnalyticsManager().logEvent(Event.TAP_EXIT_APPROVE);
                startLogoutLoader();
              }
            });
    getBaseDialogActivity().createDialog(main);
  }

  /**
   * Like logout, removal waits for OK in the confirmation dialog before the delete request starts.
   */
  private void removeAccount() {
    String titleExitApp = getResources().getString(R.string.fragment_settings_app_dialog_remove_account);
    String textExitApp = getResources().getString(R.string.fragment_settings_app_dialog_remove_account_text);
    MainDialogFragment main = CreateAlertDialogFragment.newInstanceAlertRemoveOkCancel(
            titleExitApp,
            textExitApp,
            new AlertDialogFragment.SimpleBtnListener() {

              @Override
              public void doOkClick() {
                getAnalyticsManager().logEvent(Event.TAP_DELETE_APPROVE);
                startRemoveLoader();
              }
            });
    getBaseDialogActivity().createDialog(main);
  }

  private void proceedToTermsOfUseFragment() {
    TermsOfUseActivity.start(getActivity());
  }

  private void proceedToSplashActivity() {
    SplashActivity.start(getActivity());
  }

  /**
   * Only a cancelled result for request code 0, the authorization started from the switch, changes
   * anything here: the switch goes back off without firing its listener. RESULT_OK and all other
   * codes leave the switch as the user set it.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (resultCode) {
      case Activity.RESULT_OK:
        break;
      case Activity.RESULT_CANCELED:
        switch (requestCode) {
          case 0:
            settingsAppInstagram.setOnCheckedChangeListener(null);
            settingsAppInstagram.setChecked(false);
            settingsAppInstagram.setOnCheckedChangeListener(mListener);
            break;
        }

        break;
    }
  }

  @Override
  public void onDestroyView() {
    // clear unsubscribes pending requests, which runs dismissProgressDialog, while leaving the
    // composite usable if the view is created again. It runs before super so this happens while
    // the view still exists.
    mSubscription.clear();
    super.onDestroyView();
  }

  /**
   * The agreements string is formatted with the app name and parsed as HTML. Each link span then
   * gets an overlaid underline span whose draw state turns underlining off, so links render
   * without underlines. LinkMovementMethod makes them clickable.
   */
  private void initAgreements() {
    final Spannable s = (Spannable) Html.fromHtml(getString(R.string.app_settings_agreements,
            getString(R.string.app_settings_app_name)));
    for (final URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
      s.setSpan(new UnderlineSpan() {
        @Override
        public void updateDrawState(TextPaint tp) {
          tp.setUnderlineText(false);
        }
      }, s.getSpanStart(u), s.getSpanEnd(u), 0);
    }
    agreements.setText(s);
    agreements.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * The body holds a support title and a separator line. After that come the app version, OS
   * release, device name, user id, access token, stored msisdn and screen size in pixels, for
   * example "Resolution: 1080x1920". The msisdn appears twice: the first time a null becomes the
   * text "null", and the second time it becomes empty. The last two labelled lines are left blank
   * for the user to fill in.
   */
  private String buildSupportEmailBody(Activity activity) {
    final StringBuilder sb = new StringBuilder();
    final String token = getAuthPrefs().getAccessToken();
    final String msisdnRestored = getAuthPrefs().getMsisdn();
    final String id = getLoginPrefs().getId();

    final Display display = activity.getWindowManager().getDefaultDisplay();
    final Point size = new Point();
    display.getSize(size);

    sb.append(activity.getString(R.string.support_title))
            .append("----\n")
            .append("App: ").append("4.1.2(31)")
            .append('\n')
            .append("OS: Android ").append(Build.VERSION.RELEASE)
            .append('\n')
            .append("Device: ").append(Utils.getDeviceName())
            .append('\n')
            .append("Id: ").append(id)
            .append('\n')
            .append("Token: ").append(token)
            .append('\n')
            .append("User msisdn: ").append(msisdnRestored)
            .append('\n')
            .append("Resolution: ").append(size.x).append("x").append(size.y)
            .append('\n')
            .append("Абонентский номер: ")
            .append(msisdnRestored == null ? "" : msisdnRestored)
            .append('\n')
            .append("Описание проблемы: \n")
            .append("Время возникновения проблемы: \n");

    return sb.toString();
  }


}
