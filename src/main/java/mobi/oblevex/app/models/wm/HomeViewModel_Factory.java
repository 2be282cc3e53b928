/*
 * Builds a HomeViewModel from a DataRepo provider, handing a repository both to the constructor
 * and to the repository member injection.
 */
package mobi.oblevex.app.models.wm;

import dagger.internal.Factory;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<DataRepo> repositoryProvider;

  public HomeViewModel_Factory(Provider<DataRepo> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // repositoryProvider.get() is called twice, so an unscoped provider may supply two separate
    // instances.
    HomeViewModel instance = newHomeViewModel(repositoryProvider.get());
    BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static HomeViewModel_Factory create(Provider<DataRepo> repositoryProvider) {
    return new HomeViewModel_Factory(repositoryProvider);
  }

  public static HomeViewModel newHomeViewModel(DataRepo repository) {
    return new HomeViewModel(repository);
  }
}
