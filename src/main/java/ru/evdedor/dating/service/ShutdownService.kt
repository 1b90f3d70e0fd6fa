/*
 * Disconnects the chat client and stops itself when the app's task is removed.
 */
package ru.evdedor.dating.service

import android.content.Intent

class ShutdownService : BaseService() {

    override fun onTaskRemoved(rootIntent: Intent?) {
        chatClient.disconnect()

        stopSelf()
    }
}
