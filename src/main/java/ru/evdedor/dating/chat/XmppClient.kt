/*
 * The transport contract beneath ChatClient covers connection, authentication, presence, online
 * state, live and archived message streams, and sending by recipient, text and a caller-supplied
 * uid, mostly as rx Observables. ChatClientImpl subscribes to its Received and Archived streams
 * and converts them into stored Message records.
 */
package ru.evdedor.dating.chat

import kotlin.Pair

import rx.Observable

interface XmppClient {

    fun connect(userName: String, password: String): Observable<Unit>

    fun disconnect()

    fun isAuthenticated(): Boolean

    fun authenticatedChangedObservable(): Observable<Boolean>

    fun isOnline(userId: String): Boolean

    fun receivingMessageObservable(): Observable<Received>

    fun archivedMessageObservable(): Observable<Archived>

    fun onlineChangedObservable(): Observable<Pair<String, Boolean>>

    fun onlineChangedObservable(userId: String): Observable<Boolean>

    fun sendMessageObservable(to: String, text: String, uid: String): Observable<Unit>

    fun sendAvailablePresense(): Observable<Unit>

    fun sendUnavailablePresense(): Observable<Unit>
}
