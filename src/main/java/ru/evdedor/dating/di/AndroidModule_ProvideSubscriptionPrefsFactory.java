/*
 * Builds SubscriptionPrefs from a shared Prefs. The constructor or create() binds an AndroidModule
 * and a Prefs provider, and each get() asks that provider for Prefs and passes it to
 * provideSubscriptionPrefs.
 */
package ru.evdedor.dating.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.prefs.Prefs;
import ru.evdedor.dating.prefs.SubscriptionPrefs;

public final class AndroidModule_ProvideSubscriptionPrefsFactory implements Factory<SubscriptionPrefs> {
  private final AndroidModule module;
  private final Provider<Prefs> prefsProvider;

  public AndroidModule_ProvideSubscriptionPrefsFactory(AndroidModule module, Provider<Prefs> prefsProvider) {  
    assert module != null;
    this.module = module;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SubscriptionPrefs get() {  
    // A null from the module method is not returned; it is rejected with an exception carrying
    // this message.
    return Preconditions.checkNotNull(
        module.provideSubscriptionPrefs(prefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SubscriptionPrefs> create(AndroidModule module, Provider<Prefs> prefsProvider) {  
    return new AndroidModule_ProvideSubscriptionPrefsFactory(module, prefsProvider);
  }
}
