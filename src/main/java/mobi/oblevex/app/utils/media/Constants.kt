/*
 * Bit flags for media types and the photo file extensions that MediaFetcher turns into path
 * filters.
 */
package mobi.oblevex.app.utils.media

// for MediaFetcher

fun getPhotoExtensions() = arrayOf(".jpg", ".png", ".jpeg", ".bmp")

const val TYPE_IMAGES = 1

const val TYPE_PORTRAITS = 32

const val TYPE_GIFS = 4

const val TYPE_DEFAULT_FILTER = TYPE_IMAGES or TYPE_PORTRAITS
