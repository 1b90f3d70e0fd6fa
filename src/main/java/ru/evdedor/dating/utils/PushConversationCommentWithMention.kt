/*
 * Passes every field to PushConversationComment, so mentions differ only by type.
 */
package ru.evdedor.dating.utils

class PushConversationCommentWithMention(
    userId: Int,
    conversationId: Int,
    commentId: Int,
    text: String
) : PushConversationComment(userId, conversationId, commentId, text)
