/*
 * Gives a ReviewImagesActivity its ViewModel factory through Dagger's MembersInjector contract.
 * The Provider passed to the constructor or to create is stored, and each injectMembers call pulls
 * one factory from it with get(). It then writes that factory into the activity's package-visible
 * viewModelFactory field through the static injectViewModelFactory, which can also be called
 * directly with a factory already in hand.
 */
package mobi.oblevex.app.ui.activities;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReviewImagesActivity_MembersInjector implements MembersInjector<ReviewImagesActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ReviewImagesActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ReviewImagesActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ReviewImagesActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ReviewImagesActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(ReviewImagesActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
