/*
 * Factory methods that each create a CreateAlertDialogFragment and give it an argument bundle from
 * one of AlertDialogFragment's bundle helpers. The chosen helper sets the button layout and
 * carries the title, text and button listener. This class never reads those arguments itself. It
 * only inflates the shared alert layout and binds the views declared for binding on this class
 * hierarchy. Callers pick the factory that matches the buttons they need and show the returned
 * fragment, which is typed as the AlertDialogFragment base.
 */
package ru.evdedor.dating.ui.fragments.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.beeline.oneplusone.client.R;

public class CreateAlertDialogFragment extends AlertDialogFragment {

  /**
   * Every factory returns the base type, so callers can handle all variants alike; this one takes
   * its arguments from bundleAlertOk.
   */
  public static AlertDialogFragment newInstanceOk(String title, String alertText, IBtnListener btnListener) {
    AlertDialogFragment dialogFragment = new CreateAlertDialogFragment();
    dialogFragment.setArguments(AlertDialogFragment.bundleAlertOk(title, alertText, btnListener));
    return dialogFragment;
  }

  public static AlertDialogFragment newInstanceOkCancel(String title,
                                                        String alertText,
                                                        IBtnListener btnListener) {
    AlertDialogFragment dialogFragment = new CreateAlertDialogFragment();
    dialogFragment.setArguments(AlertDialogFragment.bundleAlertOkCancel(title, alertText, btnListener));
    return dialogFragment;
  }

  public static AlertDialogFragment newInstanceYesNo(String title, String alertText, IBtnListener btnListener) {
    AlertDialogFragment dialogFragment = new CreateAlertDialogFragment();
    dialogFragment.setArguments(AlertDialogFragment.bundleAlertYesNo(title, alertText, btnListener));
    return dialogFragment;
  }

  public static AlertDialogFragment newInstanceAlertLogoutOkCancel(String title,
                                                                   String text,
                                                                   IBtnListener btnListener) {
    AlertDialogFragment dialogFragment = new CreateAlertDialogFragment();
    dialogFragment.setArguments(AlertDialogFragment.bundleAlertLogoutCancel(title, text, btnListener));
    return dialogFragment;
  }

  public static AlertDialogFragment newInstanceAlertRemoveOkCancel(String title,
                                                                   String text,
                                                                   IBtnListener btnListener) {
    AlertDialogFragment dialogFragment = new CreateAlertDialogFragment();
    dialogFragment.setArguments(AlertDialogFragment.bundleAlertRemoveCancel(title, text, btnListener));
    return dialogFragment;
  }

  /**
   * Builds exactly the same arguments as newInstanceOk, so for identical inputs both factories
   * give identical dialogs; only the factory name differs.
   */
  public static AlertDialogFragment newInstanceAlertComplaintsOk(String title,
                                                                 String text,
                                                                 IBtnListener btnListener) {
    AlertDialogFragment dialogFragment = new CreateAlertDialogFragment();
    dialogFragment.setArguments(AlertDialogFragment.bundleAlertOk(title, text, btnListener));
    return dialogFragment;
  }

  /**
   * Arguments come from bundleAlertAndroidSettings; what its buttons do is decided by that helper
   * together with the listener passed in.
   */
  public static AlertDialogFragment newInstanceAndroidSettings(String title,
                                                               String text,
                                                               IBtnListener btnListener) {
    AlertDialogFragment dialogFragment = new CreateAlertDialogFragment();
    dialogFragment.setArguments(AlertDialogFragment.bundleAlertAndroidSettings(title, text, btnListener));
    return dialogFragment;
  }

  /**
   * The only factory without a title parameter; bundleAlertUnSubscribe receives just the text and
   * the listener.
   */
  public static AlertDialogFragment newInstanceUnSubscribe(String text,
                                                           IBtnListener btnListener) {
    AlertDialogFragment dialogFragment = new CreateAlertDialogFragment();
    dialogFragment.setArguments(AlertDialogFragment.bundleAlertUnSubscribe(text, btnListener));
    return dialogFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself; attaching here as well would add it twice.
    return inflater.inflate(R.layout.dialog_fragment_alert, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Assigns the binding fields declared on this class hierarchy to views in the inflated layout;
    // those fields stay null until this call runs.
    ButterKnife.bind(this, view);
  }
}
