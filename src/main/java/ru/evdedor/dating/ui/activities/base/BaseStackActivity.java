/*
 * Hosts a stack of BaseFragment screens in R.id.fragmentContainer. replaceToFragment swaps the
 * visible screen and records the change on the back stack. replaceRootFragment first queues pops
 * for every back-stack entry, then swaps in a screen without recording it.
 */
package ru.evdedor.dating.ui.activities.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beeline.oneplusone.client.R;

import ru.evdedor.dating.ui.fragments.base.BaseFragment;

public abstract class BaseStackActivity extends BaseDialogActivity {

    private static String TAG = BaseStackActivity.class.getSimpleName();

    @BindView(R.id.fragmentContainer)
    protected FrameLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState, layout);
        ButterKnife.bind(this);
    }

    public void replaceToFragment(BaseFragment fragment) {
        replaceToFragment(fragment, true);
    }

    /**
     * Any exception from the transaction is printed and swallowed, so callers get no sign of
     * failure. commitAllowingStateLoss lets the swap run even after state is saved.
     */
    private void replaceToFragment(BaseFragment fragment, boolean addToBackStack) {
        try {
            if (addToBackStack) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).addToBackStack(null).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceRootFragment(BaseFragment fragment) {
        clearBackStack();
        replaceToFragment(fragment, false);
    }

    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is queued rather than run at once, so the count stays the same during the
        // loop. The loop therefore queues exactly one pop per entry that existed when it started.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    public FrameLayout getFragmentContainer() {
        return fragmentContainer;
    }
}
