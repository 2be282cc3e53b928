/*
 * Supplies AppDataRepo to a Dagger graph from four providers, one for each constructor argument.
 * create only stores the providers; each get call then reads all four afresh and passes their
 * values in constructor order: context, Gson, network helper, database helper. Whether those four
 * are shared between repos therefore depends on how their providers are scoped, not on this
 * factory. Callers that already hold the four values use newAppDataRepo, which skips the
 * providers.
 */
package mobi.oblevex.app.repo;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import mobi.oblevex.app.repo.db.DatabaseHelper;
import mobi.oblevex.app.repo.net.NetHelper;

/**
 * Builds an AppDataRepo through its injected constructor.
 */
public final class AppDataRepo_Factory implements Factory<AppDataRepo> {
  /**
   * The providers are held unresolved and are read only when get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<NetHelper> netHelperProvider;

  private final Provider<DatabaseHelper> dbHelperProvider;

  public AppDataRepo_Factory(Provider<Context> contextProvider, Provider<Gson> gsonProvider,
      Provider<NetHelper> netHelperProvider, Provider<DatabaseHelper> dbHelperProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.netHelperProvider = netHelperProvider;
    this.dbHelperProvider = dbHelperProvider;
  }

  @Override
  public AppDataRepo get() {
    return new AppDataRepo(contextProvider.get(), gsonProvider.get(), netHelperProvider.get(), dbHelperProvider.get());
  }

  public static AppDataRepo_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<NetHelper> netHelperProvider,
      Provider<DatabaseHelper> dbHelperProvider) {
    return new AppDataRepo_Factory(contextProvider, gsonProvider, netHelperProvider, dbHelperProvider);
  }

  public static AppDataRepo newAppDataRepo(Context context, Gson gson, NetHelper netHelper,
      DatabaseHelper dbHelper) {
    return new AppDataRepo(context, gson, netHelper, dbHelper);
  }
}
