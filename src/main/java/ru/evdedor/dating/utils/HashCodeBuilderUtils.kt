package ru.evdedor.dating.utils

import org.apache.commons.lang3.builder.HashCodeBuilder

/**
 * Notification ids. Per-user and per-conversation ids are hashed from a kind tag and the id, so the
 * same user or conversation always gets the same notification id (a user id as Int or String gives
 * the same result). Comeback ids are new for every push and are kept in memory until cleared.
 */
object HashCodeBuilderUtils {

    private val mComebackNotificationIds = LinkedHashSet<Int>()

    val comebackNotificationIds: Set<Int>
        get() = synchronized(this) { mComebackNotificationIds.toSet() }

    private fun hash(kind: String, id: String? = null): Int = HashCodeBuilder().append(kind).append(id).toHashCode()

    fun getIdOfNotificationNewMatchByUid(uid: String): Int = hash("new_match", uid)

    fun getIdOfNotificationNewMatchByUid(uid: Int): Int = getIdOfNotificationNewMatchByUid(uid.toString())

    fun getIdOfNotificationNewMessageByUid(uid: String): Int = hash("new_message", uid)

    fun getIdOfNotificationNewMessageByUid(uid: Int): Int = getIdOfNotificationNewMessageByUid(uid.toString())

    fun getIdOfNotificationNewConversationById(conversationId: Int): Int = hash("new_conversation", conversationId.toString())

    fun getIdOfNotificationNewCommentById(conversationId: Int): Int = hash("new_comment", conversationId.toString())

    fun getIdOfSuperLike(): Int = hash("super_like")

    fun getIdOfNewLike(): Int = hash("new_like")

    fun getIdOfNotificationInvalidSex(): Int = hash("invalid_sex")

    @Synchronized
    fun createIdOfNotificationComeback(): Int {
        val id = hash("comeback", System.nanoTime().toString())
        mComebackNotificationIds.add(id)
        return id
    }

    @Synchronized
    fun clearComeBackNotificationIds() {
        mComebackNotificationIds.clear()
    }
}
