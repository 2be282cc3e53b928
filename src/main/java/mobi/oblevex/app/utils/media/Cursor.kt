/*
 * Cursor column readers, plus a folder sort that moves folders named exactly Camera to the front.
 */
package mobi.oblevex.app.utils.media

import android.database.Cursor
import mobi.oblevex.app.beans.PhotoFolder

fun Cursor.getStringValue(key: String) = getString(getColumnIndex(key))

fun Cursor.getIntValue(key: String) = getInt(getColumnIndex(key))

fun getFilteredFolders(source: List<PhotoFolder>): MutableList<PhotoFolder> {
    return source.sortedWith(Comparator { p1, p2 ->
        val flag1 = p1.name != "Camera"
        val flag2 = p2.name != "Camera"
        // Camera gets false, and false sorts before true; sortedWith is stable, so all other
        // folders keep their order.
        return@Comparator compareValues(flag1, flag2)
    }).toMutableList()
}
