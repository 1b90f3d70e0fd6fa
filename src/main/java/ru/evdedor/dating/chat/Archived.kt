/*
 * Immutable message record that XmppClient emits on its archive stream, identified by uid.
 */
package ru.evdedor.dating.chat

import org.joda.time.DateTime

data class Archived(
    val from: String,
    val to: String,
    val text: String,
    val uid: String,
    val time: DateTime
)
