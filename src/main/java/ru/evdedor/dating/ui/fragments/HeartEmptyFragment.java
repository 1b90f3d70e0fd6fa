/*
 * Shows an empty state in a tab, with the user's default photo and a settings button. After the
 * view is created, Butterknife fills photoView and wires the button, the resulting binding goes to
 * bind(), and a view event is logged with getRatedCount(). The settings button opens
 * SettingsSearchActivity for a result under request code 1. Only an OK result with that code swaps
 * the stack's root fragment for a new HeartSearchFragment.
 */
package ru.evdedor.dating.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.ui.activities.SettingsSearchActivity;
import ru.evdedor.dating.ui.activities.base.BaseStackActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.base.BaseTabLayoutFragment;

public class HeartEmptyFragment extends BaseTabLayoutFragment
{

    /**
     * Protected, not private, so the binding class in the same package can assign it.
     */
    @BindView(R.id.photo)
    protected ImageView photoView;

    public static BaseFragment create()
    {
        return new HeartEmptyFragment();
    }

    @Override
    protected String getActionBarTitle()
    {
        return getResources().getString(R.string.fragment_heart_empty);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_heart_empty, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        bind(ButterKnife.bind(this, view));
        getAnalyticsManager().logViewNobody(getRatedCount());

        // Runs after binding, since photoView is null until ButterKnife.bind fills it.
        getPhotoHelper().setUserDefaultPhoto(getContext(), photoView);
    }

    @OnClick(R.id.btnSettings)
    protected void btnSettingsClick()
    {
        SettingsSearchActivity.startForResult(this, 1);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Both checks are needed: a cancelled settings screen, or a result for another request,
        // leaves this screen as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 1)
        {
            final BaseFragment fragment = HeartSearchFragment.create();
            final BaseStackActivity activity = getBaseStackActivity();
            activity.replaceRootFragment(fragment);
        }
    }

}
