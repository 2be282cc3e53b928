package mobi.oblevex.app.beans

import java.io.Serializable

/**
 * Single Photo container
 */
data class PhotoMedia(
        /**
         * Photo private ID
         */
        var id: Long?,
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
        var parentPath: String,
        /**
         * Creation/upload time
         */
        val modified: Long,
        /**
         * Indicates whether the Photo is selected
         */
        var selected: Boolean,
        /**
         * Indicates whether we should use network loader to load and display this photo
         */
        var network: Boolean
) : Serializable
