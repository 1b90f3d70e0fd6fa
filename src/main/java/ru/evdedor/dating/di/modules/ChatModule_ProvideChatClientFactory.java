/*
 * Produces the ChatClient binding by taking an XmppClient from its provider and handing it to
 * ChatModule.provideChatClient. The chat client is therefore built on whatever XmppClient that
 * provider returns.
 */
package ru.evdedor.dating.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.chat.ChatClient;
import ru.evdedor.dating.chat.XmppClient;

public final class ChatModule_ProvideChatClientFactory implements Factory<ChatClient> {
  private final ChatModule module;

  private final Provider<XmppClient> xmppClientProvider;

  public ChatModule_ProvideChatClientFactory(
      ChatModule module, Provider<XmppClient> xmppClientProvider) {
    assert module != null;
    this.module = module;
    assert xmppClientProvider != null;
    this.xmppClientProvider = xmppClientProvider;
  }

  @Override
  public ChatClient get() {
    // Every get fetches an XmppClient and calls the module again, with no cached instance. A null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideChatClient(xmppClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChatClient> create(
      ChatModule module, Provider<XmppClient> xmppClientProvider) {
    return new ChatModule_ProvideChatClientFactory(module, xmppClientProvider);
  }
}
