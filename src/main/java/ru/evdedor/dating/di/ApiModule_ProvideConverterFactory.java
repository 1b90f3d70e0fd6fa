package ru.evdedor.dating.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit.converter.Converter;

/**
 * Dagger factory for the Gson Converter. Each get() builds a new one; sharing comes from a wrapper.
 */
public final class ApiModule_ProvideConverterFactory implements Factory<Converter> {
  private final ApiModule module;

  public ApiModule_ProvideConverterFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Converter get() {
    return Preconditions.checkNotNull(
        module.provideConverter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Converter> create(ApiModule module) {
    return new ApiModule_ProvideConverterFactory(module);
  }
}
