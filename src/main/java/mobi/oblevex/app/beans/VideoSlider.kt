package mobi.oblevex.app.beans

/**
 * Container for Application End Session Videos
 */
data class VideoSlider(val bg: Int, val text: Int)
