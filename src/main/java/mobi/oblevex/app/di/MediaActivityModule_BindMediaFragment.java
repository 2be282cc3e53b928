/*
 * Dagger module that registers an injector subcomponent for MediaFragment. The @Binds method puts
 * the subcomponent's Builder into the injector-factory map under the MediaFragment class key, so
 * dagger.android can find it by the fragment's class when injecting. The private constructor keeps
 * the module from being instantiated.
 */
package mobi.oblevex.app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import mobi.oblevex.app.ui.fragments.MediaFragment;

@Module(
    subcomponents = {
        MediaActivityModule_BindMediaFragment.MediaFragmentSubcomponent.class
    })
public abstract class MediaActivityModule_BindMediaFragment {
  private MediaActivityModule_BindMediaFragment() {}

  @Binds
  @IntoMap
  @ClassKey(MediaFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MediaFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface MediaFragmentSubcomponent extends AndroidInjector<MediaFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MediaFragment> {}
  }
}
