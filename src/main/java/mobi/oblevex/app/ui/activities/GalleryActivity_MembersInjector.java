/*
 * Injects a DataRepo into GalleryActivity. Each injectMembers call takes a repo from the stored
 * Provider and passes it to the static injectRepo, which assigns the activity's repo field
 * directly, so that field must be reachable from this package.
 */
package mobi.oblevex.app.ui.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import mobi.oblevex.app.repo.DataRepo;

public final class GalleryActivity_MembersInjector implements MembersInjector<GalleryActivity> {
  private final Provider<DataRepo> repoProvider;

  public GalleryActivity_MembersInjector(Provider<DataRepo> repoProvider) {
    this.repoProvider = repoProvider;
  }

  public static MembersInjector<GalleryActivity> create(Provider<DataRepo> repoProvider) {
    return new GalleryActivity_MembersInjector(repoProvider);
  }

  @Override
  public void injectMembers(GalleryActivity instance) {
    injectRepo(instance, repoProvider.get());
  }

  public static void injectRepo(GalleryActivity instance, DataRepo repo) {
    instance.repo = repo;
  }
}
