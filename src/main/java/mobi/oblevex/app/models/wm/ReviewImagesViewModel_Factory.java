/*
 * Builds ReviewImagesViewModel instances for Dagger: get() constructs one with a DataRepo from the
 * provider, then runs the shared repository member injection on it; create wraps a provider, and
 * newReviewImagesViewModel constructs without any member injection.
 */
package mobi.oblevex.app.models.wm;

import dagger.internal.Factory;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class ReviewImagesViewModel_Factory implements Factory<ReviewImagesViewModel> {
  private final Provider<DataRepo> repositoryProvider;

  public ReviewImagesViewModel_Factory(Provider<DataRepo> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ReviewImagesViewModel get() {
    ReviewImagesViewModel instance = newReviewImagesViewModel(repositoryProvider.get());
    // This is a second provider call, so it may yield a different DataRepo from the constructor
    // argument unless the binding is scoped.
    BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static ReviewImagesViewModel_Factory create(Provider<DataRepo> repositoryProvider) {
    return new ReviewImagesViewModel_Factory(repositoryProvider);
  }

  public static ReviewImagesViewModel newReviewImagesViewModel(DataRepo repository) {
    return new ReviewImagesViewModel(repository);
  }
}
