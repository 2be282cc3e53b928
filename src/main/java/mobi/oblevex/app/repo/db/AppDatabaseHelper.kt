/*
 * Wraps the Room database behind the DatabaseHelper interface. Read methods hand back the DAOs'
 * LiveData or paging factories unchanged, and each write method runs its DAO calls inside one Room
 * transaction.
 */
package mobi.oblevex.app.repo.db

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import javax.inject.Inject
import javax.inject.Singleton
import mobi.oblevex.app.beans.IBaseListener
import mobi.oblevex.app.beans.PhotoFolder
import mobi.oblevex.app.beans.PhotoMedia

const val DB_NAME = "it_local.db"

@Singleton
class AppDatabaseHelper : DatabaseHelper {

    /**
     * Only the injected constructor assigns this, so an instance built with the no-arg constructor
     * throws on its first method call.
     */
    private lateinit var appDatabase: AppDb

    constructor(): super()

    @Inject
    constructor(appDatabase: AppDb) : this() {
        this.appDatabase = appDatabase
    }

    override fun getFoldersLive(): LiveData<List<PhotoFolder>> {
        return appDatabase.folderDao().getFoldersLive()
    }

    override fun getPhotosLive(path: String): LiveData<List<PhotoMedia>> {
        return appDatabase.mediaDao().getPhotosLive(path)
    }

    override fun getPhotosPaged(path: String): DataSource.Factory<Int, PhotoMedia> {
        return appDatabase.mediaDao().getPhotosPaged(path)
    }

    override fun getAllPhotosPaged(): DataSource.Factory<Int, PhotoMedia> {
        return appDatabase.mediaDao().getPhotosPaged()
    }

    override fun addPhoto(media: PhotoMedia) {
        appDatabase.runInTransaction {
            this.appDatabase.mediaDao().insert(media)
        }
    }

    override fun addFolders(folders: List<PhotoFolder>) {
        // Clearing and inserting in one transaction makes the folder list a full replacement, and
        // an empty list leaves the table empty.
        appDatabase.runInTransaction {
            this.appDatabase.folderDao().clearData()
            this.appDatabase.folderDao().insert(folders)
        }
    }

    override fun clearPhotos(callback: IBaseListener<Any>?) {
        appDatabase.runInTransaction {
            this.appDatabase.mediaDao().clearData()
            // The callback runs inside the transaction, on the caller's thread, after the delete.
            callback?.onResult(Any())
        }
    }
}
