/*
 * Builds a MediaStore query that matches media file paths by extension. Each TYPE_ flag set in a
 * bitmask adds one DATA LIKE ? clause per extension to the selection. In the same order, it adds
 * one "%<extension>" value to the arguments, which keeps placeholders and values paired. The
 * public getSelection and getArgs use only TYPE_IMAGES.
 */
package mobi.oblevex.app.utils

import android.provider.MediaStore

/**
 * Powers of two, so types can be combined with or and tested with and.
 */
const val TYPE_IMAGES = 1
const val TYPE_VIDEOS = 2
const val TYPE_GIFS = 4
const val TYPE_RAWS = 8
const val TYPE_SVGS = 16
const val TYPE_PORTRAITS = 32

fun getPhotoExtensions() = arrayOf(".jpg", ".png", ".jpeg", ".bmp", ".webp", ".heic", ".heif")

fun getVideoExtensions() = arrayOf(".mp4", ".mkv", ".webm", ".avi", ".3gp", ".mov", ".m4v", ".3gpp")

fun getAudioExtensions() = arrayOf(".mp3", ".wav", ".wma", ".ogg", ".m4a", ".opus", ".flac", ".aac")

fun getRawExtensions() = arrayOf(".dng", ".orf", ".nef", ".arw", ".rw2", ".cr2", ".cr3")

fun getProjection() = arrayOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID)

fun getSelection() = getSelectionQuery(TYPE_IMAGES)

fun getArgs() = getSelectionArgsQuery(TYPE_IMAGES).toTypedArray()

private fun getSelectionQuery(filterMedia: Int): String {
    val builder = StringBuilder()

    if (filterMedia and TYPE_IMAGES != 0) {
        getPhotoExtensions().forEach { builder.append(MediaStore.Images.Media.DATA + " LIKE ? OR ") }
    }

    if (filterMedia and TYPE_PORTRAITS != 0) {
        builder.append(MediaStore.Images.Media.DATA + " LIKE ? OR ")
        builder.append(MediaStore.Images.Media.DATA + " LIKE ? OR ")
    }

    if (filterMedia and TYPE_VIDEOS != 0) {
        getVideoExtensions().forEach { builder.append(MediaStore.Images.Media.DATA + " LIKE ? OR ") }
    }

    if (filterMedia and TYPE_GIFS != 0) {
        builder.append(MediaStore.Images.Media.DATA + " LIKE ? OR ")
    }

    if (filterMedia and TYPE_RAWS != 0) {
        getRawExtensions().forEach { builder.append(MediaStore.Images.Media.DATA + " LIKE ? OR ") }
    }

    if (filterMedia and TYPE_SVGS != 0) {
        builder.append(MediaStore.Images.Media.DATA + " LIKE ? OR ")
    }

    // Removes the last dangling OR; for TYPE_IMAGES the seven photo extensions give seven clauses
    // joined by six ORs. A mask with no known flags gives an empty selection.
    return builder.toString().trim().removeSuffix("OR")
}

/**
 * Must add values in exactly the same flag order as getSelectionQuery, because SQLite binds ?
 * placeholders by position.
 */
private fun getSelectionArgsQuery(filterMedia: Int): ArrayList<String> {
    val args = ArrayList<String>()
    if (filterMedia and TYPE_IMAGES != 0) {
        getPhotoExtensions().forEach { args.add("%$it") }
    }

    if (filterMedia and TYPE_PORTRAITS != 0) {
        args.add("%.jpg")
        args.add("%.jpeg")
    }

    if (filterMedia and TYPE_VIDEOS != 0) {
        getVideoExtensions().forEach { args.add("%$it") }
    }

    if (filterMedia and TYPE_GIFS != 0) {
        args.add("%.gif")
    }

    if (filterMedia and TYPE_RAWS != 0) {
        getRawExtensions().forEach { args.add("%$it") }
    }

    if (filterMedia and TYPE_SVGS != 0) {
        args.add("%.svg")
    }

    return args
}
