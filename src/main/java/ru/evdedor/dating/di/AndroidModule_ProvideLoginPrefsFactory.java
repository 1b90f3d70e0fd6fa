/*
 * Supplies LoginPrefs to Dagger. get() takes a Prefs from its provider, passes it to
 * provideLoginPrefs, and throws NullPointerException if the module returns null.
 */
package ru.evdedor.dating.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.prefs.LoginPrefs;
import ru.evdedor.dating.prefs.Prefs;

public final class AndroidModule_ProvideLoginPrefsFactory implements Factory<LoginPrefs> {
  private final AndroidModule module;
  private final Provider<Prefs> prefsProvider;

  public AndroidModule_ProvideLoginPrefsFactory(
      AndroidModule module,
      Provider<Prefs> prefsProvider) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public LoginPrefs get() {
    // The Prefs provider is asked again on every get(), so sharing depends on its scope.
    return Preconditions.checkNotNull(
        module.provideLoginPrefs(prefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoginPrefs> create(
      AndroidModule module,
      Provider<Prefs> prefsProvider) {
    return new AndroidModule_ProvideLoginPrefsFactory(module, prefsProvider);
  }
}
