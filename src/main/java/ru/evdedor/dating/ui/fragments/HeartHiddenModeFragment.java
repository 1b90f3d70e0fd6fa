/*
 * Lets the user leave the Heart hidden mode from a screen that shows their default photo and an
 * on/off switch. Turning the switch off when a photo is on record loads the saved search settings
 * and clears their invisible flag. It then sends them to the API and, on success, stores the
 * server's copy and replaces the root fragment with the Heart search screen. Without a photo, an
 * OK/Cancel dialog offers the profile editor with request code 0, and onActivityResult then either
 * saves the settings or turns the switch back on. Requests are held in mSubscription, which is
 * cleared when the view is destroyed.
 */
package ru.evdedor.dating.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.api.responses.SearchResponse;
import ru.evdedor.dating.api.responses.content.SearchContent;
import ru.evdedor.dating.loaders.result.LoaderResult;
import ru.evdedor.dating.ui.activities.SettingsProfileEditActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment;
import ru.evdedor.dating.ui.fragments.dialog.AlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.CreateAlertDialogFragment;
import ru.evdedor.dating.ui.fragments.dialog.MainDialogFragment;
import ru.evdedor.dating.utils.ObserverAdapter;
import ru.evdedor.dating.utils.PhotoUtils;

import rx.subscriptions.CompositeSubscription;

public class HeartHiddenModeFragment extends BaseTabLayoutFragment {

    @BindView(R.id.photo)
    protected ImageView photoView;

    @BindView(R.id.hiddenMode)
    protected SwitchCompat hiddenModeView;

    /**
     * Holds the settings request started by saveSearchSettings. It is cleared rather than
     * unsubscribed in onDestroyView, so this final instance can take new requests if the view is
     * created again.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    public static BaseFragment create() {
        return new HeartHiddenModeFragment();
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.fragment_heart_hidden_mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heart_hidden_mode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding has to come first, because the listener and photo calls below use photoView and
        // hiddenModeView, which stay null until ButterKnife assigns them.
        bind(ButterKnife.bind(this, view));

        hiddenModeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the off position is acted on. Turning the switch back on in code, after
                // Cancel or an edit without a photo, re-enters here with isChecked true and does
                // nothing, so there is no loop.
                if (!isChecked) {
                    String photo = getLoginPrefs().getPhoto();

                    if (photo != null) {
                        saveSearchSettings();
                    } else {
                        MainDialogFragment fragment = CreateAlertDialogFragment.newInstanceOkCancel("Добавьте фото",
                                "К сожалению, Вы не можете просматривать других участников без фото в профиле. Для просмотра остальных участников, Вам нужно его добавить.", new AlertDialogFragment.SimpleBtnListener() {

                                    @Override
                                    public void doOkClick() {
                                        // Request code 0 is the one handled in onActivityResult.
                                        SettingsProfileEditActivity.startForResult(HeartHiddenModeFragment.this, getContext(), 0);
                                    }

                                    @Override
                                    public void doCancelClick() {
                                        hiddenModeView.setChecked(true);
                                    }
                                });
                        getBaseStackActivity().createDialog(fragment);
                    }
                }
            }
        });

        // The default photo is set first and then shown in grayscale when a photo is stored in
        // login prefs.
        getPhotoHelper().setUserDefaultPhoto(getContext(), photoView);

        if (!TextUtils.isEmpty(getLoginPrefs().getPhoto())) {
            PhotoUtils.setGrayscaleMode(photoView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled; for any other result code the switch stays off and
        // nothing is sent.
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String photo = getLoginPrefs().getPhoto();

                        // The editor can return RESULT_OK without a photo having been added, so
                        // the photo is checked again before saving.
                        if (photo == null) {
                            hiddenModeView.setChecked(true);
                        } else {
                            saveSearchSettings();
                        }
                        break;

                    case Activity.RESULT_CANCELED:
                        hiddenModeView.setChecked(true);
                        break;
                }
                break;
        }
    }

    private void saveSearchSettings() {
        // Clearing invisible is the only change made to the stored settings; everything else is
        // sent as last saved.
        SearchContent searchContent = getSettingsSearchPrefs().loadSearchSettings();
        searchContent.invisible = false;

        String accessToken = getAuthPrefs().getAccessToken();
        // The waiting dialog is shown on subscribe and dismissed on unsubscribe, which covers
        // completion, error and the clear in onDestroyView.
        mSubscription.add(getNewApi().putSearch(accessToken, searchContent)
                .doOnSubscribe(showWaitingProgressDialog)
                .doOnUnsubscribe(dismissProgressDialog)
                .subscribe(new ObserverAdapter<SearchResponse>() {

                    @Override
                    public void onNext(SearchResponse result) {
                        LoaderResult loaderResult = LoaderResult.getResult(result);
                        // Results other than FAILED and OK are ignored, and the switch is not
                        // turned back on after a failure.
                        switch (loaderResult) {
                            case FAILED:
                                onLoadFailed(loaderResult, false, false);
                                break;
                            case OK:
                                // The settings returned by the server are stored, not the local
                                // copy, before the search screen takes over the root.
                                getSettingsSearchPrefs().storeSearchSettings(result.getResponse());
                                getBaseStackActivity().replaceRootFragment(HeartSearchFragment.create());
                                break;
                        }
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // Clearing before super.onDestroyView stops a late response from touching views or the
        // activity after the view is gone.
        mSubscription.clear();
        super.onDestroyView();
    }
}
