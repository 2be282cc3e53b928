/*
 * Declares the Room database over the folder and media tables, and adds a LiveData extension that
 * drops repeated equal values.
 */
package mobi.oblevex.app.repo.db

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import mobi.oblevex.app.beans.PhotoFolder
import mobi.oblevex.app.beans.PhotoMedia

@Database(
    entities = [
        PhotoFolder::class,
        PhotoMedia::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Registers the JSON list converters so List<String> entity fields are stored as text columns.
 */
@TypeConverters(Converters::class)
abstract class AppDb: RoomDatabase() {

    abstract fun mediaDao(): PhotoMediaDao

    abstract fun folderDao(): PhotoFolderDao
}

// Forwards a value only the first time and whenever it differs from the previous one.
fun <T> LiveData<T>.getDistinct(): LiveData<T> {
    val distinctLiveData = MediatorLiveData<T>()
    // Values are delivered with postValue, so a source emitting A, A, B yields A then B on the
    // main thread. Equality uses equals, so two lists with equal contents count as unchanged.
    distinctLiveData.addSource(this, object : Observer<T> {
        private var initialized = false
        private var lastObj: T? = null
        override fun onChanged(obj: T?) {
            if (!initialized) {
                initialized = true
                lastObj = obj
                distinctLiveData.postValue(lastObj)
            } else if (obj == null && lastObj != null
                || obj != lastObj) {
                lastObj = obj
                distinctLiveData.postValue(lastObj)
            }
        }
    })
    return distinctLiveData
}
