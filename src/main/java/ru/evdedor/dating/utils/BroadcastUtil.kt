/*
 * Sends each push payload as an ordered broadcast with a fixed action and the payload under
 * "extra_push". Every send is limited to receivers holding the permission named by
 * R.string.permission_receiver. In an ordered broadcast, receivers run one at a time by priority,
 * and any of them can abort delivery to the rest.
 */
package ru.evdedor.dating.utils

import android.content.Context
import android.content.Intent

import com.beeline.oneplusone.client.R

object BroadcastUtil {

    /**
     * Push arrival and notification click use different actions, such as new_match versus
     * new_match_click, so receivers can react to each separately.
     */
    fun sendNewMatchBroadcast(context: Context, push: PushMatch) {
        val intent = Intent("ru.evdedor.dating.new_match_gcm_receiver")
        intent.putExtra("extra_push", push)
        // The permission string is read from resources on every call; a receiver without that
        // permission never gets the intent.
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    fun sendNewMessageBroadcast(context: Context, push: PushMessage) {
        val intent = Intent("ru.evdedor.dating.new_message_gcm_receiver")
        intent.putExtra("extra_push", push)
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    fun sendNewConversationBroadcast(context: Context, push: PushNewConversation) {
        val intent = Intent("ru.evdedor.dating.new_conversation_gcm_receiver")
        intent.putExtra("extra_push", push)
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    fun sendNewConversationCommentBroadcast(context: Context, push: PushConversationComment) {
        val intent = Intent("ru.evdedor.dating.new_conversation_comment_gcm_receiver")
        intent.putExtra("extra_push", push)
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    @JvmStatic
    fun sendOrderedNewMatchClick(context: Context, push: PushMatch) {
        val intent = Intent("ru.evdedor.dating.new_match_click_gcm_receiver")
        intent.putExtra("extra_push", push)
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    @JvmStatic
    fun sendOrderedNewMessageClick(context: Context, push: PushMessage) {
        val intent = Intent("ru.evdedor.dating.new_message_click_gcm_receiver")
        intent.putExtra("extra_push", push)
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    fun sendNudityBroadcast(context: Context, push: PushNudity) {
        val intent = Intent("ru.evdedor.dating.nudity_gcm_receiver")
        intent.putExtra("extra_push", push)
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    fun sendSpamBroadcast(context: Context, push: PushNoPersonOnPhoto) {
        val intent = Intent("ru.evdedor.dating.spam_gcm_receiver")
        intent.putExtra("extra_push", push)
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    fun sendComebackBroadcast(context: Context, push: PushComeback) {
        val intent = Intent("ru.evdedor.dating.comeback_gcm_receiver")
        intent.putExtra("extra_push", push)
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    fun sendOrderedComebackClick(context: Context, push: PushComeback) {
        val intent = Intent("ru.evdedor.dating.comeback_click_gcm_receiver")
        intent.putExtra("extra_push", push)
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    fun sendIncorrectSexBroadcast(context: Context, push: PushIncorrectSex) {
        val intent = Intent("ru.evdedor.dating.incorrect_sex_receiver")
        intent.putExtra("extra_push", push)
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    fun sendSuperLikeBroadcast(context: Context, push: PushSuperLike) {
        val intent = Intent("ru.evdedor.dating.super_like")
        intent.putExtra("extra_push", push)
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    fun sendNewLikeBroadcast(context: Context, push: PushNewLike) {
        val intent = Intent("ru.evdedor.dating.new_like")
        intent.putExtra("extra_push", push)
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }

    /**
     * Carries no extra; the action alone is the signal.
     */
    @JvmStatic
    fun sendShowRateDialog(context: Context) {
        // Sent under the same permission as the push broadcasts.
        val intent = Intent("ru.evdedor.dating.show_rate_dialog")
        context.sendOrderedBroadcast(intent, context.getString(R.string.permission_receiver))
    }
}
