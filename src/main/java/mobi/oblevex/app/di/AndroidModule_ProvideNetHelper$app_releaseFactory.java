/*
 * Dagger factory for NetHelper. It resolves an AppNetHelper from its provider and hands it to the
 * module, whose provider method returns the NetHelper to inject. create builds the factory, and
 * the static proxy calls the module directly with an AppNetHelper the caller already holds.
 */
package mobi.oblevex.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mobi.oblevex.app.repo.net.AppNetHelper;
import mobi.oblevex.app.repo.net.NetHelper;

public final class AndroidModule_ProvideNetHelper$app_releaseFactory implements Factory<NetHelper> {
  private final AndroidModule module;

  private final Provider<AppNetHelper> appNetHelperProvider;

  public AndroidModule_ProvideNetHelper$app_releaseFactory(AndroidModule module,
      Provider<AppNetHelper> appNetHelperProvider) {
    this.module = module;
    this.appNetHelperProvider = appNetHelperProvider;
  }

  @Override
  public NetHelper get() {
    // The AppNetHelper is fetched on every get(), before the module call, and a null from the
    // module throws.
    return proxyProvideNetHelper$app_release(module, appNetHelperProvider.get());
  }

  public static AndroidModule_ProvideNetHelper$app_releaseFactory create(AndroidModule module,
      Provider<AppNetHelper> appNetHelperProvider) {
    return new AndroidModule_ProvideNetHelper$app_releaseFactory(module, appNetHelperProvider);
  }

  public static NetHelper proxyProvideNetHelper$app_release(AndroidModule instance,
      AppNetHelper appNetHelper) {
    return Preconditions.checkNotNull(instance.provideNetHelper$app_release(appNetHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
