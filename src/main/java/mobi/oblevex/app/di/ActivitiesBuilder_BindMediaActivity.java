/*
 * Dagger module that declares a subcomponent able to inject MediaActivity and puts its builder
 * into the class-keyed map of injector factories used by dagger.android.
 */
package mobi.oblevex.app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import mobi.oblevex.app.ui.activities.MediaActivity;

@Module(subcomponents = ActivitiesBuilder_BindMediaActivity.MediaActivitySubcomponent.class)
public abstract class ActivitiesBuilder_BindMediaActivity {
  private ActivitiesBuilder_BindMediaActivity() {}

  @Binds
  @IntoMap
  @ClassKey(MediaActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MediaActivitySubcomponent.Builder builder);

  /**
   * Unlike the other activity subcomponents, this one installs MediaActivityModule, so its
   * bindings are available when injecting MediaActivity.
   */
  @Subcomponent(modules = MediaActivityModule.class)
  public interface MediaActivitySubcomponent extends AndroidInjector<MediaActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MediaActivity> {}
  }
}
