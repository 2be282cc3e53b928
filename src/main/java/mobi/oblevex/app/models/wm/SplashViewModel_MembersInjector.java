/*
 * Supplies field injection for an already built SplashViewModel through Dagger: each injectMembers
 * call pulls a DataRepo from the held provider and hands it to
 * BaseViewModel_MembersInjector.injectRepository, so the repository assignment itself lives in
 * that shared helper.
 */
package mobi.oblevex.app.models.wm;

import dagger.MembersInjector;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class SplashViewModel_MembersInjector implements MembersInjector<SplashViewModel> {
  private final Provider<DataRepo> repositoryProvider;

  public SplashViewModel_MembersInjector(Provider<DataRepo> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SplashViewModel> create(Provider<DataRepo> repositoryProvider) {
    return new SplashViewModel_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(SplashViewModel instance) {
    BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
  }
}
