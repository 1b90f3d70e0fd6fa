/*
 * Wraps a RestAdapter from the injected provider into a ConversationApi through
 * ApiModule.provideConversationApi each time get() runs. Which adapter arrives, and whether it is
 * shared, depends on how restAdapterProvider was built.
 */
package ru.evdedor.dating.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.RestAdapter;

import ru.evdedor.dating.api.ConversationApi;

public final class ApiModule_ProvideConversationApiFactory implements Factory<ConversationApi> {
  private final ApiModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public ApiModule_ProvideConversationApiFactory(ApiModule module, Provider<RestAdapter> restAdapterProvider) {  
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public ConversationApi get() {  
    return Preconditions.checkNotNull(
        module.provideConversationApi(restAdapterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * create() only calls the constructor, which gives a factory bound to this module and provider
   * that keeps no other state.
   */
  public static Factory<ConversationApi> create(ApiModule module, Provider<RestAdapter> restAdapterProvider) {  
    return new ApiModule_ProvideConversationApiFactory(module, restAdapterProvider);
  }
}
