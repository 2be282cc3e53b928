/*
 * Folder table queries: a one-shot read, a LiveData read Room re-runs on table changes, and a
 * delete of every row.
 */
package mobi.oblevex.app.repo.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import mobi.oblevex.app.beans.PhotoFolder

@Dao
interface PhotoFolderDao : BaseDao<PhotoFolder> {

    @Query("SELECT * FROM folders")
    fun getFolders(): List<PhotoFolder>

    @Query("SELECT * FROM folders")
    fun getFoldersLive(): LiveData<List<PhotoFolder>>

    @Query("DELETE FROM folders")
    fun clearData()
}
