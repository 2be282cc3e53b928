/*
 * Builds SignUpViewModel instances for Dagger: get() constructs one with a DataRepo from the
 * provider, then runs the shared repository member injection on it; create wraps a provider, and
 * newSignUpViewModel constructs without any member injection.
 */
package mobi.oblevex.app.models.wm;

import dagger.internal.Factory;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class SignUpViewModel_Factory implements Factory<SignUpViewModel> {
  private final Provider<DataRepo> repositoryProvider;

  public SignUpViewModel_Factory(Provider<DataRepo> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SignUpViewModel get() {
    SignUpViewModel instance = newSignUpViewModel(repositoryProvider.get());
    // This is a second provider call, so it may yield a different DataRepo unless the binding is
    // scoped.
    BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static SignUpViewModel_Factory create(Provider<DataRepo> repositoryProvider) {
    return new SignUpViewModel_Factory(repositoryProvider);
  }

  public static SignUpViewModel newSignUpViewModel(DataRepo repository) {
    return new SignUpViewModel(repository);
  }
}
