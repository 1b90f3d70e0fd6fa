package ru.evdedor.dating.ui.activities.base;

import android.support.v4.app.DialogFragment;

/**
 * Shows dialog fragments for the activities and the fragments hosted in them.
 */
public abstract class BaseDialogActivity extends BaseGcmTokenActivity {

    /**
     * Adds the dialog under the "dialog" tag, which BaseGcmNewActivity checks before it shows the
     * moderation dialogs. Callers often get here from network callbacks, so the commit is allowed
     * after the state is saved, as the other fragment transactions of this app are; such a dialog
     * is then not restored with the activity.
     */
    public void createDialog(DialogFragment dialogFragment) {
        getSupportFragmentManager().beginTransaction().add(dialogFragment, "dialog").commitAllowingStateLoss();
    }
}
