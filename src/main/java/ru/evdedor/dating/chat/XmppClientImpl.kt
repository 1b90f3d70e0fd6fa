/*
 * Wraps one Smack XMPP TCP connection and turns its events into RxJava streams. The init block
 * builds the connection, roster and chat listeners; a successful login enables carbons, loads the
 * message archive for every enabled ChatUser, and then emits true on the authentication stream.
 * Live chat messages pass through mChatStateListener into mReceivingMessageObservable, archive
 * pages go into mArchiveMessageObservable, and roster presence changes go into
 * mOnlineChangedSubject. mUserThread is shared by the incoming-chat listener and
 * sendMessageObservable, so a reply reuses the thread the other side opened. connect must succeed
 * before sending, because sending and the roster code read mConnection.user.
 */
package ru.evdedor.dating.chat

import android.util.Log

import java.net.InetAddress
import java.util.Collections
import java.util.Date
import java.util.HashMap

import org.jivesoftware.smack.AbstractConnectionClosedListener
import org.jivesoftware.smack.ReconnectionManager
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.chat.Chat
import org.jivesoftware.smack.chat.ChatManager
import org.jivesoftware.smack.chat.ChatManagerListener
import org.jivesoftware.smack.chat.ChatMessageListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.roster.AbstractRosterListener
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.roster.packet.RosterPacket
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smack.util.dns.HostAddress
import org.jivesoftware.smackx.carbons.CarbonManager
import org.jivesoftware.smackx.delay.DelayInformationManager
import org.jivesoftware.smackx.mam.MamManager
import org.jivesoftware.smackx.xdata.FormField
import org.jivesoftware.smackx.xdata.packet.DataForm
import org.joda.time.DateTime
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Localpart
import org.jxmpp.util.XmppDateTime

import ru.evdedor.dating.BuildConfig
import ru.evdedor.dating.db.ChatUser

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

class XmppClientImpl(private val mConnectionConfiguration: XMPPTCPConnectionConfiguration) : XmppClient {

    /**
     * Created in the init block together with the three managers below, which are all bound to
     * this connection.
     */
    private val mConnection: XMPPTCPConnection
    private val mRoster: Roster
    private val mChatManager: ChatManager
    private val mMamManager: MamManager

    /**
     * Emits (userId, isAvailable) pairs. A PublishSubject does not replay, so a subscriber sees
     * only changes made after it subscribes.
     */
    private val mOnlineChangedSubject = PublishSubject.create<Pair<String, Boolean>>()
    private val mReceivingMessageObservable = PublishSubject.create<Received>()
    private val mArchiveMessageObservable = PublishSubject.create<Archived>()

    /**
     * Emits true from the authenticated callback and false when the connection is terminated.
     */
    private val mAuthenticatedChangedSubject = PublishSubject.create<Boolean>()

    // (userId1, userId2) : threadId
    private val mUserThread = Collections.synchronizedMap(HashMap<Pair<String, String>, String>())

    init {
        // Anonymous subclass that overrides two connection hooks before any listener is attached.
        mConnection = object : XMPPTCPConnection(mConnectionConfiguration) {
            // Keeps wasAuthenticated false, so each login is handled as a first login and not as a
            // return to an earlier session.
            override fun setWasAuthenticated() {
                // Never treat the connection as previously authenticated
                wasAuthenticated = false
            }

            // Fills hostAddresses with one fixed host on BuildConfig.XMPP_SERVER_PORT, so the
            // configured address is what the connection uses.
            override fun populateHostAddresses(): MutableList<HostAddress> {
                val hostAddress = HostAddress(BuildConfig.XMPP_SERVER_PORT, InetAddress.getByName("xmpp.example"))
                hostAddresses = mutableListOf(hostAddress)
                return mutableListOf()
            }
        }

        // Simple XMPP settings
        mConnection.setUseStreamManagement(true)
        // Stream management stays on, but a dropped stream is not resumed; each reconnect starts a
        // new session.
        mConnection.setUseStreamManagementResumption(false)

        mConnection.addConnectionListener(object : AbstractConnectionClosedListener() {

            // Runs after every login, including automatic reconnects, so the archive is fetched
            // again each time.
            override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
                // Enable carbons for multi device feature if services is supported
                val carbons = CarbonManager.getInstanceFor(mConnection)
                // Carbons are enabled only once per session and only when the server advertises
                // support.
                if (!carbons.carbonsEnabled && carbons.isSupportedByServer) {
                    carbons.enableCarbons()
                }
                // Load message archive
                loadMessageArchive()

                mAuthenticatedChangedSubject.onNext(true)
            }

            override fun connectionTerminated() {
                Log.d(TAG, "xmpp connection terminated")
                mAuthenticatedChangedSubject.onNext(false)
            }
        })

        // Reconnection Settings
        ReconnectionManager.getInstanceFor(mConnection).run {
            // After a drop, reconnection is retried every 5 seconds.
            setFixedDelay(5)
            enableAutomaticReconnection()
        }

        // Roster
        mRoster = Roster.getInstanceFor(mConnection)
        // Loads the roster at login, so isOnline has presence data to read.
        mRoster.isRosterLoadedAtLogin = true
        // Approves every incoming subscription request without asking the user.
        mRoster.subscriptionMode = Roster.SubscriptionMode.accept_all

        // mRoster - PresenceChanged
        mRoster.addRosterListener(object : AbstractRosterListener() {

            // Turns a presence into a user id. For example, "user_42@host/res" becomes
            // "42@host/res" after substringAfter and "42" after substringBefore('@').
            override fun presenceChanged(presence: Presence) {
                val user = mConnection.user.toString()
                val to = presence.to?.toString()
                val from = presence.from?.toString()
                // The comparison is case-insensitive and uses the full JID including its resource,
                // so only presences sent to this exact session are emitted.
                if (to != null && from != null && user.equals(to, true)) {
                    mOnlineChangedSubject.onNext(Pair(from.substringAfter("user_").substringBefore('@'), presence.isAvailable))
                }
            }

            override fun entriesAdded(addresses: MutableCollection<Jid>?) {
                addresses?.forEach {
                    val entry = mRoster.getEntry(it.asBareJid())
                    // Entries that are not yet mutual (type both) are added again through
                    // createEntry to complete the subscription. A failure is swallowed, so the
                    // loop still reaches the other addresses.
                    if (entry.type != RosterPacket.ItemType.both) {
                        // Try to accept subscription
                        try {
                            mRoster.createEntry(entry.jid, entry.name, null)
                        } catch (t: Throwable) {
                        }
                    }
                }
            }
        })

        // ChatManager
        mChatManager = ChatManager.getInstanceFor(mConnection)
        mChatManager.addChatListener(object : ChatManagerListener {
            override fun chatCreated(chat: Chat, createdLocally: Boolean) {
                // Only chats started by the other side are recorded here; sendMessageObservable
                // records the chats it creates itself.
                if (!createdLocally) {
                    val user = mConnection.user.localpart.toString()
                    val participant = chat.participant.localpart.toString()
                    // The key is (own id, peer id) with the "user_" prefix removed.
                    // sendMessageObservable builds the same key, so an outgoing message finds this
                    // thread.
                    val pair = Pair(user.substringAfter("user_"), participant.substringAfter("user_"))
                    mUserThread.put(pair, chat.threadID)
                    // Locally created chats get the same listener in createChat, so every chat
                    // reports through mChatStateListener.
                    chat.addMessageListener(mChatStateListener)
                }
            }
        })

        // MAMManager
        mMamManager = MamManager.getInstanceFor(mConnection)
    }

    // MARK: - Private

    private fun loadMessageArchive() {
        // Without server MAM support nothing is loaded, and no Archived items are emitted.
        if (mMamManager.isSupportedByServer) {
            ChatUser.getAllEnabled().forEach { item ->
                val jid = JidCreate.bareFrom(Localpart.from("user_${item.userId}"), mConnection.serviceName)

                val lastArchived = item.lastArchived
                // Starts at the stored lastArchived time. When it is null, no start field is sent
                // and the query covers the whole history with this peer.
                var dataForm = getDataForm(jid.toString(), lastArchived?.toDate())
                var isComplete = false
                // Pages until the server reports completion or a page comes back with no messages.
                while (!isComplete) {
                    val queryResult = mMamManager.page(dataForm, null)
                    // Get messages from result
                    queryResult.forwardedMessages.map { message ->
                        val messageBody = message.forwardedStanza as Message
                        val body = messageBody.body
                        val from = messageBody.from?.toString()
                        val to = messageBody.to?.toString()
                        val substanzaId = messageBody.stanzaId

                        // Forwarded messages missing a body, sender, recipient or stanza id are
                        // dropped. Ids are extracted the same way as in presenceChanged.
                        if (body != null && from != null && to != null && substanzaId != null) {
                            // The archive timestamp comes from the forwarded delay information,
                            // not from the time the message arrives.
                            val timestamp = DateTime(message.delayInformation.stamp)
                            mArchiveMessageObservable.onNext(Archived(from.substringAfter("user_").substringBefore('@'),
                                    to.substringAfter("user_").substringBefore('@'), body, substanzaId, timestamp))
                        }
                    }

                    // Update last archived message timestamp
                    val lastArchivedTimestamp = queryResult.forwardedMessages.lastOrNull()?.delayInformation?.stamp
                    if (lastArchivedTimestamp != null) {
                        // This compares against lastArchived as read before the loop. The value is
                        // written only when the millis differ, for example stored 10:00 and page
                        // ends at 10:05, so 10:05 is saved.
                        if (lastArchived == null || lastArchivedTimestamp.time != lastArchived.millis) {
                            ChatUser.setLastArchived(item.userId, DateTime(lastArchivedTimestamp.time))
                        }
                    }

                    // Prepare for next paging
                    isComplete = queryResult.mamFin.isComplete || lastArchivedTimestamp == null
                    // The next page starts at the timestamp of the last message just received. For
                    // example, a page ending at 10:05 leads to a query with start 10:05.
                    if (!isComplete && lastArchivedTimestamp != null) {
                        dataForm = getDataForm(jid.toString(), lastArchivedTimestamp)
                    }
                }
            }
        }
    }

    val TAG = "javaClass"

    /**
     * Shared by incoming and outgoing chats. It emits a Received item only when body, from, to and
     * stanza id are all non-null, using the "user_" id extraction.
     */
    private val mChatStateListener = ChatMessageListener({ _, message ->
        message.body?.run {
            val from = message.from?.toString()
            from?.let {
                val to = message.to?.toString()
                to?.let {
                    val substanzaId = message.stanzaId
                    substanzaId?.let {
                        mReceivingMessageObservable.onNext(Received(
                                from.substringAfter("user_").substringBefore('@'),
                                to.substringAfter("user_").substringBefore('@'),
                                this, substanzaId, message.timeFromMessage()))
                    }
                }
            }
        }
    })

    // MARK: - Connection

    override fun connect(userName: String, password: String): Observable<Unit> {
        // Connect
        return Observable.create<Unit>(Observable.OnSubscribe { subscriber: Subscriber<in Unit> ->
            try {
                // An unsubscribed subscriber receives nothing, and no connection attempt is made.
                if (!subscriber.isUnsubscribed) {
                    // An existing connection is closed first, so calling connect again restarts
                    // the session with the new credentials.
                    if (mConnection.isConnected) {
                        mConnection.disconnect()
                    }
                    mConnection.connect()
                    mConnection.login(userName, password)
                    subscriber.onNext(Unit)
                    subscriber.onCompleted()
                }
            } catch (t: Throwable) {
                // Any connect or login failure reaches the subscriber as onError, on the main
                // thread.
                subscriber.onError(t)
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    override fun disconnect() {
        mConnection.disconnect()
    }

    // MARK: - Connection status and notify status change

    override fun isAuthenticated(): Boolean {
        return mConnection.isAuthenticated
    }

    /**
     * Observed on the main thread. Values come from the connection listener, so a subscriber sees
     * only later changes; isAuthenticated gives the current state.
     */
    override fun authenticatedChangedObservable(): Observable<Boolean> {
        return mAuthenticatedChangedSubject.observeOn(AndroidSchedulers.mainThread())
    }

    // MARK: - Roster and online status

    override fun isOnline(userId: String): Boolean {
        val jid = JidCreate.bareFrom(Localpart.from("user_$userId"), mConnection.serviceName)
        // For a contact with no known presence, Smack returns an unavailable presence, so the
        // result is false.
        return mRoster.getPresence(jid).isAvailable
    }

    override fun onlineChangedObservable(): Observable<Pair<String, Boolean>> {
        return mOnlineChangedSubject.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Filters the shared stream with a case-insensitive match on the user id and keeps only the
     * availability flag.
     */
    override fun onlineChangedObservable(userId: String): Observable<Boolean> {
        return mOnlineChangedSubject
                .filter { it.first.equals(userId, true) }
                .map { it.second }
                .observeOn(AndroidSchedulers.mainThread())
    }

    // MARK: - Messages

    override fun receivingMessageObservable(): Observable<Received> {
        // No observeOn is applied, so items arrive on the thread that emitted them. Items are
        // buffered without limit when the subscriber falls behind.
        return mReceivingMessageObservable.onBackpressureBuffer()
    }

    override fun archivedMessageObservable(): Observable<Archived> {
        return mArchiveMessageObservable.onBackpressureBuffer()
    }

    /**
     * Here to is a bare user id. For example, "42" becomes "user_42@" plus the service name when a
     * new chat has to be created.
     */
    override fun sendMessageObservable(to: String, text: String, id: String): Observable<Unit> {
        return Observable.create<Unit>(Observable.OnSubscribe { subscriber: Subscriber<in Unit> ->
            try {

                if (!subscriber.isUnsubscribed) {
                    val user = mConnection.user.localpart.toString()
                    val pair = Pair(user.substringAfter("user_"), to)
                    // Reuses the recorded thread when ChatManager still knows it. Otherwise chat
                    // stays null and a new chat is created and recorded under the same key.
                    var chat: Chat? = mUserThread[pair]?.let {
                        mChatManager.getThreadChat(it)
                    }
                    if (chat == null) {
                        val jid = JidCreate.entityBareFrom(Localpart.from("user_$to"), mConnection.serviceName)
                        chat = mChatManager.createChat(jid, mChatStateListener)
                        mUserThread.put(pair, chat.threadID)
                    }
                    val message = Message()
                    // The caller's id becomes the stanza id, so the message can later be matched
                    // against echoes or archive entries carrying the same id.
                    message.stanzaId = id
                    message.body = text
                    // chat is non-null by this point, because the branch above assigns it whenever
                    // the lookup fails.
                    chat!!.sendMessage(message)
                    subscriber.onNext(Unit)
                    subscriber.onCompleted()
                }
            } catch (t: Throwable) {
                subscriber.onError(t)
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    // MARK: - Presence

    override fun sendAvailablePresense(): Observable<Unit> {
        return sendPresence(Presence(Presence.Type.available))
    }

    override fun sendUnavailablePresense(): Observable<Unit> {
        return sendPresence(Presence(Presence.Type.unavailable))
    }

    /**
     * Shared by both presence senders. It sends on the IO scheduler and completes on the main
     * thread after the stanza is handed to the connection.
     */
    private fun sendPresence(presence: Presence): Observable<Unit> {
        return Observable.create<Unit>(Observable.OnSubscribe { subscriber: Subscriber<in Unit> ->
            try {
                if (!subscriber.isUnsubscribed) {
                    mConnection.sendStanza(presence)
                    subscriber.onNext(Unit)
                    subscriber.onCompleted()
                }
            } catch (t: Throwable) {
                subscriber.onError(t)
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    companion object {

        /**
         * Messages with a delay stamp, such as those delivered while offline, keep their original
         * send time; all others are stamped with the current time.
         */
        private fun Message.timeFromMessage(): DateTime {
            val date = DelayInformationManager.getDelayTimestamp(this)
            return if (date == null) DateTime.now() else DateTime(date.time)
        }

        /**
         * Builds the MAM query form. The hidden FORM_TYPE selects the urn:xmpp:mam:1 namespace,
         * and with limits the results to one peer JID.
         */
        private fun getDataForm(jid: String, start: Date?): DataForm {
            return DataForm(DataForm.Type.submit).also { form ->
                // The Message Archive Management namespace - urn:xmpp:mam:1
                val formTypeField = FormField("FORM_TYPE")
                formTypeField.type = FormField.Type.hidden
                formTypeField.addValue("urn:xmpp:mam:1")
                form.addField(formTypeField)

                // The JID of the entity with which we're exchanging messages
                val withField = FormField("with")
                withField.addValue(jid)
                form.addField(withField)

                // A timestamp identifying the oldest result we want to receive
                start?.let {
                    // The start field is encoded as an XEP-0082 date-time string.
                    val startField = FormField("start")
                    startField.addValue(XmppDateTime.formatXEP0082Date(start))
                    form.addField(startField)
                }
            }
        }
    }
}
