/*
 * Supplies AppDatabaseHelper to a Dagger graph. The factory keeps a provider for the AppDb, and
 * each get reads that provider and passes the database it returns to the constructor, so the
 * helper works on whatever AppDb the provider's scope yields. newAppDatabaseHelper skips the
 * provider for callers that already hold an AppDb.
 */
package mobi.oblevex.app.repo.db;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds an AppDatabaseHelper through its injected constructor.
 */
public final class AppDatabaseHelper_Factory implements Factory<AppDatabaseHelper> {
  private final Provider<AppDb> appDatabaseProvider;

  public AppDatabaseHelper_Factory(Provider<AppDb> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public AppDatabaseHelper get() {
    return new AppDatabaseHelper(appDatabaseProvider.get());
  }

  public static AppDatabaseHelper_Factory create(Provider<AppDb> appDatabaseProvider) {
    return new AppDatabaseHelper_Factory(appDatabaseProvider);
  }

  public static AppDatabaseHelper newAppDatabaseHelper(AppDb appDatabase) {
    return new AppDatabaseHelper(appDatabase);
  }
}
