package mobi.oblevex.app.beans

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Container for Photo's Folder
 */
@Entity(tableName = "folders")
data class PhotoFolder(
        /**
         * Folder id
         */
        @PrimaryKey(autoGenerate = true) var id: Long?,
        /**
         * Path to photo's 'parent' folder
         */
        var path: String,
        /**
         * Folder name
         */
        var name: String,
        /**
         * When was last modification
         */
        var modified:Long
) : Serializable
