/*
 * Adapts an XmppClient to ChatClient and turns its Received and Archived events into stored
 * Message records. connect resets the internal subscriptions, subscribes to both streams, and then
 * returns XmppClient's connect Observable. Incoming messages are saved and published. Archived
 * ones are saved only when their uid is unknown. Outgoing messages are created, sent, marked sent
 * or not sent, saved and published, while presence, authentication and online calls pass straight
 * through.
 */
package ru.evdedor.dating.chat

import kotlin.Pair

import org.apache.commons.lang3.StringUtils

import ru.evdedor.dating.db.Message

import rx.Observable
import rx.Subscriber
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

class ChatClientImpl(private val xmppClient: XmppClient) : ChatClient {

    /**
     * PublishSubjects replay nothing, so a subscriber only sees messages emitted after it
     * subscribes.
     */
    private val mReceivingMessageObservable = PublishSubject.create<Message>()
    private val mSendingMessageObservable = PublishSubject.create<Message>()
    /**
     * Holds the two stream subscriptions made in connect. It is cleared before each connect and on
     * disconnect, so repeated connect calls do not stack duplicate subscribers that would each
     * save messages.
     */
    private var mSubscription = CompositeSubscription()

    override fun sendAvailablePresense(): Observable<Unit> = xmppClient.sendAvailablePresense()
    override fun sendUnavailablePresense(): Observable<Unit> = xmppClient.sendUnavailablePresense()

    override fun connect(userName: String, password: String): Observable<Unit> {
        // An empty userName fails at once with an error Observable and leaves existing
        // subscriptions as they are.
        return if (StringUtils.isEmpty(userName)) {
            Observable.error<Unit>(RuntimeException("ChatClientImpl: userName is empty"))
        } else {
            mSubscription.clear()
            mSubscription.add(xmppClient.receivingMessageObservable()
                .subscribe(object : Subscriber<Received>() {
                    override fun onStart() {
                        // Asks for one item and requests the next only after the current one has
                        // been handled, so the source is drained one message at a time.
                        request(1)
                    }

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(received: Received) {
                        Message.received(received.from, received.to, received.text, received.uid, received.time).apply {
                            // The message is saved before it is published, so observers get a
                            // message that is already stored.
                            save()
                            mReceivingMessageObservable.onNext(this)
                        }
                        request(1)
                    }
                }))
            mSubscription.add(xmppClient.archivedMessageObservable()
                .subscribe(object : Subscriber<Archived>() {
                    override fun onStart() {
                        request(1)
                    }

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(archived: Archived) {
                        // Archived messages are stored only if not already known locally
                        if (Message.load(archived.uid) == null) {
                            Message.archived(archived.from, archived.to, archived.text, archived.uid, archived.time).save()
                        }
                        request(1)
                    }
                }))
            xmppClient.connect(userName, password)
        }
    }

    override fun disconnect() {
        xmppClient.disconnect()
        mSubscription.clear()
    }

    override fun isAuthenticated(): Boolean = xmppClient.isAuthenticated()

    override fun authenticatedChangedObservable(): Observable<Boolean> = xmppClient.authenticatedChangedObservable()

    override fun isOnline(userId: String): Boolean = xmppClient.isOnline(userId)

    override fun onlineChangedObservable(): Observable<Pair<String, Boolean>> = xmppClient.onlineChangedObservable()

    override fun onlineChangedObservable(userId: String): Observable<Boolean> = xmppClient.onlineChangedObservable(userId)

    override fun receivingMessageObservable(): Observable<Message> = mReceivingMessageObservable

    override fun sendingMessageObservable(): Observable<Message> = mSendingMessageObservable

    override fun sendMessageObservable(to: String, text: String): Observable<Message> {
        // The uid comes from Message.sending and is passed on to xmppClient, so the transport and
        // the saved record share it.
        val message = Message.sending(to, text)
        return xmppClient.sendMessageObservable(message.to, message.text, message.uid)
            .map {
                message.apply {
                    setSent()
                    save()
                    mSendingMessageObservable.onNext(this)
                }
            }
            .onErrorReturn {
                message.apply {
                    setNotSent()
                    save()
                    mSendingMessageObservable.onNext(this)
                }
            }
    }

}
