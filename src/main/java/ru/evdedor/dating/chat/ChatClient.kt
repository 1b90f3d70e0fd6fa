/*
 * The chat contract the app works against: connect with credentials, track authentication and
 * per-user online state, send messages, and receive incoming or sent Message objects, mostly as rx
 * Observables. ChatClientImpl fulfils it by wrapping an XmppClient and storing messages.
 */
package ru.evdedor.dating.chat

import kotlin.Pair

import ru.evdedor.dating.db.Message

import rx.Observable

interface ChatClient {

    fun connect(userName: String, password: String): Observable<Unit>

    fun disconnect()

    fun isAuthenticated(): Boolean

    fun authenticatedChangedObservable(): Observable<Boolean>

    fun isOnline(userId: String): Boolean

    fun onlineChangedObservable(): Observable<Pair<String, Boolean>>

    fun receivingMessageObservable(): Observable<Message>

    fun sendingMessageObservable(): Observable<Message>

    fun onlineChangedObservable(userId: String): Observable<Boolean>

    fun sendMessageObservable(to: String, text: String): Observable<Message>

    fun sendAvailablePresense(): Observable<Unit>

    fun sendUnavailablePresense(): Observable<Unit>
}
