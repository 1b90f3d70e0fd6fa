package ru.evdedor.dating.utils

import rx.Observable
import rx.subjects.PublishSubject

import ru.evdedor.dating.db.InAppBadgeModel

/**
 * In-app tab badges stored as InAppBadgeModel rows: unread messages per user id and conversation
 * events per conversation id. A tab shows the sum of its rows. Resets are announced on the reset
 * observables so the tabs can hide or update their badge.
 */
object InAppBadgeHelper {

    private val resetMessageSubject: PublishSubject<Void> = PublishSubject.create()
    private val resetConversationSubject: PublishSubject<Void> = PublishSubject.create()

    @JvmStatic
    fun getResetMessageObservable(): Observable<Void> = resetMessageSubject

    @JvmStatic
    fun getResetConversationObservable(): Observable<Void> = resetConversationSubject

    @JvmStatic
    fun messages(): Int = count(InAppBadgeModel.Type.MESSAGE)

    @JvmStatic
    fun conversations(): Int = count(InAppBadgeModel.Type.CONVERSATION)

    @JvmStatic
    fun increaseMessage(userId: Int) = increase(userId, InAppBadgeModel.Type.MESSAGE)

    @JvmStatic
    fun increaseConversation(conversationId: Int) = increase(conversationId, InAppBadgeModel.Type.CONVERSATION)

    @JvmStatic
    fun increaseConversationComment(conversationId: Int) = increase(conversationId, InAppBadgeModel.Type.CONVERSATION)

    @JvmStatic
    fun resetMessage(userId: String) {
        InAppBadgeModel.delete(userId, InAppBadgeModel.Type.MESSAGE)
        resetMessageSubject.onNext(null)
    }

    @JvmStatic
    fun resetConversation(conversationId: String) {
        InAppBadgeModel.delete(conversationId, InAppBadgeModel.Type.CONVERSATION)
        resetConversationSubject.onNext(null)
    }

    @JvmStatic
    fun resetAllConversations() {
        InAppBadgeModel.deleteAll(InAppBadgeModel.Type.CONVERSATION)
        resetConversationSubject.onNext(null)
    }

    @JvmStatic
    fun clearAll() {
        InAppBadgeModel.deleteAll()
        resetMessageSubject.onNext(null)
        resetConversationSubject.onNext(null)
    }

    private fun count(type: InAppBadgeModel.Type): Int = InAppBadgeModel.getList(type).sumOf { it.number }

    /**
     * Synchronized because pushes and API callbacks may raise the same row from different threads.
     */
    @Synchronized
    private fun increase(uid: Int, type: InAppBadgeModel.Type) {
        val model = InAppBadgeModel.load(uid, type)
        if (model == null) {
            InAppBadgeModel.valueOf(uid, type, 1).save()
        } else {
            model.number++
            model.save()
        }
    }
}
