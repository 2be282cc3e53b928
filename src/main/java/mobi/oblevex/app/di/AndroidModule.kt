/*
 * Supplies app-wide Dagger bindings: the Application as Context; the concrete repository, network
 * and database helpers bound to their interfaces; a lenient Gson; and a Room database. Most are
 * Singleton-scoped, so each component shares one instance. The database name is provided under the
 * DatabaseInfo qualifier and passed into provideAppDatabase.
 */
package mobi.oblevex.app.di

import android.app.Application
import android.content.Context
import androidx.room.Room
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import mobi.oblevex.app.repo.AppDataRepo
import mobi.oblevex.app.repo.DataRepo
import mobi.oblevex.app.repo.db.AppDatabaseHelper
import mobi.oblevex.app.repo.db.AppDb
import mobi.oblevex.app.repo.db.DatabaseHelper
import mobi.oblevex.app.repo.db.DatabaseInfo
import mobi.oblevex.app.repo.net.AppNetHelper
import mobi.oblevex.app.repo.net.NetHelper

@Module
class AndroidModule {

    @Provides
    @Singleton
    internal fun provideContext(application: Application): Context {
        return application
    }

    @Provides
    @Singleton
    internal fun provideDataRepository(appDataRepository: AppDataRepo): DataRepo {
        return appDataRepository
    }

    @Provides
    @Singleton
    internal fun provideGson(): Gson {
        return GsonBuilder()
                .setLenient()
                .create()
    }

    @Provides
    @Singleton
    internal fun provideNetHelper(appNetHelper: AppNetHelper): NetHelper {
        return appNetHelper
    }

    @Provides
    @Singleton
    internal fun provideAppDatabase(@DatabaseInfo dbName: String, context: Context): AppDb {
        // With fallbackToDestructiveMigration, a schema version change that has no migration drops
        // and recreates the tables, and stored rows are lost.
        return Room.databaseBuilder(context, AppDb::class.java, dbName)
                .fallbackToDestructiveMigration()
                .build()
    }

    @Provides
    @Singleton
    internal fun provideDbHelper(appDbHelper: AppDatabaseHelper): DatabaseHelper {
        return appDbHelper
    }

    @Provides
    @DatabaseInfo
    internal fun provideDatabaseName(): String {
        return "it_local.db"
    }
}
