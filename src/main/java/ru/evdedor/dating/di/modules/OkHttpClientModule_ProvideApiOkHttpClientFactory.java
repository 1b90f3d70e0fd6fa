package ru.evdedor.dating.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Dagger factory for the api OkHttpClient. Each get() builds a new client; sharing comes from
 * a wrapper.
 */
public final class OkHttpClientModule_ProvideApiOkHttpClientFactory implements Factory<OkHttpClient> {
  private final OkHttpClientModule module;

  public OkHttpClientModule_ProvideApiOkHttpClientFactory(OkHttpClientModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideApiOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(OkHttpClientModule module) {
    return new OkHttpClientModule_ProvideApiOkHttpClientFactory(module);
  }
}
