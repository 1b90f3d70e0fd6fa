/*
 * When this action matches and extra_push is present, opens the app's launch activity with all
 * extras of the broadcast copied in. Nothing happens if there is no launch intent.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

class IncorrectSexClickReceiver : BaseBroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.dating.incorrect_sex_click_gcm_receiver".equals(intent.action, ignoreCase = true) && intent.hasExtra("extra_push")) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.also {
                it.putExtras(intent)
                context.startActivity(it)
            }
        }
    }
}
