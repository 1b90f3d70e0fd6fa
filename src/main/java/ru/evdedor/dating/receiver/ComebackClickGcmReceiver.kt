/*
 * When the action matches and an extra_push extra is present, opens the app's launch activity with
 * every extra of the broadcast copied in. Nothing happens if the package has no launch intent.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

class ComebackClickGcmReceiver : BaseBroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.comeback_click_gcm_receiver".equals(intent.action, ignoreCase = true) && intent.hasExtra("extra_push")) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.also {
                it.putExtras(intent)
                context.startActivity(it)
            }
        }
    }
}
