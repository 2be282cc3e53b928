/*
 * Dagger factory that builds an AppDb by taking a database name and a Context from their providers
 * and passing both to AndroidModule's provide method. Each get call asks both providers again and
 * calls the module again, and a null result is rejected before it reaches any caller.
 */
package mobi.oblevex.app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mobi.oblevex.app.repo.db.AppDb;

public final class AndroidModule_ProvideAppDatabase$app_releaseFactory implements Factory<AppDb> {
  private final AndroidModule module;

  private final Provider<String> dbNameProvider;

  private final Provider<Context> contextProvider;

  public AndroidModule_ProvideAppDatabase$app_releaseFactory(AndroidModule module,
      Provider<String> dbNameProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.dbNameProvider = dbNameProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDb get() {
    // Resolves the name provider before the context provider, then delegates to the static method
    // below.
    return proxyProvideAppDatabase$app_release(module, dbNameProvider.get(), contextProvider.get());
  }

  public static AndroidModule_ProvideAppDatabase$app_releaseFactory create(AndroidModule module,
      Provider<String> dbNameProvider, Provider<Context> contextProvider) {
    return new AndroidModule_ProvideAppDatabase$app_releaseFactory(module, dbNameProvider, contextProvider);
  }

  /**
   * Static form lets the module method be called with plain values instead of providers.
   */
  public static AppDb proxyProvideAppDatabase$app_release(AndroidModule instance, String dbName,
      Context context) {
    // checkNotNull throws a NullPointerException with this message if the module returns null,
    // since the provide method is not marked @Nullable.
    return Preconditions.checkNotNull(instance.provideAppDatabase$app_release(dbName, context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
