/*
 * Produces TutorialPrefs by feeding the Prefs from prefsProvider into
 * AndroidModule.provideTutorialPrefs each time get() is called. The factory keeps only the module
 * and the provider, not any object it has built.
 */
package ru.evdedor.dating.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.prefs.Prefs;
import ru.evdedor.dating.prefs.TutorialPrefs;

public final class AndroidModule_ProvideTutorialPrefsFactory implements Factory<TutorialPrefs> {
  private final AndroidModule module;
  private final Provider<Prefs> prefsProvider;

  public AndroidModule_ProvideTutorialPrefsFactory(AndroidModule module, Provider<Prefs> prefsProvider) {  
    assert module != null;
    this.module = module;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public TutorialPrefs get() {  
    // Whatever scoping prefsProvider applies decides whether repeated calls share one Prefs; this
    // class adds none.
    return Preconditions.checkNotNull(
        module.provideTutorialPrefs(prefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TutorialPrefs> create(AndroidModule module, Provider<Prefs> prefsProvider) {  
    return new AndroidModule_ProvideTutorialPrefsFactory(module, prefsProvider);
  }
}
