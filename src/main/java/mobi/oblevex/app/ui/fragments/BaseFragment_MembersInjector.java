/*
 * Dagger members injector for BaseFragment that sets its viewModelFactory field. injectMembers
 * takes a factory from the provider on each call and passes it to the static
 * injectViewModelFactory, which can also be called directly with a ready factory; create builds an
 * injector from a provider.
 */
package mobi.oblevex.app.ui.fragments;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

import mobi.oblevex.app.models.wm.BaseViewModel;

public final class BaseFragment_MembersInjector<T extends BaseViewModel> implements MembersInjector<BaseFragment<T>> {
  /**
   * The factory is taken from this provider on each injection, not cached here.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public BaseFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static <T extends BaseViewModel> MembersInjector<BaseFragment<T>> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new BaseFragment_MembersInjector<T>(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(BaseFragment<T> instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static <T extends BaseViewModel> void injectViewModelFactory(
      BaseFragment<T> instance, ViewModelProvider.Factory viewModelFactory) {
    // Writes the field directly, so viewModelFactory must be visible from this package.
    instance.viewModelFactory = viewModelFactory;
  }
}
