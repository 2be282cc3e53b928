/*
 * Registers seven ViewModel classes into a Dagger multibound map, each keyed by its own class
 * through ViewModelKey. It also binds KotlinViewModelFactory as the ViewModelProvider.Factory. The
 * factory receives this map, so asking for a ViewModel class with no entry here makes create throw
 * IllegalArgumentException unless a registered subclass exists. Each Binds maps a
 * constructor-injected class to the ViewModel type without a hand-written provider.
 */
package mobi.oblevex.app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap
import mobi.oblevex.app.models.wm.EmailAuthViewModel
import mobi.oblevex.app.models.wm.HomeViewModel
import mobi.oblevex.app.models.wm.MediaViewModel
import mobi.oblevex.app.models.wm.ReviewImagesViewModel
import mobi.oblevex.app.models.wm.SetupViewModel
import mobi.oblevex.app.models.wm.SignUpViewModel
import mobi.oblevex.app.models.wm.SplashViewModel

@Module
abstract class ViewModelsModule {

    @Binds
    @IntoMap
    @ViewModelKey(HomeViewModel::class)
    abstract fun bindHomeViewModel(homeViewModel: HomeViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SplashViewModel::class)
    abstract fun bindSplashViewModel(splashViewModel: SplashViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SignUpViewModel::class)
    abstract fun bindSignUpViewModel(signUpViewModel: SignUpViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SetupViewModel::class)
    abstract fun bindSetupViewModel(setupViewModel: SetupViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MediaViewModel::class)
    abstract fun bindMediaViewModel(mediaViewModel: MediaViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ReviewImagesViewModel::class)
    abstract fun bindReviewImagesViewModel(reviewImagesViewModel: ReviewImagesViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EmailAuthViewModel::class)
    abstract fun bindEmailAuthViewModel(emailAuthViewModel: EmailAuthViewModel): ViewModel

    /**
     * Binds the interface to the Singleton-annotated factory, so code that injects
     * ViewModelProvider.Factory gets the factory holding the map above.
     */
    @Binds
    abstract fun bindViewModelFactory(kotlinViewModelFactory: KotlinViewModelFactory): ViewModelProvider.Factory

}
