/*
 * Assigns SplashActivity's viewModelFactory field, calling the provider's get on each
 * injectMembers call. The static injectViewModelFactory lets a caller assign a factory it already
 * holds.
 */
package mobi.oblevex.app.ui.activities;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public SplashActivity_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SplashActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
      SplashActivity instance, ViewModelProvider.Factory viewModelFactory) {
    // Writes the field directly, which is why viewModelFactory is not private in SplashActivity.
    instance.viewModelFactory = viewModelFactory;
  }
}
