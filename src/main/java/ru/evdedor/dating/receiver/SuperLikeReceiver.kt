/*
 * Shows a notification for a super-like push broadcast, and stops the ordered broadcast so
 * lower-priority receivers skip it.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

import ru.evdedor.dating.utils.NotificationManagerHelper
import ru.evdedor.dating.utils.PushSuperLike

class SuperLikeReceiver : BaseBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.super_like".equals(intent.action, ignoreCase = true)) {
            if (intent.hasExtra("extra_push")) {
                // The abort comes before the cast, so the broadcast is consumed even if reading
                // the payload then fails.
                this.abortBroadcast()
                val superLike = intent.getSerializableExtra("extra_push") as PushSuperLike
                NotificationManagerHelper.sendSuperLikeNotification(context, superLike)
            }
        }
    }
}
