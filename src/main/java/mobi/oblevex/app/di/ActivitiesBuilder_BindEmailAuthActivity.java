/*
 * Dagger module that declares a subcomponent able to inject EmailAuthActivity, and binds that
 * subcomponent's builder into a map of injector factories keyed by the activity class, so
 * dagger.android can look up the right injector for that class.
 */
package mobi.oblevex.app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import mobi.oblevex.app.ui.activities.EmailAuthActivity;

@Module(subcomponents = ActivitiesBuilder_BindEmailAuthActivity.EmailAuthActivitySubcomponent.class)
public abstract class ActivitiesBuilder_BindEmailAuthActivity {
  /**
   * Private constructor; the module is only read for its annotations and abstract bindings.
   */
  private ActivitiesBuilder_BindEmailAuthActivity() {}

  @Binds
  @IntoMap
  @ClassKey(EmailAuthActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      EmailAuthActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface EmailAuthActivitySubcomponent extends AndroidInjector<EmailAuthActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<EmailAuthActivity> {}
  }
}
