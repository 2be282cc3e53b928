/*
 * Dagger factory for KotlinViewModelFactory, which is built from a map of ViewModel class to a
 * provider of that ViewModel. get() resolves the map through creatorsProvider on each call, while
 * newKotlinViewModelFactory builds one from a map the caller already holds.
 */
package mobi.oblevex.app.di;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class KotlinViewModelFactory_Factory implements Factory<KotlinViewModelFactory> {
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

  public KotlinViewModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public KotlinViewModelFactory get() {
    // A new KotlinViewModelFactory is made on every call, and this factory keeps no instance.
    return new KotlinViewModelFactory(creatorsProvider.get());
  }

  public static KotlinViewModelFactory_Factory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    return new KotlinViewModelFactory_Factory(creatorsProvider);
  }

  public static KotlinViewModelFactory newKotlinViewModelFactory(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
    return new KotlinViewModelFactory(creators);
  }
}
