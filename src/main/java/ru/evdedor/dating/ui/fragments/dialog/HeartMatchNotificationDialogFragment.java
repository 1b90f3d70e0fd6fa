/*
 * Match dialog that shows the candidate's and the current user's photos with animations and offers
 * to start a chat or close. createIfNotExist is the entry point. It clears the candidate's
 * notification and in-app badge, wraps the caller's listener so that either button resets a static
 * marker, and asks the activity to show the dialog. While that marker is set, isExist reports a
 * pending dialog. onCreate reads the candidate and the wrapped listener from the arguments.
 * onViewCreated then binds the views and reports the match as viewed, and initViews fills in the
 * text, photos and animations.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.beeline.oneplusone.client.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ru.evdedor.dating.analytics.Event;
import ru.evdedor.dating.api.responses.Response;
import ru.evdedor.dating.db.ChatUser;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.prefs.LoginPrefs;
import ru.evdedor.dating.ui.activities.base.BaseDialogActivity;
import ru.evdedor.dating.utils.InAppBadgeHelper;
import ru.evdedor.dating.utils.NotificationManagerHelper;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.PhotoUtils;
import ru.evdedor.dating.utils.Sex;

public class HeartMatchNotificationDialogFragment extends AlertDialogFragment {

  @BindView(R.id.btnStartChat)
  protected LinearLayout btnStartChat;
  @BindView(R.id.photoCandidate)
  protected ImageView    photoCandidate;
  @BindView(R.id.photoUser)
  protected ImageView    photoUser;
  @BindView(R.id.blick)
  protected FrameLayout  blick;
  @BindView(R.id.heart)
  protected ImageView    heartView;
  @BindView(R.id.controls)
  protected LinearLayout controls;
  @BindView(R.id.text_1)
  protected TextView     mTextView;
  @BindView(R.id.btnClose)
  protected ImageView    btnClose;

  /**
   * onViewCreated and initViews call methods on this directly, so the candidate argument must be
   * present.
   */
  private ChatUser mCandidate;
  private IHeartMatchNotificationListener mHeartMatchNotificationListener;
  private Unbinder                        mUnbinder;
  /**
   * Static marker shared by every instance. It is non-null from a successful createIfNotExist
   * until one of the wrapper's two methods runs, and isExist reports exactly that window.
   */
  private static IHeartMatchNotificationListener existingDialogListener;

  public static boolean isExist() {
    return existingDialogListener != null;
  }

  public static boolean isNotExist() {
    return !isExist();
  }

  /**
   * Returns false and does nothing when the activity, candidate or user id is null, or when a
   * dialog is already pending. Example: two matches arriving back to back show only the first
   * dialog; the second call returns false until the first dialog's start-chat or close button is
   * tapped.
   */
  public static boolean createIfNotExist(final BaseDialogActivity activity,
                                         final ChatUser candidate,
                                         final IHeartMatchNotificationListener listener) {
    if (activity != null && candidate != null && candidate.getUserId() != null && existingDialogListener == null) {
      NotificationManagerHelper.clearNewMatchNotification(activity, candidate.getUserId());
      InAppBadgeHelper.resetMessage(candidate.getUserId());
      // The marker is cleared before delegating, so the caller's handler can open another match
      // dialog straight away.
      existingDialogListener = new SimpleHeartMatchNotificationListener() {
        @Override
        public void doStartChatClick(final Activity context, final ChatUser candidate) {
          existingDialogListener = null;
          listener.doStartChatClick(context, candidate);
        }

        @Override
        public void doCancelClick() {
          existingDialogListener = null;
          listener.doCancelClick();
        }
      };
      final MainDialogFragment heartMatchNotificationDialogFragment
        = HeartMatchNotificationDialogFragment.newInstanceHeartMatchNotification(candidate,
                                                                                 existingDialogListener);
      activity.createDialog(heartMatchNotificationDialogFragment);
      return true;
    }
    return false;
  }

  private static MainDialogFragment newInstanceHeartMatchNotification(
    final ChatUser candidate,
    final IHeartMatchNotificationListener listener) {
    final MainDialogFragment dialogFragment = new HeartMatchNotificationDialogFragment();
    dialogFragment.setArguments(bundleHeartMatchNotification(candidate, listener));
    return dialogFragment;
  }

  protected static Bundle bundleHeartMatchNotification(final ChatUser candidate,
                                                       final IHeartMatchNotificationListener
                                                         heartMatchNotificationListener) {
    // Uses the same OK/Cancel base bundle as the other alerts, then adds the candidate as a
    // Serializable and the listener as a Parcelable under fixed keys that onCreate reads.
    final Bundle bundle = createBundle(DialogType.ALERT_OK_CANCEL);
    return initArgs(bundle, candidate, heartMatchNotificationListener);
  }

  private static Bundle initArgs(Bundle args,
                                 final ChatUser candidate,
                                 final IHeartMatchNotificationListener heartMatchNotificationListener) {
    args.putSerializable("candidate", candidate);
    args.putParcelable("heart_match_notification_listener", heartMatchNotificationListener);
    return args;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Bundle arguments = getArguments();
    // When there are no arguments, both fields stay null.
    if (arguments != null) {
      mCandidate = (ChatUser) arguments.getSerializable("candidate");
      mHeartMatchNotificationListener =
        (IHeartMatchNotificationListener) arguments.getParcelable("heart_match_notification_listener");
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_fragment_heart_match_notification, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    mUnbinder = ButterKnife.bind(this, view);

    getAnalyticsManager().logEvent(Event.VIEW_BINGO);

    // Without an access token the view report is skipped, but the dialog still shows.
    final String accessToken = getAuthPrefs().getAccessToken();
    if (accessToken != null) {
      // Report the match as viewed and clear its "new" flag locally on success
      final String userId = mCandidate.getUserId();
      getNewApi().postMatchesView(accessToken, userId)
        .subscribe(new ObserverAdapter<Response>() {
          @Override
          public void onNext(final Response result) {
            // Only an OK result clears the local new-match flag; any other result leaves it set.
            final LoaderResult loaderResult = LoaderResult.getResult(result);
            if (loaderResult == LoaderResult.OK) {
              ChatUser.clearNewMatch(userId);
            }
          }
        });
    }
  }

  @Override
  public void onDestroyView() {
    // mUnbinder is null if onViewCreated never ran, which is what this check covers.
    if (mUnbinder != null) {
      mUnbinder.unbind();
    }
    super.onDestroyView();
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.btnStartChat)
  protected void btnStartChatClick() {
    // The listener runs first and then the dialog closes; with the wrapper from createIfNotExist,
    // this also clears the pending-dialog marker.
    if (mHeartMatchNotificationListener != null) {
      mHeartMatchNotificationListener.doStartChatClick(getActivity(), mCandidate);
    }
    dismiss();
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.btnClose)
  protected void btnCloseClick() {
    if (mHeartMatchNotificationListener != null) {
      mHeartMatchNotificationListener.doCancelClick();
    }
    dismiss();
  }

  @Override
  protected void initViews() {
    super.initViews();

    // The string resource is formatted with the candidate's name as its single argument.
    mTextView.setText(getString(R.string.dialog_fragment_heart_match_notification_message, mCandidate.getName()));

    // PhotoUtils supplies the default image for the candidate's sex; the next call does the same
    // for the current user, with the photo and sex read from LoginPrefs.
    getPhotoHelper().setPhoto(getContext(),
                              photoCandidate,
                              mCandidate.getMediumAvatar(),
                              PhotoUtils.getDefaultProfile(mCandidate.getSex()),
                              false);

    final LoginPrefs loginPrefs = getLoginPrefs();
    final String myPhoto = loginPrefs.getPhoto();
    final Sex mySex = loginPrefs.getSex();
    getPhotoHelper().setPhoto(getContext(),
                              photoUser,
                              myPhoto,
                              PhotoUtils.getDefaultProfile(mySex),
                              false);

    startHeartAnimation();

    // Timeline in milliseconds: blick fades in from 0 to 1300. The controls are hidden at once
    // (zero duration) and then fade in from 700 to 2700. The text bounces in from 700 to 1700.
    YoYo.with(Techniques.FadeIn).duration(1300).playOn(blick);
    YoYo.with(Techniques.FadeOut).duration(0).playOn(controls);
    YoYo.with(Techniques.FadeIn).delay(700).duration(2000).playOn(controls);
    YoYo.with(Techniques.BounceInDown).delay(700).duration(1000).playOn(mTextView);
  }

  private void startHeartAnimation() {
    // The cast requires the resource to be an animation-list drawable; it is set on the view
    // before start so the frames play there.
    final AnimationDrawable heartAnimation = (AnimationDrawable) ContextCompat.getDrawable(
      getContext(),
      R.drawable.ic_heart_match_notification_animation_list
    );
    heartView.setImageDrawable(heartAnimation);

    heartAnimation.start();
  }

  /**
   * Extends Parcelable so an implementation can be stored in the argument bundle.
   */
  public interface IHeartMatchNotificationListener extends Parcelable {
    void doStartChatClick(final Activity context, final ChatUser candidate);

    void doCancelClick();
  }

  @SuppressWarnings("WeakerAccess")
  public static class SimpleHeartMatchNotificationListener implements IHeartMatchNotificationListener {
    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

    }

    @Override
    public void doStartChatClick(final Activity context, final ChatUser candidate) {

    }

    @Override
    public void doCancelClick() {

    }

    public static final Creator<IHeartMatchNotificationListener> CREATOR
      = new Creator<IHeartMatchNotificationListener>() {
      @Override
      public IHeartMatchNotificationListener createFromParcel(final Parcel source) {
        return new SimpleHeartMatchNotificationListener();
      }

      @Override
      public IHeartMatchNotificationListener[] newArray(final int size) {
        return new SimpleHeartMatchNotificationListener[size];
      }
    };
  }
}
