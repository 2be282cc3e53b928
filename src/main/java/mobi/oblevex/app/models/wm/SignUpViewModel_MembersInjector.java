/*
 * Supplies field injection for an already built SignUpViewModel through Dagger: each injectMembers
 * call pulls a DataRepo from the held provider and hands it to
 * BaseViewModel_MembersInjector.injectRepository, so the repository assignment itself lives in
 * that shared helper.
 */
package mobi.oblevex.app.models.wm;

import dagger.MembersInjector;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class SignUpViewModel_MembersInjector implements MembersInjector<SignUpViewModel> {
  private final Provider<DataRepo> repositoryProvider;

  public SignUpViewModel_MembersInjector(Provider<DataRepo> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SignUpViewModel> create(Provider<DataRepo> repositoryProvider) {
    return new SignUpViewModel_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(SignUpViewModel instance) {
    BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
  }
}
