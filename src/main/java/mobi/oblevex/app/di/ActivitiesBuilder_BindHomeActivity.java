/*
 * Dagger module that declares a subcomponent able to inject HomeActivity and puts its builder into
 * the class-keyed map of injector factories used by dagger.android.
 */
package mobi.oblevex.app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import mobi.oblevex.app.ui.activities.HomeActivity;

@Module(subcomponents = ActivitiesBuilder_BindHomeActivity.HomeActivitySubcomponent.class)
public abstract class ActivitiesBuilder_BindHomeActivity {
  /**
   * Private constructor; the module is never instantiated, only its abstract binding is used.
   */
  private ActivitiesBuilder_BindHomeActivity() {}

  @Binds
  @IntoMap
  @ClassKey(HomeActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      HomeActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface HomeActivitySubcomponent extends AndroidInjector<HomeActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<HomeActivity> {}
  }
}
