/*
 * Dagger factory that supplies the DataRepo binding by handing an AppDataRepo from its provider to
 * AndroidModule's provide method, so callers see only the DataRepo type. Each get call asks the
 * provider again and calls the module again, and a null result is rejected at once.
 */
package mobi.oblevex.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mobi.oblevex.app.repo.AppDataRepo;
import mobi.oblevex.app.repo.DataRepo;

public final class AndroidModule_ProvideDataRepository$app_releaseFactory implements Factory<DataRepo> {
  private final AndroidModule module;

  private final Provider<AppDataRepo> appDataRepositoryProvider;

  public AndroidModule_ProvideDataRepository$app_releaseFactory(AndroidModule module,
      Provider<AppDataRepo> appDataRepositoryProvider) {
    this.module = module;
    this.appDataRepositoryProvider = appDataRepositoryProvider;
  }

  @Override
  public DataRepo get() {
    // Fetches the AppDataRepo first, then delegates to the static method below.
    return proxyProvideDataRepository$app_release(module, appDataRepositoryProvider.get());
  }

  public static AndroidModule_ProvideDataRepository$app_releaseFactory create(AndroidModule module,
      Provider<AppDataRepo> appDataRepositoryProvider) {
    return new AndroidModule_ProvideDataRepository$app_releaseFactory(module, appDataRepositoryProvider);
  }

  /**
   * Static form lets the module method be called with a plain AppDataRepo instead of a provider.
   */
  public static DataRepo proxyProvideDataRepository$app_release(AndroidModule instance,
      AppDataRepo appDataRepository) {
    // Throws a NullPointerException with this message if the module returns null, because the
    // method is not marked @Nullable.
    return Preconditions.checkNotNull(instance.provideDataRepository$app_release(appDataRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
