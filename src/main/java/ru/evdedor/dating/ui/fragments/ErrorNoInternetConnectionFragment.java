package ru.evdedor.dating.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.ui.activities.base.BaseStackActivity;
import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.base.BaseStackFragment;

/**
 * Error screen with an optional flag. When set, the hosting activity finishes once this fragment
 * is destroyed, unless by a rotation.
 */
public class ErrorNoInternetConnectionFragment extends BaseStackFragment
{

    private static final String ARGS_EXIT_ON_BACK_CLICK = "args_exit_on_back_click";

    private boolean mExitOnBackClick;

    public static BaseFragment create(final boolean exitOnBackClick)
    {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(ARGS_EXIT_ON_BACK_CLICK, exitOnBackClick);

        final BaseFragment fragment = new ErrorNoInternetConnectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Arguments are set only by create(), so building the fragment any other way fails here.
        // Taken out once, so a copy the system restores after a rotation finds it gone and never
        // exits: the host activity rebuilds its first screen, which takes the copy off at once.
        mExitOnBackClick = getArguments().getBoolean(ARGS_EXIT_ON_BACK_CLICK);
        getArguments().remove(ARGS_EXIT_ON_BACK_CLICK);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_error_no_internet_connection, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            // The toolbar home button acts like the system back action. It is skipped when no
            // stack activity is attached.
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

        // Unhandled items are passed on to the base class.
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        // Runs on every destroy but a rotation's, not only after back. getActivity() must still be
        // attached at this point.
        if (mExitOnBackClick && !getActivity().isChangingConfigurations())
        {
            getActivity().finish();
        }

        super.onDestroy();
    }

}
