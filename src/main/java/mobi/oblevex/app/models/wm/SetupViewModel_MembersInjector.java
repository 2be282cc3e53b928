/*
 * Supplies field injection for an already built SetupViewModel through Dagger: each injectMembers
 * call pulls a DataRepo from the held provider and hands it to
 * BaseViewModel_MembersInjector.injectRepository, so the repository assignment itself lives in
 * that shared helper.
 */
package mobi.oblevex.app.models.wm;

import dagger.MembersInjector;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class SetupViewModel_MembersInjector implements MembersInjector<SetupViewModel> {
  private final Provider<DataRepo> repositoryProvider;

  public SetupViewModel_MembersInjector(Provider<DataRepo> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SetupViewModel> create(Provider<DataRepo> repositoryProvider) {
    return new SetupViewModel_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(SetupViewModel instance) {
    BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
  }
}
