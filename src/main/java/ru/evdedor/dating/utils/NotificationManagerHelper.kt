/*
 * Posts and clears the app's status-bar notifications for pushes such as matches, messages, likes,
 * conversations and comeback reminders, and keeps the launcher badge in step with them. Each send
 * method gets a notification id from HashCodeBuilderUtils and builds a NotificationCompat
 * notification whose tap fires a package-restricted broadcast carrying the push. Most kinds also
 * record a NotificationModel count, then recount the badge and post. Each clear method cancels by
 * the same id, deletes the stored record and recounts, so the badge is rebuilt from whatever
 * records remain. A send method and its clear method must get their ids from the same
 * HashCodeBuilderUtils call for the pair to match.
 */
package ru.evdedor.dating.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.beeline.oneplusone.client.R
import com.lorentzos.flingswipe.FlingCardListener

import java.io.Serializable

import me.leolin.shortcutbadger.ShortcutBadgeException
import me.leolin.shortcutbadger.ShortcutBadger

import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.db.NotificationModel

object NotificationManagerHelper {

    private val TAG = FlingCardListener::class.java.simpleName

    /**
     * Resolved once, on first use, to the device's default notification sound and then reused for
     * every notification built here.
     */
    private val mDefaultSoundUri by lazy { RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) }

    /**
     * Looked up from the given context on every call rather than cached, so this singleton holds
     * no Context.
     */
    private fun notificationManager(context: Context) = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun showBadge(context: Context) {
        // The badge total is the sum of every stored record's number, e.g. records for 3 messages
        // and 1 match give 4; an empty table gives 0.
        val badgeCount = NotificationModel.getList().sumBy {  it.number }
        try {
            Log.d(TAG, "apply badge count $badgeCount")
            // Launchers without badge support make this throw ShortcutBadgeException, which is
            // swallowed so that posting or clearing a notification still goes ahead.
            ShortcutBadger.applyCountOrThrow(context, badgeCount)
        } catch (e: ShortcutBadgeException) {}
    }

    /**
     * Order matters: the record must be deleted before showBadge recounts, or the cancelled
     * notification's number would still be counted in the badge.
     */
    private fun clearNotification(context: Context, id: Int) {
        notificationManager(context).cancel(id)
        NotificationModel.delete(id)
        showBadge(context)
    }

    @JvmStatic
    fun clearAllNotifications(context: Context) {
        notificationManager(context).cancelAll()
        // After deleteAll the recount sums an empty list, so the badge is set to 0.
        NotificationModel.deleteAll()
        showBadge(context)
    }

    @JvmStatic
    fun clearNewMatchNotification(context: Context, userId: String) {
        // Uses the same user-derived id as sendNewMatchNotification, so only that user's match
        // notification is removed.
        clearNotification(context, HashCodeBuilderUtils.getIdOfNotificationNewMatchByUid(userId))
    }

    @JvmStatic
    fun clearNewMessageNotification(context: Context, userId: String) {
        clearNotification(context, HashCodeBuilderUtils.getIdOfNotificationNewMessageByUid(userId))
    }

    @JvmStatic
    fun clearSuperLikeNotification(context: Context) {
        clearNotification(context, HashCodeBuilderUtils.getIdOfSuperLike())
    }

    @JvmStatic
    fun clearNewLikeNotification(context: Context){
        clearNotification(context, HashCodeBuilderUtils.getIdOfNewLike())
    }

    fun clearNewConversationNotification(context: Context, conversationId: Int) {
        clearNotification(context, HashCodeBuilderUtils.getIdOfNotificationNewConversationById(conversationId))
    }

    fun clearNewConversationCommentNotification(context: Context, conversationId: Int) {
        clearNotification(context, HashCodeBuilderUtils.getIdOfNotificationNewCommentById(conversationId))
    }

    @JvmStatic
    fun clearComebackNotification(context: Context?) {
        // A null context makes this a no-op, and the stored comeback ids are kept.
        context ?: return
        // Comeback ids are created fresh for each push rather than derived from data, so they are
        // read from the list that HashCodeBuilderUtils keeps.
        HashCodeBuilderUtils.comebackNotificationIds.forEach {
            clearNotification(context, it)
        }
        // Reset after the loop, so ids already cancelled here are not cancelled again on a later
        // call.
        HashCodeBuilderUtils.clearComeBackNotificationIds()
    }

    /**
     * Clears that user's message and match notifications plus the shared super-like one; new-like,
     * conversation and comeback notifications are left in place.
     */
    @JvmStatic
    fun clearAllNotifications(context: Context, userId: String) {
        clearNewMessageNotification(context, userId)
        clearNewMatchNotification(context, userId)
        clearSuperLikeNotification(context)
    }

    @JvmStatic
    fun sendNewMatchNotification(context: Context, push: PushMatch) {
        // The id is derived from the user id, so a second match push for the same user replaces
        // the earlier notification instead of adding another.
        val id = HashCodeBuilderUtils.getIdOfNotificationNewMatchByUid(push.userId)
        val text = context.getString(R.string.notification_match_text, push.userName)

        val notificationBulder = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_statusbar)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(getNewMatchOrderedForwarder(context, push, id))
                .setSound(mDefaultSoundUri)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        // The record is saved before showBadge so that the recount includes this notification; its
        // count is written as 1 rather than incremented.
        NotificationModel.valueOf(id, 1).save()
        showBadge(context)
        notificationManager(context).notify(id, notificationBulder.build())
    }

    @JvmStatic
    fun sendNewMessageNotification(context: Context, push: PushMessage) {
        // Without a stored ChatUser the title can't be built, so the push is dropped: no
        // notification, no record and no badge change.
        val chatUser = ChatUser.load(push.userId)
        if (chatUser != null) {
            val id = HashCodeBuilderUtils.getIdOfNotificationNewMessageByUid(push.userId)
            val text = context.getString(R.string.notification_message_text)
            val notificationBuilder = NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification_statusbar)
                    .setContentTitle(context.getString(R.string.notification_message_title, chatUser.name, chatUser.age))
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(getNewMessageOrderedForwarder(context, push, id))
                    .setSound(mDefaultSoundUri)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            // Per-user counter: the first message stores 1 but shows number 0; each later one
            // increments, so a second message stores and shows 2, and a third 3.
            val notification = NotificationModel.load(id)
            if (notification == null) {
                NotificationModel.valueOf(id, 1).save()
                notificationBuilder.setNumber(0)
            } else {
                notification.number++
                notificationBuilder.setNumber(notification.number)
                notification.save()
            }
            showBadge(context)
            notificationManager(context).notify(id, notificationBuilder.build())
        }
    }

    fun sendNewConversationNotification(context: Context, push: PushNewConversation) {
        // Keyed by conversation id, so a repeat push for the same conversation replaces its
        // notification.
        val id = HashCodeBuilderUtils.getIdOfNotificationNewConversationById(push.conversationId)
        val text = context.getString(R.string.notification_conversation_text)

        // The title comes straight from the push text, while most other kinds here use the app
        // name.
        val builder = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_statusbar)
                .setContentTitle(push.text)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(createConversationOrderedForwarder(context, push, id))
                .setSound(mDefaultSoundUri)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        // The count is written as 1 rather than incremented, unlike the comment notifications
        // below.
        NotificationModel.valueOf(id, 1).save()
        showBadge(context)
        notificationManager(context).notify(id, builder.build())
    }

    fun sendNewConversationCommentNotification(context: Context, push: PushConversationComment) {
        val id = HashCodeBuilderUtils.getIdOfNotificationNewCommentById(push.conversationId)
        val text = context.getString(R.string.notification_conversation_comment_text)

        val builder = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_statusbar)
                .setContentTitle(push.text)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(createConversationCommentOrderedForwarder(context, push, id))
                .setSound(mDefaultSoundUri)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        // Uses the same counter scheme as messages, keyed per conversation: the first comment
        // stores 1 and shows 0, and each later one adds 1 to the stored number and shows it.
        val notification = NotificationModel.load(id)
        if(notification == null){
            NotificationModel.valueOf(id, 1).save()
            builder.setNumber(0)
        }else{
            notification.number++
            builder.setNumber(notification.number)
            notification.save()
        }
        showBadge(context)
        notificationManager(context).notify(id, builder.build())
    }

    @JvmStatic
    fun sendComebackNotification(context: Context, push: PushComeback) {
        // A new id is created for each push, so comeback notifications stack instead of replacing
        // each other; clearComebackNotification cancels them through
        // HashCodeBuilderUtils.comebackNotificationIds.
        val id = HashCodeBuilderUtils.createIdOfNotificationComeback()
        val text = push.text

        val notificationBulder = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_statusbar)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(getComebackOrderedForwarder(context, push, id))
                .setSound(mDefaultSoundUri)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        NotificationModel.valueOf(id, 1).save()
        showBadge(context)
        notificationManager(context).notify(id, notificationBulder.build())
    }

    @JvmStatic
    fun sendIncorrectSexNotification(context: Context, push: PushIncorrectSex) {
        // Fixed id, so a repeat push replaces the earlier notification.
        val id = HashCodeBuilderUtils.getIdOfNotificationInvalidSex()
        val text = push.text
        val notificationBulder = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_statusbar)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(getIncorrectSexForwarder(context, push, id))
                .setSound(mDefaultSoundUri)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        // No NotificationModel record is saved and the badge is not recounted, so this
        // notification never adds to the badge count.
        notificationManager(context).notify(id, notificationBulder.build())
    }

    @JvmStatic
    fun sendSuperLikeNotification(context: Context, push: PushSuperLike) {
        // One fixed id serves all super likes, so they collapse into a single notification whose
        // number counts them.
        val id = HashCodeBuilderUtils.getIdOfSuperLike()
        val text = push.text
        val notificationBulder = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_statusbar)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(getSuperLikeForwarder(context, push, id))
                .setSound(mDefaultSoundUri)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        // Counter: the first super like stores 1 and shows 0; each later one increments the stored
        // number and shows it, e.g. 2 and then 3.
        val notification = NotificationModel.load(id)
        if(notification == null){
            NotificationModel.valueOf(id, 1).save()
            notificationBulder.setNumber(0)
        }else{
            notification.number++
            notificationBulder.setNumber(notification.number)
            notification.save()
        }
        showBadge(context)
        notificationManager(context).notify(id, notificationBulder.build())
    }

    @JvmStatic
    fun sendNewLikeNotification(context: Context, push: PushNewLike){
        // Fixed id shared by every new-like push; the counter below works as it does for super
        // likes.
        val id = HashCodeBuilderUtils.getIdOfNewLike()
        val text = push.text
        val notificationBulder = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_statusbar)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(getNewLikeForwarder(context, push, id))
                .setSound(mDefaultSoundUri)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        val notification = NotificationModel.load(id)
        if(notification == null){
            NotificationModel.valueOf(id, 1).save()
            notificationBulder.setNumber(0)
        }else{
            notification.number++
            notificationBulder.setNumber(notification.number)
            notification.save()
        }
        showBadge(context)
        notificationManager(context).notify(id, notificationBulder.build())
    }

    /**
     * Every forwarder follows one pattern: a broadcast action limited to this app's package, the
     * push under "extra_push", and the notification id as the request code.
     */
    private fun getSuperLikeForwarder(context: Context, push: Push, requestCode: Int): PendingIntent {
        val intent = Intent("ru.evdedor.dating.super_like_click")
        // Restricting the intent to this package means only receivers in this app get the tap
        // broadcast.
        intent.setPackage(context.packageName)
        // Push subtypes must be Serializable; otherwise this cast throws ClassCastException.
        intent.putExtra("extra_push", push as Serializable)
        // The request code equals the notification id, so notifications with different ids get
        // separate PendingIntents, while FLAG_UPDATE_CURRENT makes a repost with the same id
        // replace the extras with the newest push.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getNewLikeForwarder(context: Context, push: Push, requestCode: Int): PendingIntent{
        val intent = Intent("ru.evdedor.dating.super_new_click")
        intent.setPackage(context.packageName)
        intent.putExtra("extra_push", push as Serializable)
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getIncorrectSexForwarder(context: Context, push: Push, requestCode: Int): PendingIntent {
        val intent = Intent("ru.evdedor.dating.dating.incorrect_sex_click_gcm_receiver")
        intent.setPackage(context.packageName)
        intent.putExtra("extra_push", push as Serializable)
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getNewMatchOrderedForwarder(context: Context, push: Push, requestCode: Int): PendingIntent {
        val intent = Intent("ru.evdedor.dating.new_match_ordered_forwarder_gcm_receiver")
        intent.setPackage(context.packageName)
        intent.putExtra("extra_push", push as Serializable)
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getNewMessageOrderedForwarder(context: Context, push: Push, requestCode: Int): PendingIntent {
        // The request code is the per-user message id, so tapping one user's notification delivers
        // that user's latest push and not another user's.
        val intent = Intent("ru.evdedor.dating.new_message_ordered_forwarder_gcm_receiver")
        intent.setPackage(context.packageName)
        intent.putExtra("extra_push", push as Serializable)
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun createConversationOrderedForwarder(context: Context, push: Push, requestCode: Int): PendingIntent {
        val intent = Intent("ru.evdedor.dating.new_conversation_ordered_forwarder_gcm_receiver")
        intent.setPackage(context.packageName)
        intent.putExtra("extra_push", push as Serializable)
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun createConversationCommentOrderedForwarder(context: Context, push: Push, requestCode: Int): PendingIntent? {
        val intent = Intent("ru.evdedor.dating.new_conversation_comment_ordered_forwarder_gcm_receiver")
        intent.setPackage(context.packageName)
        intent.putExtra("extra_push", push as Serializable)
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getComebackOrderedForwarder(context: Context, push: Push, requestCode: Int): PendingIntent {
        // Each comeback has its own id and therefore its own PendingIntent, so every stacked
        // comeback keeps its own push.
        val intent = Intent("ru.evdedor.dating.comeback_ordered_forwarder_gcm_receiver")
        intent.setPackage(context.packageName)
        intent.putExtra("extra_push", push as Serializable)
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
