/*
 * Dagger factory that returns the Gson made by the module. Each get() calls the module method
 * again through the static proxy, and checkNotNull turns a null result into an exception.
 */
package mobi.oblevex.app.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvideGson$app_releaseFactory implements Factory<Gson> {
  private final AndroidModule module;

  public AndroidModule_ProvideGson$app_releaseFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return proxyProvideGson$app_release(module);
  }

  public static AndroidModule_ProvideGson$app_releaseFactory create(AndroidModule module) {
    return new AndroidModule_ProvideGson$app_releaseFactory(module);
  }

  public static Gson proxyProvideGson$app_release(AndroidModule instance) {
    return Preconditions.checkNotNull(instance.provideGson$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
