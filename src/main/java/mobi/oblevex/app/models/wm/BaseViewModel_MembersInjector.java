/*
 * Lets Dagger fill the repository field of a BaseViewModel that already exists. injectMembers
 * takes a DataRepo from the provider and passes it to the static injectRepository, which subclass
 * injectors and factories also call directly.
 */
package mobi.oblevex.app.models.wm;

import dagger.MembersInjector;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class BaseViewModel_MembersInjector implements MembersInjector<BaseViewModel> {
    private final Provider<DataRepo> repositoryProvider;

    public BaseViewModel_MembersInjector(Provider<DataRepo> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static MembersInjector<BaseViewModel> create(Provider<DataRepo> repositoryProvider) {
        return new BaseViewModel_MembersInjector(repositoryProvider);
    }

    @Override
    public void injectMembers(BaseViewModel instance) {
        // This calls get on each injection, so whether instances share one DataRepo depends on the
        // provider's scope.
        injectRepository(instance, repositoryProvider.get());
    }

    public static void injectRepository(BaseViewModel instance, DataRepo repository) {
        instance.repository = repository;
    }
}
