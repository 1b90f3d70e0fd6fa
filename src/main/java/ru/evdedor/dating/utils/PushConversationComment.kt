/*
 * Open base for comment pushes, where only conversationId and text can be read publicly.
 */
package ru.evdedor.dating.utils

open class PushConversationComment(
    private val userId: Int,
    val conversationId: Int,
    private val commentId: Int,
    val text: String
) : Push
