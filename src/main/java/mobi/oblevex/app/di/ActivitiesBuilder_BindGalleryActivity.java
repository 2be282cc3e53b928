/*
 * Dagger module that declares a subcomponent able to inject GalleryActivity and puts its builder
 * into the class-keyed map of injector factories used by dagger.android.
 */
package mobi.oblevex.app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import mobi.oblevex.app.ui.activities.GalleryActivity;

@Module(subcomponents = ActivitiesBuilder_BindGalleryActivity.GalleryActivitySubcomponent.class)
public abstract class ActivitiesBuilder_BindGalleryActivity {
  /**
   * Private constructor; the module is never instantiated, only its abstract binding is used.
   */
  private ActivitiesBuilder_BindGalleryActivity() {}

  @Binds
  @IntoMap
  @ClassKey(GalleryActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      GalleryActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface GalleryActivitySubcomponent extends AndroidInjector<GalleryActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<GalleryActivity> {}
  }
}
