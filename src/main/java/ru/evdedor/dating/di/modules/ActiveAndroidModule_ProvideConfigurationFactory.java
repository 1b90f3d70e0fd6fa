/*
 * Supplies an ActiveAndroid Configuration to the Dagger graph. It gets the Application from the
 * application provider and passes it to ActiveAndroidModule.provideConfiguration. The constructor
 * and create only store the module and provider, and the work happens in get.
 */
package ru.evdedor.dating.di.modules;

import android.app.Application;

import com.activeandroid.Configuration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActiveAndroidModule_ProvideConfigurationFactory implements Factory<Configuration> {
  private final ActiveAndroidModule module;

  private final Provider<Application> applicationProvider;

  public ActiveAndroidModule_ProvideConfigurationFactory(
      ActiveAndroidModule module, Provider<Application> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Configuration get() {
    // Each call runs the module method again because nothing is cached here. A null result throws
    // NullPointerException with the quoted message instead of being returned.
    return Preconditions.checkNotNull(
        module.provideConfiguration(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Configuration> create(
      ActiveAndroidModule module, Provider<Application> applicationProvider) {
    return new ActiveAndroidModule_ProvideConfigurationFactory(module, applicationProvider);
  }
}
