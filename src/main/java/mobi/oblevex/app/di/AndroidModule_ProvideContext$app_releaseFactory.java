/*
 * Dagger factory that turns the Application from its provider into the Context binding by calling
 * AndroidModule's provide method. Each get call asks the provider again and calls the module
 * again, and a null result is rejected at once.
 */
package mobi.oblevex.app.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidModule_ProvideContext$app_releaseFactory implements Factory<Context> {
  private final AndroidModule module;

  private final Provider<Application> applicationProvider;

  public AndroidModule_ProvideContext$app_releaseFactory(AndroidModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    // Fetches the Application first, then delegates to the static method below.
    return proxyProvideContext$app_release(module, applicationProvider.get());
  }

  public static AndroidModule_ProvideContext$app_releaseFactory create(AndroidModule module,
      Provider<Application> applicationProvider) {
    return new AndroidModule_ProvideContext$app_releaseFactory(module, applicationProvider);
  }

  /**
   * Static form lets the module method be called with a plain Application instead of a provider.
   */
  public static Context proxyProvideContext$app_release(AndroidModule instance,
      Application application) {
    // Throws a NullPointerException with this message if the module returns null, because the
    // method is not marked @Nullable.
    return Preconditions.checkNotNull(instance.provideContext$app_release(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
