/*
 * Dagger factory for a DatabaseHelper. get() first asks the injected provider for an
 * AppDatabaseHelper, then passes it to the module's provider method, which chooses the
 * DatabaseHelper that is returned. The static create method builds the factory, and the static
 * proxy calls the module directly with a helper that is already resolved.
 */
package mobi.oblevex.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mobi.oblevex.app.repo.db.AppDatabaseHelper;
import mobi.oblevex.app.repo.db.DatabaseHelper;

public final class AndroidModule_ProvideDbHelper$app_releaseFactory implements Factory<DatabaseHelper> {
  private final AndroidModule module;

  private final Provider<AppDatabaseHelper> appDbHelperProvider;

  public AndroidModule_ProvideDbHelper$app_releaseFactory(AndroidModule module,
      Provider<AppDatabaseHelper> appDbHelperProvider) {
    this.module = module;
    this.appDbHelperProvider = appDbHelperProvider;
  }

  @Override
  public DatabaseHelper get() {
    return proxyProvideDbHelper$app_release(module, appDbHelperProvider.get());
  }

  public static AndroidModule_ProvideDbHelper$app_releaseFactory create(AndroidModule module,
      Provider<AppDatabaseHelper> appDbHelperProvider) {
    return new AndroidModule_ProvideDbHelper$app_releaseFactory(module, appDbHelperProvider);
  }

  public static DatabaseHelper proxyProvideDbHelper$app_release(AndroidModule instance,
      AppDatabaseHelper appDbHelper) {
    // A null result from the module throws here, so callers of get() never receive a null helper.
    return Preconditions.checkNotNull(instance.provideDbHelper$app_release(appDbHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
