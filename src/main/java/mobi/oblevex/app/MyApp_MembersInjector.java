/*
 * Dagger members injector for MyApp. create wraps a provider in a new injector, and injectMembers
 * asks that provider for a value on each call and passes it to the static setter. The setter
 * writes the field directly, which works only because the field is not private and this class sits
 * in MyApp's package.
 */
package mobi.oblevex.app;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Sets MyApp.activityDispatchingAndroidInjector from the provider each time injectMembers runs.
 */
public final class MyApp_MembersInjector implements MembersInjector<MyApp> {
  /**
   * get() is called at injection time, not when the injector is built, so the value is resolved
   * lazily on every injectMembers call.
   */
  private final Provider<DispatchingAndroidInjector<Activity>> activityDispatchingAndroidInjectorProvider;

  public MyApp_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> activityDispatchingAndroidInjectorProvider) {
    this.activityDispatchingAndroidInjectorProvider = activityDispatchingAndroidInjectorProvider;
  }

  public static MembersInjector<MyApp> create(
      Provider<DispatchingAndroidInjector<Activity>> activityDispatchingAndroidInjectorProvider) {
    return new MyApp_MembersInjector(activityDispatchingAndroidInjectorProvider);
  }

  @Override
  public void injectMembers(MyApp instance) {
    injectActivityDispatchingAndroidInjector(instance, activityDispatchingAndroidInjectorProvider.get());
  }

  /**
   * Static, so a caller that already holds an injector instance can set the field without going
   * through a provider.
   */
  public static void injectActivityDispatchingAndroidInjector(MyApp instance,
      DispatchingAndroidInjector<Activity> activityDispatchingAndroidInjector) {
    instance.activityDispatchingAndroidInjector = activityDispatchingAndroidInjector;
  }
}
