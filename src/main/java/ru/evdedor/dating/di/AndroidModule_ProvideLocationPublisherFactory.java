/*
 * Supplies LocationPublisher to Dagger by handing the provider's Application to
 * provideLocationPublisher on each get(), throwing if the module returns null. create pairs the
 * module with that single provider.
 */
package ru.evdedor.dating.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.evdedor.dating.location.LocationPublisher;

public final class AndroidModule_ProvideLocationPublisherFactory implements Factory<LocationPublisher> {
  private final AndroidModule module;
  private final Provider<Application> applicationProvider;

  public AndroidModule_ProvideLocationPublisherFactory(
      AndroidModule module,
      Provider<Application> applicationProvider) {
    // The null checks hold only when assertions are enabled at run time.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LocationPublisher get() {
    // Each call produces whatever the module returns, which is a fresh LocationPublisherImpl per
    // call.
    return Preconditions.checkNotNull(
        module.provideLocationPublisher(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationPublisher> create(
      AndroidModule module,
      Provider<Application> applicationProvider) {
    return new AndroidModule_ProvideLocationPublisherFactory(module, applicationProvider);
  }
}
