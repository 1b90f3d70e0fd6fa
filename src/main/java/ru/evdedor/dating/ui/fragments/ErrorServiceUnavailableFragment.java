package ru.evdedor.dating.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.analytics.Event;
import ru.evdedor.dating.ui.activities.base.BaseStackActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.base.BaseStackFragment;

/**
 * Same behaviour as the no-connection screen, plus an analytics event whenever the view is shown.
 */
public class ErrorServiceUnavailableFragment extends BaseStackFragment
{

    private static final String ARGS_EXIT_ON_BACK_CLICK = "args_exit_on_back_click";

    private boolean mExitOnBackClick;

    public static BaseFragment create(final boolean exitOnBackClick)
    {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(ARGS_EXIT_ON_BACK_CLICK, exitOnBackClick);

        final BaseFragment fragment = new ErrorServiceUnavailableFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Arguments come only from create(). A fragment built otherwise has none and fails here.
        // Taken out once, so a copy the system restores after a rotation finds it gone and never
        // exits: the host activity rebuilds its first screen, which takes the copy off at once.
        mExitOnBackClick = getArguments().getBoolean(ARGS_EXIT_ON_BACK_CLICK);
        getArguments().remove(ARGS_EXIT_ON_BACK_CLICK);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_error_service_anavailable, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        // Logged on every view creation, so a recreated view records the event again.
        getAnalyticsManager().logEvent(Event.VIEW_TECHNICAL_ERROR);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            // Home behaves like back. Nothing happens when no stack activity is attached.
            case android.R.id.home:
                result = true;

                final BaseStackActivity activity = getBaseStackActivity();
                if (activity != null)
                {
                    activity.onBackPressed();
                }

                break;

            default:
                result = false;
                break;
        }

        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        // Runs on any destroy but a rotation's. The activity must still be attached here.
        if (mExitOnBackClick && !getActivity().isChangingConfigurations())
        {
            getActivity().finish();
        }

        super.onDestroy();
    }

}
