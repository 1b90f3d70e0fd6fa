/*
 * Turns an incoming Firebase message into one of the Push types. The type is chosen by the
 * "message" data key, and the other fields come from the same string map. Ids arrive as strings
 * and are parsed to Int. A missing required key or an unknown type yields null. In the branches
 * wrapped in try, a non-numeric id also yields null. JvmName fixes the Java-facing class name as
 * PushKt.
 */
@file:JvmName("PushKt")

package ru.evdedor.dating.utils

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

/**
 * A missing "message" key gives null, which matches no string case and falls to else.
 */
fun RemoteMessage.toPush(): Push? {
    val pushType = data["message"]
    return when (pushType) {
        "NEW_LIKE" -> {
            val likerId = data["user_id"]
            val text = data["text"]
            // Only user_id is required here; text may be absent.
            if (likerId != null) PushNewLike(likerId.toInt(), text) else null
        }
        "NEW_MATCH" -> {
            val matchedId = data["user_id"]
            val matchedName = data["user_name"]
            // Both keys are required. A non-numeric id such as "12a" makes toInt throw, and the
            // empty catch turns that into the null below.
            if (matchedId != null && matchedName != null) {
                try {
                    return PushMatch(matchedId.toInt(), matchedName)
                } catch (e: NumberFormatException) {
                }
            }
            return null
        }
        "NEW_SUPERLIKE" -> {
            val likerId = data["user_id"]
            val text = data["text"]
            if (likerId != null) PushSuperLike(likerId.toInt(), text) else null
        }
        "NEW_MESSAGE" -> {
            val id = data["user_id"]
            val name = data["user_name"]
            if (id != null && name != null) {
                try {
                    return PushMessage(id.toInt(), name)
                } catch (e: NumberFormatException) {
                }
            }
            return null
        }
        "NEW_CONVERSATION" -> {
            val id = data["user_id"]
            val conversationId = data["conversation_id"]
            val text = data["text"]
            if (id != null && conversationId != null && text != null) {
                try {
                    return PushNewConversation(id.toInt(), conversationId.toInt(), text)
                } catch (e: NumberFormatException) {
                }
            }
            return null
        }
        "NEW_CONVERSATION_COMMENT",
        "NEW_CONVERSATION_COMMENT_WITH_MENTION" -> {
            val id = data["user_id"]
            val conversationId = data["conversation_id"]
            val commentId = data["comment_id"]
            val text = data["text"]
            if (id != null && conversationId != null && commentId != null && text != null) {
                try {
                    // The else arm cannot be reached, since the outer case lets in only these two
                    // strings.
                    return when (pushType) {
                        "NEW_CONVERSATION_COMMENT" -> {
                            PushConversationComment(
                                id.toInt(),
                                conversationId.toInt(),
                                commentId.toInt(),
                                text
                            )
                        }
                        "NEW_CONVERSATION_COMMENT_WITH_MENTION" -> {
                            PushConversationCommentWithMention(
                                id.toInt(),
                                conversationId.toInt(),
                                commentId.toInt(),
                                text
                            )
                        }
                        else -> null
                    }
                } catch (e: NumberFormatException) {
                }
            }
            return null
        }
        "FAIL_IMAGE_MODERATION" -> {
            // `with` binds the url to this. A reason that is absent or is neither no_persons nor
            // adult, such as "spam", returns null.
            with(data["url"]) {
                if (this != null) {
                    val reason = data["reason"]
                    if (reason != null) {
                        when (reason) {
                            "no_persons" -> return PushNoPersonOnPhoto(this)
                            "adult" -> return PushNudity(this)
                        }
                    }
                    return null
                }
            }
            return null
        }
        "MAYBE_INCORRECT_SEX" -> {
            val text = data["text"]
            // "urls" holds a JSON array string such as ["a","b"]. When the key is missing, Gson
            // returns null for the null input and the elvis gives an empty list, so this push is
            // built even without urls or text.
            val urls = Gson().fromJson<ArrayList<String>>(
                data["urls"],
                object : TypeToken<ArrayList<String>>() {}.type
            ) ?: arrayListOf()

            return PushIncorrectSex(urls, text)
        }

        "COMEBACK" -> {
            val text = data["text"]
            if (text != null) PushComeback(text) else null
        }
        "USER_REMOVED" -> {
            // The removed user's id comes from its own key, not user_id.
            val userId = data["removed_user_id"]
            if (userId != null) {
                try {
                    return PushUserRemoved(userId.toInt())
                } catch (e: NumberFormatException) {
                }
            }
            return null
        }
        else -> {
            return null
        }
    }
}
