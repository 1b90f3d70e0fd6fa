/*
 * New-conversation notice where userId is private and conversationId and text can be read.
 */
package ru.evdedor.dating.utils

data class PushNewConversation(
    private val userId: Int,
    val conversationId: Int,
    val text: String
) : Push
