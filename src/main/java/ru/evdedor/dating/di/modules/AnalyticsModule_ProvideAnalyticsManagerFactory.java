/*
 * Builds an AnalyticsManager for Dagger from two dependencies, the Application and LoginPrefs,
 * each taken from its own provider at the moment get is called. The module does the construction;
 * this class only connects the providers to it and rejects a null result.
 */
package ru.evdedor.dating.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.analytics.AnalyticsManager;
import ru.evdedor.dating.prefs.LoginPrefs;

public final class AnalyticsModule_ProvideAnalyticsManagerFactory
    implements Factory<AnalyticsManager> {
  private final AnalyticsModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<LoginPrefs> loginPrefsProvider;

  public AnalyticsModule_ProvideAnalyticsManagerFactory(
      AnalyticsModule module,
      Provider<Application> applicationProvider,
      Provider<LoginPrefs> loginPrefsProvider) {
    // These assert checks run only when Java assertions are enabled. Otherwise a null argument is
    // stored and shows up later as a NullPointerException inside get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert loginPrefsProvider != null;
    this.loginPrefsProvider = loginPrefsProvider;
  }

  @Override
  public AnalyticsManager get() {
    // Both providers are queried on every call, the application first, since Java evaluates
    // arguments left to right.
    return Preconditions.checkNotNull(
        module.provideAnalyticsManager(applicationProvider.get(), loginPrefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AnalyticsManager> create(
      AnalyticsModule module,
      Provider<Application> applicationProvider,
      Provider<LoginPrefs> loginPrefsProvider) {
    return new AnalyticsModule_ProvideAnalyticsManagerFactory(
        module, applicationProvider, loginPrefsProvider);
  }
}
