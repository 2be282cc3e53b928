/*
 * Installed in MediaActivity's injector subcomponent, this module generates an injector so
 * MediaFragment can be injected there.
 */
package mobi.oblevex.app.di

import dagger.Module
import dagger.android.ContributesAndroidInjector
import mobi.oblevex.app.ui.fragments.MediaFragment

@Module
abstract class MediaActivityModule {
    @ContributesAndroidInjector
    abstract fun bindMediaFragment(): MediaFragment
}
