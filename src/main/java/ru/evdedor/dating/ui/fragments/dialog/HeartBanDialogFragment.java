/*
 * Report dialog in which the user picks a reason from a radio group. On OK the checked button is
 * mapped to a BanReason and an analytics event, and the reason is passed to a listener. create
 * stores the listener as a Parcelable in the arguments, onCreate reads it back and installs the
 * inner button listener, and onViewCreated binds the views and logs that the dialog was shown.
 * After OK the dialog is dismissed whether or not a listener is present.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.analytics.Event;
import ru.evdedor.dating.enums.BanReason;

public class HeartBanDialogFragment extends AlertDialogFragment {

  @BindView(R.id.reason)
  protected RadioGroup mReasonRadioGroup;

  private IHeartBanListener mHeartBanListener;

  public static HeartBanDialogFragment create(final IHeartBanListener heartBanListener) {
    // Starts from the base's OK/Cancel bundle and adds the listener under its own key, which
    // onCreate reads back.
    final Bundle args = createBundle(DialogType.ALERT_OK_CANCEL);
    args.putParcelable("heart_ban_listener", heartBanListener);
    final HeartBanDialogFragment dialogFragment = new HeartBanDialogFragment();
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read from the arguments on every creation, including when the fragment is recreated, so the
    // listener has to be restorable from a Parcel.
    mHeartBanListener = getArguments().getParcelable("heart_ban_listener");
    setBtnListener(new BtnListener());
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_fragment_heart_ban, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    ButterKnife.bind(this, view);

    getAnalyticsManager().logEvent(Event.VIEW_CLAIM);
  }

  private class BtnListener extends SimpleBtnListener {

    @Override
    public void doOkClick() {
      if (mHeartBanListener != null) {
        final BanReason banReason;
        // The default branch covers any other checked id and also an empty selection, because
        // getCheckedRadioButtonId returns -1 when nothing is checked. Both cases log
        // TAP_CLAIM_BADWORDS and report OBSCENE_LANGUAGE.
        switch (mReasonRadioGroup.getCheckedRadioButtonId()) {
          case R.id.reason2:
            getAnalyticsManager().logEvent(Event.TAP_CLAIM_BADPHOTO);
            banReason = BanReason.OBSCENE_PHOTO;
            break;

          case R.id.reason3:
            getAnalyticsManager().logEvent(Event.TAP_CLAIM_SPAM);
            banReason = BanReason.SPAM;
            break;

          case R.id.reason4:
            getAnalyticsManager().logEvent(Event.TAP_CLAIM_ZAEBAL);
            banReason = BanReason.MOLESTATION;
            break;

          default:
            getAnalyticsManager().logEvent(Event.TAP_CLAIM_BADWORDS);
            banReason = BanReason.OBSCENE_LANGUAGE;
            break;
        }
        mHeartBanListener.doOkClick(banReason);
      }
      getDialog().dismiss();
    }
  }

  public interface IHeartBanListener extends Parcelable {
    void doOkClick(final BanReason banReason);
  }

  /**
   * No-op listener with no parcelled state: writeToParcel writes nothing and CREATOR always builds
   * a fresh SimpleHeartBanListener. An overridden doOkClick is therefore lost once the arguments
   * pass through a real Parcel.
   */
  public static class SimpleHeartBanListener implements IHeartBanListener {
    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }

    @Override
    public void doOkClick(final BanReason banReason) {

    }

    public static final Creator<IHeartBanListener> CREATOR = new Creator<IHeartBanListener>() {
      @Override
      public IHeartBanListener createFromParcel(final Parcel source) {
        return new SimpleHeartBanListener();
      }

      @Override
      public IHeartBanListener[] newArray(final int size) {
        return new SimpleHeartBanListener[size];
      }
    };
  }
}
