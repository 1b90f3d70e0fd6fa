/*
 * Shows the signed-in user's photo, name and age at the top of the settings list, and routes taps
 * to the profile, search and app settings screens. onViewCreated binds the views, logs a
 * settings-view analytics event and fills the header from the login preferences. The profile
 * screen is opened for result with request code 1. onActivityResult refills the header only when
 * that request returns RESULT_OK, so edits made there appear on return.
 */
package ru.evdedor.dating.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beeline.oneplusone.client.R;

import org.joda.time.LocalDate;
import org.joda.time.Years;

import ru.evdedor.dating.analytics.Event;
import ru.evdedor.dating.prefs.LoginPrefs;
import ru.evdedor.dating.ui.activities.SettingsAppActivity;
import ru.evdedor.dating.ui.activities.SettingsProfileActivity;
import ru.evdedor.dating.ui.activities.SettingsSearchActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment;

/**
 * Settings fragment
 */
public class SettingsListFragment extends BaseTabLayoutFragment {
    @BindView(R.id.photo)
    protected ImageView photoView;

    @BindView(R.id.name)
    protected TextView nameView;

    @BindView(R.id.age)
    protected TextView ageView;

    /**
     * Factory used in place of the constructor; the fragment takes no arguments.
     */
    public static BaseFragment create() {
        return new SettingsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must happen before fillView, which writes to the bound views; the Unbinder is
        // handed to the base class's bind.
        bind(ButterKnife.bind(this, view));
        getAnalyticsManager().logEvent(Event.VIEW_SETTINGS);

        fillView();
    }

    private void fillView() {
        final LoginPrefs loginPrefs = getLoginPrefs();
        getPhotoHelper().setUserDefaultPhoto(getContext(), photoView);
        // The age is the count of whole years from the stored birth date to today, so someone
        // whose thirtieth birthday is tomorrow is shown as 29.
        ageView.setText(String.valueOf(Years.yearsBetween(loginPrefs.getBirthDate(), LocalDate.now()).getYears()));
        nameView.setText(loginPrefs.getName());
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.fragment_settings_list);
    }

    /**
     * The photo and the showProfile row both open the same profile screen, with the same request
     * code.
     */
    @OnClick(R.id.photo)
    protected void userPhotoClick() {
        proceedToSettingsProfileActivity();
    }

    @OnClick(R.id.showProfile)
    protected void showProfileClick() {
        proceedToSettingsProfileActivity();
    }

    @OnClick(R.id.searchSettings)
    protected void searchSettingsClick() {
        proceedToSettingsSearchFragment();
    }

    @OnClick(R.id.appSettings)
    protected void appSettingsClick() {
        proceedToSettingsAppActivity();
    }

    private void proceedToSettingsProfileActivity() {
        SettingsProfileActivity.startForResult(this, 1);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, or any request code other than 1, leaves the header
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    fillView();
                    break;
            }
        }
    }

    /**
     * The search and app settings screens are started without a result, so changes made there do
     * not trigger a refill here.
     */
    private void proceedToSettingsSearchFragment() {
        SettingsSearchActivity.start(getActivity());
    }

    private void proceedToSettingsAppActivity() {
        SettingsAppActivity.start(getActivity());
    }
}
