/*
 * Lets the user edit search filters: hidden mode, search radius, which sex to show and an age
 * range. onViewCreated fills the widgets from SettingsSearchPrefs before it attaches listeners;
 * the listeners log analytics and keep the widgets consistent, but they save nothing. Pressing
 * done runs saveSettings, which reads every widget into a SearchContent and sends it with
 * putSearch. On success it stores the server's reply in prefs and finishes the activity with
 * RESULT_OK. Turning hidden mode off without a profile photo opens a dialog that either starts
 * profile editing with request code 0, which onActivityResult checks again, or turns hidden mode
 * back on.
 */
package ru.evdedor.dating.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.api.responses.SearchResponse;
import ru.evdedor.dating.api.responses.content.SearchContent;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.prefs.SettingsSearchPrefs;
import ru.evdedor.dating.ui.activities.SettingsProfileEditActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment;
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.MainDialogFragment;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.Sex;
import ru.evdedor.dating.utils.SimpleOnSeekBarChangeListener;

import rx.subscriptions.CompositeSubscription;

public class SettingsSearchFragment extends BaseTabLayoutFragment {
    /**
     * The nine view fields are assigned when onViewCreated binds the layout and are set back to
     * null on unbind, so they must not be touched outside that window.
     */
    @BindView(R.id.hiddenMode) protected SwitchCompat hiddenModeView;
    @BindView(R.id.radius) protected SeekBar radiusView;
    @BindView(R.id.radiusText) protected TextView radiusText;
    @BindView(R.id.sex) protected RadioGroup mSexView;
    @BindView(R.id.sexGirl) protected RadioButton sexGirlView;
    @BindView(R.id.sexBoy) protected RadioButton sexBoyView;
    @BindView(R.id.sexBoth) protected RadioButton sexBothView;
    @BindView(R.id.ageFrom) protected NumberPicker ageFromView;
    @BindView(R.id.ageTo) protected NumberPicker ageToView;

    /**
     * Owns the save request so that onDestroyView can cancel it; clear() rather than unsubscribe()
     * leaves the composite usable if the view is created again.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    public static BaseFragment create() {
        return new SettingsSearchFragment();
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.fragment_settings_search);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_settings_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first, because every bound field used below is null until this call assigns it.
        bind(ButterKnife.bind(this, view));

        final SettingsSearchPrefs settings = getSettingsSearchPrefs();

        // Prefs keep the radius in metres and the screen works in whole kilometres; integer
        // division truncates, so 5500 becomes 5 and a later save writes back 5000.
        final int radius = settings.getRadiusTo() / 1000;

        getAnalyticsManager().logViewSearchTools(radius, settings.getSex(), settings.getAgeFrom(), settings.getAgeTo());

        // Set before the listener is attached, so restoring the saved value neither logs a change
        // nor opens the photo dialog.
        hiddenModeView.setChecked(settings.isHiddenMode());
        final Context context = getContext();
        hiddenModeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                getAnalyticsManager().logChangeSearchToolsInvisible(isChecked);

                // Only switching hidden mode off, which makes the user visible, requires a profile
                // photo; switching it on just logs.
                if (!isChecked) {
                    final String imageUserId = getLoginPrefs().getPhoto();

                    // A null stored photo means there is none, so the dialog asks the user to add
                    // one before browsing other members.
                    if (imageUserId == null) {
                        final MainDialogFragment dialog = CreateAlertDialogFragment.newInstanceOkCancel(
                                "Добавьте фото",
                                "К сожалению, Вы не можете просматривать других участников без фото в профиле. Для просмотра остальных участников, Вам нужно его добавить.",
                                new AlertDialogFragment.SimpleBtnListener() {
                                    @Override
                                    public void doOkClick() {
                                        // Request code 0 is the case onActivityResult handles to
                                        // check the photo again after editing.
                                        SettingsProfileEditActivity.startForResult(SettingsSearchFragment.this, context, 0);
                                    }

                                    @Override
                                    public void doCancelClick() {
                                        // Reverting turns hidden mode back on; this re-enters the
                                        // listener with isChecked true, which only logs and cannot
                                        // reopen the dialog.
                                        hiddenModeView.setChecked(true);
                                    }
                                });
                        getBaseStackActivity().createDialog(dialog);
                    }
                }
            }
        });

        // Seek bar progress 0 corresponds to a 2 km radius
        radiusView.setMax(249 - 1);
        // The bar stores kilometres minus 2, so progress 0 is 2 km and the max of 248 is 250 km; a
        // stored 10000 m gives 10 km and progress 8.
        radiusView.setProgress(radius - 2);
        radiusText.setText(getString(R.string.fragment_settings_search_search_km, radius));
        radiusView.setOnSeekBarChangeListener(new SimpleOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above. It runs on every progress step whether or not the
                // user moved the bar, so each step logs; only the label changes here, since
                // saveSettings reads the bar directly.
                final int radius = progress + 2;
                getAnalyticsManager().logChangeSearchToolsGeo(radius);
                radiusText.setText(getString(R.string.fragment_settings_search_search_km, radius));
            }
        });

        // Runs before the group listener below is attached, so the initial selection logs nothing;
        // a value other than these three leaves every button unchecked, which saveSettings then
        // treats as both.
        switch (settings.getSex()) {
            case WOMAN:
                sexGirlView.setChecked(true);
                sexBoyView.setChecked(false);
                sexBothView.setChecked(false);
                break;
            case MAN:
                sexGirlView.setChecked(false);
                sexBoyView.setChecked(true);
                sexBothView.setChecked(false);
                break;
            case BOTH:
                sexGirlView.setChecked(false);
                sexBoyView.setChecked(false);
                sexBothView.setChecked(true);
                break;
            default:
                break;
        }

        mSexView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the boy and girl choices send an analytics event; picking both just sets
                // the buttons.
                switch (checkedId) {
                    case R.id.sexBoth:
                        sexGirlView.setChecked(false);
                        sexBoyView.setChecked(false);
                        sexBothView.setChecked(true);
                        break;
                    case R.id.sexBoy:
                        getAnalyticsManager().logChangeSearchToolsMale(true);

                        sexGirlView.setChecked(false);
                        sexBoyView.setChecked(true);
                        sexBothView.setChecked(false);
                        break;
                    case R.id.sexGirl:
                        getAnalyticsManager().logChangeSearchToolsFemale(true);

                        sexGirlView.setChecked(true);
                        sexBoyView.setChecked(false);
                        sexBothView.setChecked(false);
                        break;
                    default:
                        break;
                }
            }
        });

        final int ageFrom = settings.getAgeFrom();

        // Ages run from 18 to 85 without wrapping, so scrolling past 85 does not jump back to 18.
        ageFromView.setMinValue(18);
        ageFromView.setMaxValue(85);
        ageFromView.setWrapSelectorWheel(false);
        ageFromView.setValue(ageFrom);

        // Setting the minimum first lets the setValue below clamp a stored upper age that is lower
        // than ageFrom; for example from 25 and to 20 shows 25 to 25.
        ageToView.setMinValue(ageFrom);
        ageToView.setMaxValue(85);
        ageToView.setWrapSelectorWheel(false);
        ageToView.setValue(settings.getAgeTo());

        ageFromView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                getAnalyticsManager().logChangeSearchToolsAgeDown(newVal);
                // Keeps the range ordered as the lower age moves: with the upper picker at 30,
                // raising the lower one to 35 makes NumberPicker lift the upper value to 35.
                ageToView.setMinValue(newVal);
                // setMinValue can turn wrapping back on, so it is disabled again and the picker is
                // redrawn.
                ageToView.setWrapSelectorWheel(false);
                ageToView.invalidate();
            }
        });

        ageToView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only logs; the chosen value is read when saving.
                getAnalyticsManager().logChangeSearchToolsAgeUp(newVal);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the done item, whose selection triggers saveSettings.
        inflater.inflate(R.menu.menu_done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the done item; any other item is left to the base class.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_done:
                saveSettings();
                result = true;
                break;
            default:
                break;
        }
        return result || super.onOptionsItemSelected(item);
    }

    private void saveSettings() {
        // Nothing is written to prefs here; they are updated only from the server's reply.
        final SearchContent content = new SearchContent();

        // Same offset as the seek bar setup: progress 8 gives 10 km, which is sent as a distance
        // range of 0 to 10000 m.
        final int radiusKm = radiusView.getProgress() + 2;
        final int radiusM = radiusKm * 1000;
        content.distance = new SearchContent.FromTo(0, radiusM);

        Sex[] sex = null;
        switch (mSexView.getCheckedRadioButtonId()) {
            case R.id.sexGirl:
                sex = new Sex[]{Sex.WOMAN};
                break;
            case R.id.sexBoy:
                sex = new Sex[]{Sex.MAN};
                break;
            // The default label falls through to both, which covers getCheckedRadioButtonId
            // returning -1 when no button is checked.
            default:
            case R.id.sexBoth:
                sex = new Sex[]{Sex.WOMAN, Sex.MAN};
                break;
        }
        content.sex = sex;

        // ageTo is never below ageFrom, because the upper picker's minimum follows the lower
        // picker.
        final int ageFrom = ageFromView.getValue();
        final int ageTo = ageToView.getValue();
        content.age = new SearchContent.FromTo(ageFrom, ageTo);

        // A checked switch means hidden mode, which is sent as invisible.
        content.invisible = hiddenModeView.isChecked();

        final String accessToken = getAuthPrefs().getAccessToken();

        // The progress dialog shows on subscribe and closes on unsubscribe, which happens after
        // the reply or an error and also when onDestroyView clears the subscription.
        mSubscription.add(getNewApi().putSearch(accessToken, content)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(new ObserverAdapter<SearchResponse>() {
                    @Override
                    public void onNext(SearchResponse result) {
                        final LoaderResult response = LoaderResult.getResult(result);

                        // Only OK and FAILED are handled; any other status leaves the screen open
                        // with no message.
                        switch (response) {
                            case OK: {
                                // Stores the server's returned settings rather than the locally
                                // built content.
                                getSettingsSearchPrefs().storeSearchSettings(result.getResponse());

                                final FragmentActivity activity = getActivity();
                                // Reports success to the calling activity and closes the screen.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                            break;
                            case FAILED: {
                                onLoadFailed(response, false, false);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 is the profile edit started from the photo dialog; other codes are ignored.
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Even after a successful edit the user may still have no photo, so hidden
                        // mode is restored in that case; a cancel always restores it.
                        final String imageUserId = getLoginPrefs().getPhoto();

                        if (imageUserId == null) {
                            hiddenModeView.setChecked(true);
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        hiddenModeView.setChecked(true);
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending save so its callback cannot reach the views or the activity after they
        // are gone; this is done before the base teardown.
        mSubscription.clear();
        super.onDestroyView();
    }
}
