/*
 * Gives HomeActivity its ViewModelProvider.Factory. injectMembers asks the stored Provider for a
 * factory on every call and passes it to the static injectViewModelFactory, which writes it
 * straight into the activity's field. Calling the static method directly sets a known factory
 * without a Provider.
 */
package mobi.oblevex.app.ui.activities;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public HomeActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<HomeActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new HomeActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(HomeActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
