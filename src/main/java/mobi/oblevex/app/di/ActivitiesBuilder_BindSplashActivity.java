/*
 * Dagger module that declares a subcomponent able to inject SplashActivity and puts its builder
 * into the class-keyed map of injector factories used by dagger.android.
 */
package mobi.oblevex.app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import mobi.oblevex.app.ui.activities.SplashActivity;

@Module(subcomponents = ActivitiesBuilder_BindSplashActivity.SplashActivitySubcomponent.class)
public abstract class ActivitiesBuilder_BindSplashActivity {
  /**
   * Private constructor; the module is never instantiated, only its abstract binding is used.
   */
  private ActivitiesBuilder_BindSplashActivity() {}

  @Binds
  @IntoMap
  @ClassKey(SplashActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SplashActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface SplashActivitySubcomponent extends AndroidInjector<SplashActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SplashActivity> {}
  }
}
