/*
 * Supplies SettingsAppPrefs to Dagger. Each get() passes a Prefs from its provider to
 * provideSettingsAppPrefs and refuses a null result with a NullPointerException.
 */
package ru.evdedor.dating.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.prefs.Prefs;
import ru.evdedor.dating.prefs.SettingsAppPrefs;

public final class AndroidModule_ProvideSettingsAppPrefsFactory implements Factory<SettingsAppPrefs> {
  private final AndroidModule module;
  private final Provider<Prefs> prefsProvider;

  public AndroidModule_ProvideSettingsAppPrefsFactory(
      AndroidModule module,
      Provider<Prefs> prefsProvider) {
    // These checks run only when assertions are enabled at run time.
    assert module != null;
    this.module = module;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SettingsAppPrefs get() {
    // Returns a new SettingsAppPrefsImpl per call unless the provider using this factory caches
    // it.
    return Preconditions.checkNotNull(
        module.provideSettingsAppPrefs(prefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingsAppPrefs> create(
      AndroidModule module,
      Provider<Prefs> prefsProvider) {
    return new AndroidModule_ProvideSettingsAppPrefsFactory(module, prefsProvider);
  }
}
