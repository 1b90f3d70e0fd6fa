/*
 * Builds the Smack TCP connection configuration for the chat server and wraps it in an XmppClient.
 * The configuration has to be built first, because provideXMPPClient takes it as its input.
 */
package ru.evdedor.dating.di.modules

import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jxmpp.jid.impl.JidCreate

import ru.evdedor.dating.chat.XmppClient
import ru.evdedor.dating.chat.XmppClientImpl
import ru.evdedor.dating.prefs.AuthPrefs

open class XmppModule(private val serviceName:String,
                 private val servicePort:Int,
                 private val debuggerEnabled:Boolean = false,
                 private val securityMode:ConnectionConfiguration.SecurityMode = ConnectionConfiguration.SecurityMode.required,
                 private val compressionEnabled:Boolean = false,
                 private val sendPresence:Boolean = true) {

    protected fun provideXMPPTCPConnectionConfiguration(authPrefs: AuthPrefs): XMPPTCPConnectionConfiguration {
        // The resource comes from the stored user agent; for example, "App 1.0/Android" becomes
        // "App_1.0_Android".
        val userAgent=authPrefs.userAgent
        // the user agent is used as the XMPP resource: whitespace, '|' and '/' are replaced with '_'
        val resourse= userAgent.replace("[\\s|/]".toRegex(), "_")

        // JidCreate.domainBareFrom parses serviceName into a domain JID and fails with an
        // exception if it is not a valid domain.
        val xmppServiceDomain = JidCreate.domainBareFrom(serviceName)


        // The security mode defaults to required, so the connection needs TLS unless the module is
        // built with another mode.
        val b = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(xmppServiceDomain)
                .setDebuggerEnabled(debuggerEnabled)
                .setSecurityMode(securityMode)
                .setCompressionEnabled(compressionEnabled)
                .setSendPresence(sendPresence)
                .setResource(resourse)
                .setPort(servicePort)
                .build()

        return b
    }

    protected fun provideXMPPClient(connectionConfiguration: XMPPTCPConnectionConfiguration): XmppClient {
        return XmppClientImpl( connectionConfiguration)
    }
}
