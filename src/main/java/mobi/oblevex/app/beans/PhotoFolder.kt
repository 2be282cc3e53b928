package mobi.oblevex.app.beans

import java.io.Serializable

/**
 * Container for Photo's Folder
 */
data class PhotoFolder(
        /**
         * Folder id
         */
        var id: Long?,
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
