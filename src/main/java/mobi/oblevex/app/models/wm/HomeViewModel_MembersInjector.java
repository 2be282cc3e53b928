/*
 * Supplies field injection for an already built HomeViewModel through Dagger: each injectMembers
 * call pulls a DataRepo from the held provider and hands it to
 * BaseViewModel_MembersInjector.injectRepository, so the repository assignment itself lives in
 * that shared helper.
 */
package mobi.oblevex.app.models.wm;

import dagger.MembersInjector;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class HomeViewModel_MembersInjector implements MembersInjector<HomeViewModel> {
  private final Provider<DataRepo> repositoryProvider;

  public HomeViewModel_MembersInjector(Provider<DataRepo> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<HomeViewModel> create(Provider<DataRepo> repositoryProvider) {
    return new HomeViewModel_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(HomeViewModel instance) {
    BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
  }
}
