/*
 * Builds the Smack XMPPTCPConnectionConfiguration binding by passing AuthPrefs to
 * XmppModule.provideXMPPTCPConnectionConfiguration. Its result type is the one the XmppClient
 * factory takes through its configuration provider.
 */
package ru.evdedor.dating.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import ru.evdedor.dating.prefs.AuthPrefs;

public final class XmppModule_ProvideXMPPTCPConnectionConfigurationFactory
    implements Factory<XMPPTCPConnectionConfiguration> {
  private final XmppModule module;

  private final Provider<AuthPrefs> authPrefsProvider;

  public XmppModule_ProvideXMPPTCPConnectionConfigurationFactory(
      XmppModule module, Provider<AuthPrefs> authPrefsProvider) {
    assert module != null;
    this.module = module;
    assert authPrefsProvider != null;
    this.authPrefsProvider = authPrefsProvider;
  }

  @Override
  public XMPPTCPConnectionConfiguration get() {
    // AuthPrefs is fetched and the module method is invoked on every call, with nothing cached. A
    // null configuration throws NullPointerException with the quoted message.
    return Preconditions.checkNotNull(
        module.provideXMPPTCPConnectionConfiguration(authPrefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<XMPPTCPConnectionConfiguration> create(
      XmppModule module, Provider<AuthPrefs> authPrefsProvider) {
    return new XmppModule_ProvideXMPPTCPConnectionConfigurationFactory(module, authPrefsProvider);
  }
}
