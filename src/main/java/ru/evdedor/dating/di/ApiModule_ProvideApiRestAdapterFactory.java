/*
 * Produces the API RestAdapter. get() fetches a Converter, an OkHttpClient and AuthPrefs from
 * their providers, in that order, and passes them to ApiModule.provideApiRestAdapter, throwing if
 * the result is null. Each call builds a new adapter, because this class stores only the module
 * and the three providers.
 */
package ru.evdedor.dating.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.converter.Converter;

import ru.evdedor.dating.prefs.AuthPrefs;

public final class ApiModule_ProvideApiRestAdapterFactory implements Factory<RestAdapter> {
  private final ApiModule module;
  private final Provider<Converter> converterProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<AuthPrefs> authPrefsProvider;

  public ApiModule_ProvideApiRestAdapterFactory(ApiModule module, Provider<Converter> converterProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<AuthPrefs> authPrefsProvider) {  
    // The assert statements execute only with assertions enabled, so on a normal run a null
    // provider is accepted here and fails with a NullPointerException only once get() dereferences
    // it.
    assert module != null;
    this.module = module;
    assert converterProvider != null;
    this.converterProvider = converterProvider;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert authPrefsProvider != null;
    this.authPrefsProvider = authPrefsProvider;
  }

  @Override
  public RestAdapter get() {  
    return Preconditions.checkNotNull(
        module.provideApiRestAdapter(converterProvider.get(), okHttpClientProvider.get(), authPrefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RestAdapter> create(ApiModule module, Provider<Converter> converterProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<AuthPrefs> authPrefsProvider) {  
    return new ApiModule_ProvideApiRestAdapterFactory(module, converterProvider, okHttpClientProvider, authPrefsProvider);
  }
}
