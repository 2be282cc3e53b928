package mobi.oblevex.app.beans

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Single Photo container
 */
@Entity(tableName = "medias")
data class PhotoMedia(
        /**
         * Photo private ID
         */
        @PrimaryKey(autoGenerate = true) var id: Long?,
        /**
         * Photo name
         */
        var name: String,
        /**
         * Path to photo file, or remote resource
         */
        var path: String,
        var width: Int,
        var height: Int,
        /**
         * Thumbnail resource
         */
        var tmb: String?,
        /**
         * Parent Folder
         */
        @ColumnInfo(name = "media_folder") var parentPath: String,
        /**
         * Creation/upload time
         */
        @ColumnInfo(name = "media_modified") val modified: Long,
        /**
         * Indicates whether the Photo is selected
         */
        var selected: Boolean,
        /**
         * Indicates whether we should use network loader to load and display this photo
         */
        var network: Boolean
) : Serializable
