/*
 * Injects fields into an existing EmailAuthViewModel. Its one injected member is the repository
 * field inherited from BaseViewModel, so it delegates to
 * BaseViewModel_MembersInjector.injectRepository with a DataRepo freshly taken from its provider.
 */
package mobi.oblevex.app.models.wm;

import dagger.MembersInjector;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class EmailAuthViewModel_MembersInjector implements MembersInjector<EmailAuthViewModel> {
    private final Provider<DataRepo> repositoryProvider;

    public EmailAuthViewModel_MembersInjector(Provider<DataRepo> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static MembersInjector<EmailAuthViewModel> create(Provider<DataRepo> repositoryProvider) {
        return new EmailAuthViewModel_MembersInjector(repositoryProvider);
    }

    @Override
    public void injectMembers(EmailAuthViewModel instance) {
        BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
    }
}
