/*
 * Opens the app's launcher activity for a new-message notification click, but only when an
 * extra_push payload is attached.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

class NewMessageClickGcmReceiver : BaseBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.new_message_click_gcm_receiver".equals(intent.action, ignoreCase = true)) {
            if (intent.hasExtra("extra_push")) {
                val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                // This is null when the package has no launcher activity, and the click is then
                // dropped.
                if (launchIntent != null) {
                    launchIntent.putExtras(intent)
                    context.startActivity(launchIntent)
                }
            }
        }
    }
}
