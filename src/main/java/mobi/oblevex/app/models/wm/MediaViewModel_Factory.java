/*
 * Builds MediaViewModel instances for Dagger: get() constructs one with a DataRepo from the
 * provider, then runs the shared repository member injection on it; create wraps a provider, and
 * newMediaViewModel constructs without any member injection.
 */
package mobi.oblevex.app.models.wm;

import dagger.internal.Factory;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class MediaViewModel_Factory implements Factory<MediaViewModel> {
  private final Provider<DataRepo> repositoryProvider;

  public MediaViewModel_Factory(Provider<DataRepo> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MediaViewModel get() {
    MediaViewModel instance = newMediaViewModel(repositoryProvider.get());
    // This is a second provider call, so it may yield a different DataRepo unless the binding is
    // scoped.
    BaseViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static MediaViewModel_Factory create(Provider<DataRepo> repositoryProvider) {
    return new MediaViewModel_Factory(repositoryProvider);
  }

  public static MediaViewModel newMediaViewModel(DataRepo repository) {
    return new MediaViewModel(repository);
  }
}
