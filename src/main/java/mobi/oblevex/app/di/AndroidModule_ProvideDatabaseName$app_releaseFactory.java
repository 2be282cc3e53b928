/*
 * Dagger factory that supplies the database name String by calling the module's provider method.
 * Both get() and the static proxy go through checkNotNull, so a null name from the module throws
 * with the given message.
 */
package mobi.oblevex.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvideDatabaseName$app_releaseFactory
    implements Factory<String> {
  private final AndroidModule module;

  public AndroidModule_ProvideDatabaseName$app_releaseFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return proxyProvideDatabaseName$app_release(module);
  }

  public static AndroidModule_ProvideDatabaseName$app_releaseFactory create(AndroidModule module) {
    return new AndroidModule_ProvideDatabaseName$app_releaseFactory(module);
  }

  public static String proxyProvideDatabaseName$app_release(AndroidModule instance) {
    return Preconditions.checkNotNull(instance.provideDatabaseName$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
