/*
 * Dagger module that declares a subcomponent able to inject ReviewImagesActivity and puts its
 * builder into the class-keyed map of injector factories used by dagger.android.
 */
package mobi.oblevex.app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import mobi.oblevex.app.ui.activities.ReviewImagesActivity;

@Module(subcomponents = ActivitiesBuilder_BindReviewImagesActivity.ReviewImagesActivitySubcomponent.class)
public abstract class ActivitiesBuilder_BindReviewImagesActivity {
  /**
   * Private constructor; the module is never instantiated, only its abstract binding is used.
   */
  private ActivitiesBuilder_BindReviewImagesActivity() {}

  @Binds
  @IntoMap
  @ClassKey(ReviewImagesActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ReviewImagesActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface ReviewImagesActivitySubcomponent extends AndroidInjector<ReviewImagesActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ReviewImagesActivity> {}
  }
}
