/*
 * Declares a Dagger module whose ContributesAndroidInjector methods generate an injector
 * subcomponent for each listed activity, so those activities can get their dependencies through
 * dagger.android injection. Only the media activity's subcomponent also installs an extra module.
 */
package mobi.oblevex.app.di

import dagger.Module
import dagger.android.ContributesAndroidInjector
import mobi.oblevex.app.ui.activities.EmailAuthActivity
import mobi.oblevex.app.ui.activities.GalleryActivity
import mobi.oblevex.app.ui.activities.HomeActivity
import mobi.oblevex.app.ui.activities.MediaActivity
import mobi.oblevex.app.ui.activities.ReviewImagesActivity
import mobi.oblevex.app.ui.activities.SetupActivity
import mobi.oblevex.app.ui.activities.SignUpActivity
import mobi.oblevex.app.ui.activities.SplashActivity

@Module
abstract class ActivitiesBuilder {
    @ContributesAndroidInjector
    abstract fun bindHomeActivity(): HomeActivity

    @ContributesAndroidInjector
    abstract fun bindSplashActivity(): SplashActivity

    @ContributesAndroidInjector
    abstract fun bindSignUpActivity(): SignUpActivity

    @ContributesAndroidInjector
    abstract fun bindSetupActivity(): SetupActivity

    /**
     * MediaActivityModule is installed only in this subcomponent. Because of that, MediaFragment
     * injection works inside MediaActivity and not inside the other activities.
     */
    @ContributesAndroidInjector(modules = arrayOf(MediaActivityModule::class))
    abstract fun bindMediaActivity(): MediaActivity

    @ContributesAndroidInjector
    abstract fun bindGalleryActivity(): GalleryActivity

    @ContributesAndroidInjector
    abstract fun bindReviewImagesActivity(): ReviewImagesActivity

    @ContributesAndroidInjector
    abstract fun bindEmailAuthActivity(): EmailAuthActivity

}
