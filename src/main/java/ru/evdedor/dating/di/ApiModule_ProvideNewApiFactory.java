/*
 * Yields a NewApi by pulling two RestAdapter instances, first from apiRestAdapterProvider and then
 * from storageRestAdapterProvider, and passing them to ApiModule.provideNewApi. A null result is
 * turned into an exception with the message below.
 */
package ru.evdedor.dating.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.RestAdapter;

import ru.evdedor.dating.api.NewApi;

public final class ApiModule_ProvideNewApiFactory implements Factory<NewApi> {
  private final ApiModule module;
  private final Provider<RestAdapter> apiRestAdapterProvider;
  private final Provider<RestAdapter> storageRestAdapterProvider;

  public ApiModule_ProvideNewApiFactory(ApiModule module, Provider<RestAdapter> apiRestAdapterProvider, Provider<RestAdapter> storageRestAdapterProvider) {  
    assert module != null;
    this.module = module;
    assert apiRestAdapterProvider != null;
    this.apiRestAdapterProvider = apiRestAdapterProvider;
    assert storageRestAdapterProvider != null;
    this.storageRestAdapterProvider = storageRestAdapterProvider;
  }

  @Override
  public NewApi get() {  
    // Both providers have the same type and are told apart only by position. Passing them to the
    // constructor or to create() in the other order would hand NewApiImpl swapped adapters with no
    // error.
    return Preconditions.checkNotNull(
        module.provideNewApi(apiRestAdapterProvider.get(), storageRestAdapterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NewApi> create(ApiModule module, Provider<RestAdapter> apiRestAdapterProvider, Provider<RestAdapter> storageRestAdapterProvider) {  
    return new ApiModule_ProvideNewApiFactory(module, apiRestAdapterProvider, storageRestAdapterProvider);
  }
}
