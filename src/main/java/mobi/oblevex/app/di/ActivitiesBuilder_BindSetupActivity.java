/*
 * Dagger module that declares a subcomponent able to inject SetupActivity and puts its builder
 * into the class-keyed map of injector factories used by dagger.android.
 */
package mobi.oblevex.app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import mobi.oblevex.app.ui.activities.SetupActivity;

@Module(subcomponents = ActivitiesBuilder_BindSetupActivity.SetupActivitySubcomponent.class)
public abstract class ActivitiesBuilder_BindSetupActivity {
  /**
   * Private constructor; the module is never instantiated, only its abstract binding is used.
   */
  private ActivitiesBuilder_BindSetupActivity() {}

  @Binds
  @IntoMap
  @ClassKey(SetupActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SetupActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface SetupActivitySubcomponent extends AndroidInjector<SetupActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SetupActivity> {}
  }
}
