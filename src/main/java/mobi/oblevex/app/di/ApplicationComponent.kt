/*
 * Dagger graph for the whole app: the builder takes the Application as a bound instance, build()
 * assembles the four listed modules, and inject fills MyApp's fields.
 */
package mobi.oblevex.app.di

import android.app.Application
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import javax.inject.Singleton
import mobi.oblevex.app.MyApp

/**
 * The application graph. DaggerApplicationComponent implements it.
 */
@Singleton
@Component(modules = [AndroidInjectionModule::class, AndroidModule::class, ViewModelsModule::class, ActivitiesBuilder::class])
interface ApplicationComponent {

    fun inject(app: MyApp)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): ApplicationComponent
    }
}
