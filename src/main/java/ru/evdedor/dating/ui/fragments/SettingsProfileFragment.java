/*
 * Shows the signed-in user's own profile from the values in the login preferences, using
 * ProfileFragment's init methods. It adds a block that shows either a connect prompt or a
 * horizontal Instagram photo strip. onViewCreated binds the views, logs an own-profile view with
 * sex and age, and calls fillViews. The edit menu action and the connect button start other
 * screens for result, with request codes 0 and 1. A RESULT_OK for either code refills everything
 * and passes RESULT_OK up through the hosting activity.
 */
package ru.evdedor.dating.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beeline.oneplusone.client.R;

import org.joda.time.LocalDate;
import org.joda.time.Years;

import ru.evdedor.dating.analytics.Event;
import ru.evdedor.dating.prefs.LoginPrefs;
import ru.evdedor.dating.ui.activities.InstagramAuthorizeActivity;
import ru.evdedor.dating.ui.activities.SettingsProfileEditActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.utils.DividerItemDecoration;
import ru.evdedor.dating.utils.InstagramAdapter;

public class SettingsProfileFragment extends ProfileFragment {
    @BindView(R.id.profile_instagram_connect_layout)
    protected View instagramConnectLayout;

    @BindView(R.id.profile_instagram_gallery)
    protected RecyclerView instagramGalleryView;

    @BindView(R.id.profile_instagram_title)
    protected TextView instagramTitleView;

    @BindView(R.id.public_title)
    protected TextView publicTitleView;

    /**
     * A single adapter lives as long as the fragment; fillViews reattaches it and refills it on
     * every call.
     */
    private final InstagramAdapter mAdapter = new InstagramAdapter(PhotoViewFragment.PhotoType.MY_INSTAGRAM);

    public static BaseFragment create() {
        return new SettingsProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views must be bound before fillViews writes to them.
        bind(ButterKnife.bind(this, view));

        final LoginPrefs loginPrefs = getLoginPrefs();
        // The age is the count of whole years from the birth date to today, so it rises only on
        // the birthday itself.
        final Years years = Years.yearsBetween(loginPrefs.getBirthDate(), LocalDate.now());
        getAnalyticsManager().logViewMyProfile(loginPrefs.getSex(), years.getYears());
        publicTitleView.setText(R.string.temp_interest);

        fillViews();
    }

    /**
     * Runs on creation and again after each successful edit or connect, so every step overwrites
     * what the previous call showed.
     */
    private void fillViews() {
        final LoginPrefs loginPrefs = getLoginPrefs();
        initAgeAndName(Years.yearsBetween(loginPrefs.getBirthDate(), LocalDate.now()).getYears(), loginPrefs.getName());
        updateOnline(false);
        initAbout(loginPrefs.getAbout());
        initAdapter(loginPrefs.getPhotos().getAll(), loginPrefs.getSex(), null, null);
        initInterests(loginPrefs.getInterests(), null);

        // A stored photos URL is the only test for a connected account. When the URL is null this
        // block is skipped, and the connect layout and the gallery keep whatever visibility they
        // already have.
        final boolean isInstagramConnect = (getLoginPrefs().getInstagramPhotosUrl() != null);
        if (isInstagramConnect) {
            instagramConnectLayout.setVisibility(View.GONE);

            final Integer instagramProfileCount = loginPrefs.getInstagramPhotosCount();

            // The count fills the placeholder in the profile_instagram_count string; for example,
            // 12 stored photos puts 12 into that text.
            instagramTitleView.setText(getString(R.string.profile_instagram_count, instagramProfileCount));

            instagramGalleryView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // fillViews runs again after an update; the divider is added only once.
            if (instagramGalleryView.getItemDecorationCount() == 0) {
                instagramGalleryView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.instagram_gallery_divider)));
            }
            // The adapter is cleared before anything is added, so repeat calls do not duplicate
            // items. The dummy entry built from the photos URL goes in before the images, so it
            // sits first in the strip.
            instagramGalleryView.setAdapter(mAdapter);
            //noinspection unchecked
            mAdapter.clear();
            mAdapter.addDummy(loginPrefs.getInstagramPhotosUrl());
            //noinspection unchecked
            mAdapter.addImages(loginPrefs.getInstagramPhotos().getAll());

            instagramGalleryView.setVisibility(View.VISIBLE);
        }

        initZodiac(getLoginPrefs().getZodiac());
        initDistanceAndCity(null, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_settings_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts false, so any item not handled here is left to the superclass.
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.action_edit:
                getAnalyticsManager().logEvent(Event.TAP_EDIT_PROFILE);
                // Request code 0 matches the edit case in onActivityResult.
                SettingsProfileEditActivity.startForResult(this, getContext(), 0);
                result = true;
                break;
        }

        // The bitwise | instead of || makes the superclass handler run even when the edit action
        // was handled here; the result is true if either side handled the item.
        return super.onOptionsItemSelected(item) | result;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                case 1:
                    fillViews();
                    // Passes the change upward, so whoever started the hosting activity for a
                    // result also gets RESULT_OK.
                    getActivity().setResult(Activity.RESULT_OK);
                    break;
            }
        }
    }

    @OnClick(R.id.profile_instagram_connect)
    protected void onProfileInstagramConnectClick() {
        getAnalyticsManager().logTapIntegrateInstagram(1);
        // Request code 1 routes the connect result to the same refill as an edit.
        InstagramAuthorizeActivity.startForResult(this, 1);
    }
}
