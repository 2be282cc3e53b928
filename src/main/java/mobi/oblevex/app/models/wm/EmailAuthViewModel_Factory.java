/*
 * Builds EmailAuthViewModel instances for Dagger. get constructs one with a DataRepo from the
 * provider, then sets its inherited repository field through BaseViewModel_MembersInjector.
 */
package mobi.oblevex.app.models.wm;

import dagger.internal.Factory;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class EmailAuthViewModel_Factory implements Factory<EmailAuthViewModel> {
    private final Provider<DataRepo> repositoryProvider;

    public EmailAuthViewModel_Factory(Provider<DataRepo> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public EmailAuthViewModel get() {
        EmailAuthViewModel instance = newEmailAuthViewModel(repositoryProvider.get());
        // This is a second provider call, so the field holds this result, which can differ from
        // the constructor's argument when the provider is unscoped.
        BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
        return instance;
    }

    public static EmailAuthViewModel_Factory create(Provider<DataRepo> repositoryProvider) {
        return new EmailAuthViewModel_Factory(repositoryProvider);
    }

    public static EmailAuthViewModel newEmailAuthViewModel(DataRepo repository) {
        return new EmailAuthViewModel(repository);
    }
}
