/*
 * Supplies MediaFragment's dependencies. Each injectMembers call asks the provider for a
 * ViewModelProvider.Factory and passes it to BaseFragment_MembersInjector.injectViewModelFactory.
 */
package mobi.oblevex.app.ui.fragments;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MediaFragment_MembersInjector implements MembersInjector<MediaFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MediaFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MediaFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MediaFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MediaFragment instance) {
    // get() is called on every injection, so whether fragments share one factory depends on the
    // provider.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
