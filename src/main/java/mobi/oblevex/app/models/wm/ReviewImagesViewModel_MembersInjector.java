/*
 * Supplies field injection for an already built ReviewImagesViewModel through Dagger: each
 * injectMembers call pulls a DataRepo from the held provider and passes it to
 * BaseViewModel_MembersInjector.injectRepository, so the repository assignment itself lives in
 * that shared helper, not here.
 */
package mobi.oblevex.app.models.wm;

import dagger.MembersInjector;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class ReviewImagesViewModel_MembersInjector implements MembersInjector<ReviewImagesViewModel> {
  private final Provider<DataRepo> repositoryProvider;

  public ReviewImagesViewModel_MembersInjector(Provider<DataRepo> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ReviewImagesViewModel> create(
      Provider<DataRepo> repositoryProvider) {
    return new ReviewImagesViewModel_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(ReviewImagesViewModel instance) {
    BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
  }
}
