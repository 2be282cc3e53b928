/*
 * Builds SetupViewModel instances for Dagger: get() constructs one with a DataRepo from the
 * provider, then runs the shared repository member injection on it; create wraps a provider, and
 * newSetupViewModel constructs without any member injection.
 */
package mobi.oblevex.app.models.wm;

import dagger.internal.Factory;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class SetupViewModel_Factory implements Factory<SetupViewModel> {
  private final Provider<DataRepo> repositoryProvider;

  public SetupViewModel_Factory(Provider<DataRepo> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SetupViewModel get() {
    SetupViewModel instance = newSetupViewModel(repositoryProvider.get());
    // This is a second provider call, so it may yield a different DataRepo unless the binding is
    // scoped.
    BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static SetupViewModel_Factory create(Provider<DataRepo> repositoryProvider) {
    return new SetupViewModel_Factory(repositoryProvider);
  }

  public static SetupViewModel newSetupViewModel(DataRepo repository) {
    return new SetupViewModel(repository);
  }
}
