/*
 * Incoming message as emitted by XmppClient's receiving stream, which ChatClientImpl turns into a
 * saved Message.
 */
package ru.evdedor.dating.chat

import org.joda.time.DateTime

data class Received(
    val from: String,
    val to: String,
    val text: String,
    val uid: String, val time: DateTime
)
