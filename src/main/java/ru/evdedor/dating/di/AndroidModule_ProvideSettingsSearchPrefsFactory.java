/*
 * Turns a Prefs instance into SettingsSearchPrefs on demand: get() pulls a Prefs from the injected
 * provider and hands it to AndroidModule.provideSettingsSearchPrefs. Nothing is cached, so every
 * call runs the module method again.
 */
package ru.evdedor.dating.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.prefs.Prefs;
import ru.evdedor.dating.prefs.SettingsSearchPrefs;

public final class AndroidModule_ProvideSettingsSearchPrefsFactory implements Factory<SettingsSearchPrefs> {
  private final AndroidModule module;
  private final Provider<Prefs> prefsProvider;

  public AndroidModule_ProvideSettingsSearchPrefsFactory(AndroidModule module, Provider<Prefs> prefsProvider) {  
    // Assertions run only when they are enabled in the JVM; otherwise a null argument is kept and
    // surfaces later, in get().
    assert module != null;
    this.module = module;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SettingsSearchPrefs get() {  
    return Preconditions.checkNotNull(
        module.provideSettingsSearchPrefs(prefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingsSearchPrefs> create(AndroidModule module, Provider<Prefs> prefsProvider) {  
    return new AndroidModule_ProvideSettingsSearchPrefsFactory(module, prefsProvider);
  }
}
