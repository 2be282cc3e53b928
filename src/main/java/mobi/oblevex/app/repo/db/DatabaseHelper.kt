/*
 * Contract for local storage. The get methods return observable or pageable queries that refresh
 * as tables change, while the add and clear methods write directly, and AppDatabaseHelper
 * implements it over Room.
 */
package mobi.oblevex.app.repo.db

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import mobi.oblevex.app.beans.IBaseListener
import mobi.oblevex.app.beans.PhotoFolder
import mobi.oblevex.app.beans.PhotoMedia

interface DatabaseHelper {

    fun getFoldersLive(): LiveData<List<PhotoFolder>>
    fun getPhotosLive(path: String): LiveData<List<PhotoMedia>>
    fun getPhotosPaged(path: String): DataSource.Factory<Int, PhotoMedia>
    fun getAllPhotosPaged(): DataSource.Factory<Int, PhotoMedia>

    fun addFolders(folders: List<PhotoFolder>)
    fun addPhoto(media: PhotoMedia)
    fun clearPhotos(callback: IBaseListener<Any>?)
}
