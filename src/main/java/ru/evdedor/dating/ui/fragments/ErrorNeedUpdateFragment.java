package ru.evdedor.dating.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.ui.fragments.base.BaseFragment;
import ru.evdedor.dating.ui.fragments.base.BaseStackFragment;
import ru.evdedor.dating.utils.Utils;

/**
 * Shown when the server requires a newer app version. The only way on is the store page.
 */
public class ErrorNeedUpdateFragment extends BaseStackFragment
{

    public static BaseFragment create()
    {
        return new ErrorNeedUpdateFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_error_need_update, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        bind(ButterKnife.bind(this, view));
    }

    /**
     * Same as the "update" answer to error 205 elsewhere: open the store page and close this
     * screen.
     */
    @OnClick(R.id.update_button)
    void onClickUpdate()
    {
        Utils.gotoMarket(getActivity());
        getActivity().finish();
    }
}
