/*
 * While resumed, a chat screen swallows new-message broadcasts for the user it shows and clears
 * that user's notification and message badge. onResume registers a receiver, and onPause
 * unregisters every receiver in the list and empties it, so each resume is matched by one pause.
 * Subclasses must set mUser before onResume runs.
 */
package ru.evdedor.dating.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import ru.evdedor.dating.db.ChatUser;
import ru.evdedor.dating.receiver.BaseBroadcastReceiver;
import ru.evdedor.dating.ui.fragments.base.BaseToolbarFragment;
import ru.evdedor.dating.utils.InAppBadgeHelper;
import ru.evdedor.dating.utils.NotificationManagerHelper;
import ru.evdedor.dating.utils.PushMessage;

public abstract class ChatGcmNewMessageFragment extends BaseToolbarFragment {

    private final List<BroadcastReceiver> mBroadcastReceivers = new ArrayList<>();

    protected ChatUser mUser;

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("ru.evdedor.dating.new_message_gcm_receiver");
        // Priority 3 puts this receiver ahead of lower-priority ones in an ordered broadcast, so
        // aborting here keeps them from receiving the message.
        intentFilter.setPriority(3);
        BroadcastReceiver broadcastReceiver = new MainGcmReceiver();
        getContext().registerReceiver(broadcastReceiver, intentFilter);
        mBroadcastReceivers.add(broadcastReceiver);

        NotificationManagerHelper.clearNewMessageNotification(getActivity(), mUser.getUserId());
        InAppBadgeHelper.resetMessage(mUser.getUserId());
    }

    @Override
    public void onPause() {
        for (BroadcastReceiver broadcastReceiver : mBroadcastReceivers) {
            getContext().unregisterReceiver(broadcastReceiver);
        }
        mBroadcastReceivers.clear();

        super.onPause();
    }

    private class MainGcmReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ru.evdedor.dating.new_message_gcm_receiver".equalsIgnoreCase(intent.getAction())) {
                if (intent.hasExtra("extra_push")) {
                    PushMessage push = (PushMessage) intent.getSerializableExtra("extra_push");
                    // User ids are compared as strings, ignoring case; e.g. a push for id 42
                    // matches only when mUser.getUserId() is "42".
                    if (String.valueOf(push.getUserId()).equalsIgnoreCase(mUser.getUserId())) {
                        abortBroadcast();
                    }
                }
            }
        }
    }

}
