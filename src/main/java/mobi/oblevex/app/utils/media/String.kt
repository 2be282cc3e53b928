/*
 * Path helpers that split on the last slash, and a case-insensitive canonical key for comparing
 * paths.
 */
package mobi.oblevex.app.utils.media

import java.io.File
import java.io.IOException

fun String.getParentPath() = removeSuffix("/${getFilenameFromPath()}")

fun String.getFilenameFromPath() = substring(lastIndexOf("/") + 1)

/**
 * Falls back to lowercasing the raw string when canonical resolution throws.
 */
fun String.getDistinctPath(): String {
    return try {
        File(this).canonicalPath.toLowerCase()
    } catch (e: IOException) {
        toLowerCase()
    }
}
