/*
 * Opens the app's launcher activity when a super_like_click broadcast arrives; no extra_push check
 * is made, so whatever extras the broadcast carries are forwarded.
 */
package ru.evdedor.dating.receiver

import android.content.Context
import android.content.Intent

class SuperLikeClickReceiver : BaseBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if ("ru.evdedor.dating.super_like_click".equals(intent.action, ignoreCase = true)) {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (launchIntent != null) {
                launchIntent.putExtras(intent)
                context.startActivity(launchIntent)
            }
        }
    }
}
