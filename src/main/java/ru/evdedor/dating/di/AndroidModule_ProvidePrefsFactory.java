/*
 * Supplies the shared Prefs type to Dagger. Every get() passes the provider's Application to
 * providePrefs, and the other preference factories depend on this result.
 */
package ru.evdedor.dating.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.prefs.Prefs;

public final class AndroidModule_ProvidePrefsFactory implements Factory<Prefs> {
  private final AndroidModule module;
  private final Provider<Application> applicationProvider;

  public AndroidModule_ProvidePrefsFactory(
      AndroidModule module,
      Provider<Application> applicationProvider) {
    // Skipped unless assertions are enabled, so a null argument would fail later, inside get().
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Prefs get() {
    // A new PrefsImpl is built on each call unless the provider using this factory caches it.
    return Preconditions.checkNotNull(
        module.providePrefs(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Prefs> create(
      AndroidModule module,
      Provider<Application> applicationProvider) {
    return new AndroidModule_ProvidePrefsFactory(module, applicationProvider);
  }
}
