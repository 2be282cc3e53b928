/*
 * Media queries filter by exact media_folder match and sort newest media_modified first. Results
 * come as a plain list, as LiveData, or as a paging factory.
 */
package mobi.oblevex.app.repo.db

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import mobi.oblevex.app.beans.PhotoMedia

@Dao
interface PhotoMediaDao : BaseDao<PhotoMedia> {

    @Query("SELECT * FROM medias WHERE media_folder = :path ORDER BY media_modified DESC")
    fun getPhotos(path: String): List<PhotoMedia>

    @Query("SELECT * FROM medias WHERE media_folder = :path ORDER BY media_modified DESC")
    fun getPhotosLive(path: String): LiveData<List<PhotoMedia>>

    @Query("SELECT * FROM medias WHERE media_folder = :path ORDER BY media_modified DESC")
    fun getPhotosPaged(path: String): DataSource.Factory<Int, PhotoMedia>

    /**
     * The parameterless overload spans every folder and feeds getAllPhotosPaged with the same
     * newest-first order.
     */
    @Query("SELECT * FROM medias ORDER BY media_modified DESC")
    fun getPhotosPaged(): DataSource.Factory<Int, PhotoMedia>

    @Query("DELETE FROM medias")
    fun clearData()
}
