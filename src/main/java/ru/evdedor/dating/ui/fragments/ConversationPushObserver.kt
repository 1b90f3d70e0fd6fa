/*
 * Reacts to a pushed conversation comment once the matching conversation has loaded. On an OK
 * result with a non-null response, it shows a notification balloon with the push text in the
 * fragment's toolbar activity. Tapping the balloon opens CommentDiscussionActivity for a result
 * with the loaded conversation. Every other result is ignored without any error shown.
 */
package ru.evdedor.dating.ui.fragments

import ru.evdedor.dating.api.responses.ConversationResponse
import ru.evdedor.dating.loaders.result.LoaderResult
import ru.evdedor.dating.loaders.result.LoaderResult.OK
import ru.evdedor.dating.ui.activities.CommentDiscussionActivity
import ru.evdedor.dating.ui.activities.base.BaseGcmNewActivity
import ru.evdedor.dating.utils.ObserverAdapter
import ru.evdedor.dating.utils.PushConversationComment

internal class ConversationPushObserver(private val receiver: CommentDiscussionFragment.NewConversationCommentGcmReceiver, private val push: PushConversationComment) : ObserverAdapter<ConversationResponse>() {
    override fun onNext(result: ConversationResponse) {
        val loaderResult = LoaderResult.getResult(result)
        when (loaderResult) {
            OK -> {
                val response = result.response
                if (response != null) {
                    // If the fragment has no toolbar activity, the ?. call skips the balloon
                    // entirely.
                    val activity = receiver.fragment.baseToolbarActivity
                    activity?.showNotificationBalloon(push.text, object : BaseGcmNewActivity.OnBalloonClickListener {
                        override fun onClick() {
                            // The listener captures the response from this load, so the opened
                            // discussion shows the conversation as fetched for this push.
                            CommentDiscussionActivity.startForResult(receiver.fragment, -1, response)
                        }
                    })
                }
            }
            else -> {
            }
        }
    }
}
