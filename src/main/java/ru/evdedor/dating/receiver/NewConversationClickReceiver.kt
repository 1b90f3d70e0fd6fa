/*
 * Only the action is checked here, not extra_push. On a match, opens the launch activity with the
 * broadcast's extras copied in.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

class NewConversationClickReceiver : BaseBroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.new_conversation_click_gcm_receiver".equals(intent.action, ignoreCase = true)) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.also {
                it.putExtras(intent)
                context.startActivity(it)
            }
        }
    }
}
