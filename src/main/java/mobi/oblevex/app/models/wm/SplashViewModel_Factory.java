/*
 * Builds SplashViewModel instances for Dagger: get() constructs one with a DataRepo from the
 * provider, then runs the shared repository member injection on it; create wraps a provider, and
 * newSplashViewModel constructs without any member injection.
 */
package mobi.oblevex.app.models.wm;

import dagger.internal.Factory;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<DataRepo> repositoryProvider;

  public SplashViewModel_Factory(Provider<DataRepo> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SplashViewModel get() {
    SplashViewModel instance = newSplashViewModel(repositoryProvider.get());
    // This is a second provider call, so it may yield a different DataRepo unless the binding is
    // scoped.
    BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static SplashViewModel_Factory create(Provider<DataRepo> repositoryProvider) {
    return new SplashViewModel_Factory(repositoryProvider);
  }

  public static SplashViewModel newSplashViewModel(DataRepo repository) {
    return new SplashViewModel(repository);
  }
}
