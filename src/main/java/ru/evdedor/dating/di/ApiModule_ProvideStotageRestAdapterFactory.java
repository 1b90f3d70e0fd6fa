/*
 * Produces the RestAdapter built by ApiModule.provideStotageRestAdapter, feeding it a Converter,
 * an OkHttpClient and AuthPrefs taken from the providers at each get() call. Its output has the
 * same type as ApiModule_ProvideApiRestAdapterFactory's, so any wiring that consumes both can tell
 * them apart only by which factory it uses.
 */
package ru.evdedor.dating.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.converter.Converter;

import ru.evdedor.dating.prefs.AuthPrefs;

public final class ApiModule_ProvideStotageRestAdapterFactory implements Factory<RestAdapter> {
  private final ApiModule module;
  private final Provider<Converter> converterProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<AuthPrefs> authPrefsProvider;

  public ApiModule_ProvideStotageRestAdapterFactory(ApiModule module, Provider<Converter> converterProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<AuthPrefs> authPrefsProvider) {  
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
    // A null adapter from the module is never passed on; Preconditions.checkNotNull throws with
    // this message instead.
    return Preconditions.checkNotNull(
        module.provideStotageRestAdapter(converterProvider.get(), okHttpClientProvider.get(), authPrefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RestAdapter> create(ApiModule module, Provider<Converter> converterProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<AuthPrefs> authPrefsProvider) {  
    return new ApiModule_ProvideStotageRestAdapterFactory(module, converterProvider, okHttpClientProvider, authPrefsProvider);
  }
}
