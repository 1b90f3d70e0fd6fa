/*
 * Creates the XmppClient binding from an XMPPTCPConnectionConfiguration, the Smack connection
 * settings object. The configuration comes from its own provider, so building a client first
 * resolves the configuration and then hands it to XmppModule.provideXMPPClient.
 */
package ru.evdedor.dating.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import ru.evdedor.dating.chat.XmppClient;

public final class XmppModule_ProvideXMPPClientFactory implements Factory<XmppClient> {
  private final XmppModule module;

  /**
   * This provider is read only in get, never in the constructor, so no configuration is resolved
   * until a client is requested.
   */
  private final Provider<XMPPTCPConnectionConfiguration> connectionConfigurationProvider;

  public XmppModule_ProvideXMPPClientFactory(
      XmppModule module,
      Provider<XMPPTCPConnectionConfiguration> connectionConfigurationProvider) {
    assert module != null;
    this.module = module;
    assert connectionConfigurationProvider != null;
    this.connectionConfigurationProvider = connectionConfigurationProvider;
  }

  @Override
  public XmppClient get() {
    return Preconditions.checkNotNull(
        module.provideXMPPClient(connectionConfigurationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<XmppClient> create(
      XmppModule module,
      Provider<XMPPTCPConnectionConfiguration> connectionConfigurationProvider) {
    return new XmppModule_ProvideXMPPClientFactory(module, connectionConfigurationProvider);
  }
}
