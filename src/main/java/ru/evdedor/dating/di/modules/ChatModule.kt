/*
 * Supplies the ChatClient as a ChatClientImpl that wraps the given XmppClient.
 */
package ru.evdedor.dating.di.modules

import ru.evdedor.dating.chat.ChatClient
import ru.evdedor.dating.chat.ChatClientImpl
import ru.evdedor.dating.chat.XmppClient

open class ChatModule () {

    fun provideChatClient(xmppClient: XmppClient): ChatClient = ChatClientImpl(xmppClient)

}
