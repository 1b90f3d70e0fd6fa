/*
 * Supplies PhotoHelper to Dagger. Each get() takes LoginPrefs from its provider and passes it to
 * providePhotoHelper, which means resolving LoginPrefs and, through it, Prefs first.
 */
package ru.evdedor.dating.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.prefs.LoginPrefs;
import ru.evdedor.dating.utils.PhotoHelper;

public final class AndroidModule_ProvidePhotoHelperFactory implements Factory<PhotoHelper> {
  private final AndroidModule module;
  private final Provider<LoginPrefs> loginPrefsProvider;

  public AndroidModule_ProvidePhotoHelperFactory(
      AndroidModule module,
      Provider<LoginPrefs> loginPrefsProvider) {
    // These guards are active only with assertions enabled.
    assert module != null;
    this.module = module;
    assert loginPrefsProvider != null;
    this.loginPrefsProvider = loginPrefsProvider;
  }

  @Override
  public PhotoHelper get() {
    // A null from the module becomes a NullPointerException carrying this message, not a null
    // PhotoHelper.
    return Preconditions.checkNotNull(
        module.providePhotoHelper(loginPrefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PhotoHelper> create(
      AndroidModule module,
      Provider<LoginPrefs> loginPrefsProvider) {
    return new AndroidModule_ProvidePhotoHelperFactory(module, loginPrefsProvider);
  }
}
