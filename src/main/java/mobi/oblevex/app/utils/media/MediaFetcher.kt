/*
 * Scans the images content provider for photo paths, stores each file that still exists as a
 * PhotoMedia in the repository, and stores the folders holding them as PhotoFolder entries.
 * getFoldersToScan builds a LIKE selection and its arguments from the same filter bits and runs
 * the query. It then hands the cursor to parseCursor, which closes it through use and returns the
 * folder paths with duplicates removed by getDistinctPath. Any exception during the scan yields an
 * empty list.
 */
package mobi.oblevex.app.utils.media

import android.database.Cursor
import android.net.Uri
import java.io.File
import mobi.oblevex.app.beans.PhotoFolder
import mobi.oblevex.app.beans.PhotoMedia
import mobi.oblevex.app.repo.DataRepo
import mobi.oblevex.app.utils.ImageUtils
import mobi.oblevex.app.utils.ImagesProvider

class MediaFetcher(val repo: DataRepo) {

    fun getFoldersToScan(): ArrayList<String> {
        var folders: ArrayList<String> = arrayListOf()
        try {
            val uri = ImagesProvider.IMAGES_URI
            val projection = arrayOf("_data", "width", "height")

            // With the default filter both builders give six entries: four extension patterns,
            // then %.jpg and %.jpeg again. The ? placeholders and the arguments therefore stay
            // paired.
            val filterMedia = TYPE_DEFAULT_FILTER
            val selection = getSelectionQuery(filterMedia)
            val selectionArgs = getSelectionArgsQuery(filterMedia).toTypedArray()

            val cursor = repo.getAppContext().contentResolver.query(uri, projection, selection, selectionArgs, null)
            val newFolders = cursor.parseCursor()

            newFolders.mapTo(folders) { it }

            cursor?.close()

            val photoFolders = arrayListOf<PhotoFolder>()
            folders.forEach {
                // The display name is the last path segment with its first letter made upper case.
                // For example, /sdcard/DCIM/camera becomes Camera, which the Camera-first sort in
                // Cursor.kt matches.
                photoFolders.add(PhotoFolder(null, it, it.getFilenameFromPath().capitalize(), System.currentTimeMillis()))
            }

            repo.addFolders(photoFolders)
        } catch (e: Exception) {
            // any failure while scanning yields no folders
            folders = arrayListOf()
        }

        return folders
    }

    /**
     * Adds one "_data LIKE ? OR " for every pattern that getSelectionArgsQuery adds for the same
     * bit, so the two methods must change together. trim and removeSuffix drop the trailing OR,
     * giving for example "_data LIKE ? OR _data LIKE ?". A filter of 0 gives an empty string.
     */
    private fun getSelectionQuery(filterMedia: Int): String {
        val selection = StringBuilder()
        if (filterMedia and TYPE_IMAGES != 0) {
            for (a in 0 until getPhotoExtensions().size) {
                selection.append("_data LIKE ? OR ")
            }
        }

        if (filterMedia and TYPE_PORTRAITS != 0) {
            selection.append("_data LIKE ? OR ")
            selection.append("_data LIKE ? OR ")
        }

        if (filterMedia and TYPE_GIFS != 0) {
            selection.append("_data LIKE ? OR ")
        }

        return selection.toString().trim().removeSuffix("OR")
    }

    private fun getSelectionArgsQuery(filterMedia: Int): ArrayList<String> {
        val selectionArgs = ArrayList<String>()
        if (filterMedia and TYPE_IMAGES != 0) {
            // Each extension becomes a pattern such as %.jpg, which matches any path ending in
            // that extension.
            getPhotoExtensions().mapTo(selectionArgs) { "%$it" }
        }

        if (filterMedia and TYPE_PORTRAITS != 0) {
            selectionArgs.add("%.jpg")
            selectionArgs.add("%.jpeg")
        }

        if (filterMedia and TYPE_GIFS != 0) {
            selectionArgs.add("%.gif")
        }

        return selectionArgs
    }

    private fun Cursor?.parseCursor(): LinkedHashSet<String> {
        // Files directly inside this folder are still stored as photos, but the folder is not
        // returned.
        val ignoredFolders = arrayListOf("/storage/emulated/legacy")

        val excludedFolders = ArrayList<String>()
        val curFolders = HashSet<String>()

        this?.use {
            if (it.moveToFirst()) {
                do {
                    val filePath = it.getStringValue("_data")
                    val width = it.getIntValue("width")
                    val height = it.getIntValue("height")

                    val file = File(filePath)
                    // Rows whose file no longer exists on disk are skipped, so they get neither a
                    // photo nor a folder.
                    if (file.exists()) {
                        val fileFolder = file.parent
                        if (fileFolder != null) {
                            val lastModified = file.lastModified()
                            val name = file.name
                            val thumbnailURL = ImageUtils().getThumbnailURL(repo.getAppContext(), Uri.fromFile(file))
                            repo.addPhoto(PhotoMedia(null, name, filePath, width, height, thumbnailURL,
                                    fileFolder, lastModified, false, false))

                            if (!excludedFolders.contains(fileFolder) && !ignoredFolders.contains(fileFolder)) {
                                curFolders.add(fileFolder)
                            }
                        }
                    }
                } while (it.moveToNext())
            }
        }

        excludedFolders.forEach {
            addFolder(curFolders, it)
        }

        // Paths that differ only in case or resolve to the same canonical file collapse into one
        // entry. Which spelling is kept depends on the HashSet's iteration order.
        return curFolders.toHashSet().distinctBy { it.getDistinctPath() }.toCollection(LinkedHashSet())
    }

    /**
     * Adds the folder and, recursively, every subdirectory below it. listFiles returns null for
     * non-directories or on I/O failure, which ends that branch.
     */
    private fun addFolder(curFolders: HashSet<String>, folder: String) {
        curFolders.add(folder)
        File(folder).listFiles()?.forEach {
            if (it.isDirectory) {
                addFolder(curFolders, it.absolutePath)
            }
        }
    }
}
