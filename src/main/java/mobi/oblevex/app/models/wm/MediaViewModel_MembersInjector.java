/*
 * Supplies field injection for an already built MediaViewModel through Dagger: each injectMembers
 * call pulls a DataRepo from the held provider and hands it to
 * BaseViewModel_MembersInjector.injectRepository, so the repository assignment itself lives in
 * that shared helper.
 */
package mobi.oblevex.app.models.wm;

import dagger.MembersInjector;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class MediaViewModel_MembersInjector implements MembersInjector<MediaViewModel> {
  private final Provider<DataRepo> repositoryProvider;

  public MediaViewModel_MembersInjector(Provider<DataRepo> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<MediaViewModel> create(Provider<DataRepo> repositoryProvider) {
    return new MediaViewModel_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(MediaViewModel instance) {
    BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
  }
}
