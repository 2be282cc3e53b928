/*
 * Supplies EmailAuthActivity with its ViewModelProvider.Factory. The holder keeps a Provider, and
 * each injectMembers call asks it for a factory and writes that into the activity's
 * viewModelFactory field. The static injectViewModelFactory lets callers assign a factory they
 * already hold, without going through the Provider.
 */
package mobi.oblevex.app.ui.activities;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmailAuthActivity_MembersInjector implements MembersInjector<EmailAuthActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public EmailAuthActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<EmailAuthActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new EmailAuthActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(EmailAuthActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(EmailAuthActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
