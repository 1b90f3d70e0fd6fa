/*
 * Supplies RatePrefs to Dagger. get() takes a Prefs from its provider, hands it to
 * provideRatePrefs, and throws NullPointerException rather than return null.
 */
package ru.evdedor.dating.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.prefs.Prefs;
import ru.evdedor.dating.prefs.RatePrefs;

public final class AndroidModule_ProvideRatePrefsFactory implements Factory<RatePrefs> {
  private final AndroidModule module;
  private final Provider<Prefs> prefsProvider;

  public AndroidModule_ProvideRatePrefsFactory(
      AndroidModule module,
      Provider<Prefs> prefsProvider) {
    // Active only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public RatePrefs get() {
    // The provider is consulted on every get(), so instance reuse depends on its scope.
    return Preconditions.checkNotNull(
        module.provideRatePrefs(prefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RatePrefs> create(
      AndroidModule module,
      Provider<Prefs> prefsProvider) {
    return new AndroidModule_ProvideRatePrefsFactory(module, prefsProvider);
  }
}
