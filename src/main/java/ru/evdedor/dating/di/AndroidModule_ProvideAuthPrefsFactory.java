/*
 * Supplies AuthPrefs to Dagger. Each get() takes an Application and a Prefs from their providers,
 * passes them to the module's provideAuthPrefs, and rejects a null result. create is the static
 * entry point that wires the module and the two providers.
 */
package ru.evdedor.dating.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.prefs.AuthPrefs;
import ru.evdedor.dating.prefs.Prefs;

public final class AndroidModule_ProvideAuthPrefsFactory implements Factory<AuthPrefs> {
  private final AndroidModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<Prefs> prefsProvider;

  public AndroidModule_ProvideAuthPrefsFactory(
      AndroidModule module,
      Provider<Application> applicationProvider,
      Provider<Prefs> prefsProvider) {
    // Asserts run only when the JVM enables assertions; otherwise a null argument first shows up
    // when get() calls through it.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AuthPrefs get() {
    // Both providers are queried on every call. Preconditions.checkNotNull throws
    // NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideAuthPrefs(
            applicationProvider.get(),
            prefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthPrefs> create(
      AndroidModule module,
      Provider<Application> applicationProvider,
      Provider<Prefs> prefsProvider) {
    return new AndroidModule_ProvideAuthPrefsFactory(module, applicationProvider, prefsProvider);
  }
}
