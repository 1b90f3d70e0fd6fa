/*
 * Supplies the ITune binding by passing the Application from its provider to
 * TuneModule.provideITune, and fails fast if the module returns null.
 */
package ru.evdedor.dating.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.analytics.ITune;

public final class TuneModule_ProvideITuneFactory implements Factory<ITune> {
  private final TuneModule module;

  private final Provider<Application> applicationProvider;

  public TuneModule_ProvideITuneFactory(
      TuneModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ITune get() {
    // The provider is asked for the Application and the module method runs on each call. Any
    // single-instance behaviour has to come from the provider or the module, not from this class.
    return Preconditions.checkNotNull(
        module.provideITune(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ITune> create(
      TuneModule module, Provider<Application> applicationProvider) {
    return new TuneModule_ProvideITuneFactory(module, applicationProvider);
  }
}
