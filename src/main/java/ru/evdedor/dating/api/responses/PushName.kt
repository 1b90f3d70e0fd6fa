/*
 * Kinds of push notification, whose names PushSettings uses as map keys.
 */
package ru.evdedor.dating.api.responses

enum class PushName {
	NEW_MESSAGE,
	NEW_CONVERSATION,
	NEW_CONVERSATION_COMMENT,
	NEW_CONVERSATION_COMMENT_WITH_MENTION,
	NEW_MATCH,
	COMEBACK,
	FAIL_IMAGE_MODERATION,
	MAYBE_INCORRECT_SEX,
	NEW_SUPERLIKE
}
