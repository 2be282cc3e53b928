/*
 * Room converters store List<String> as JSON text with Gson, so ["a","b"] becomes "[\"a\",\"b\"]",
 * and null maps to null both ways.
 */
package mobi.oblevex.app.repo.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {

    @TypeConverter
    fun stringListFromString(value: String?): List<String>? {
        if (value == null)
            return null
        // The TypeToken keeps the element type that erasure would drop.
        val listType = object : TypeToken<List<String>>() {

        }.type
        return Gson().fromJson<List<String>>(value, listType)
    }

    @TypeConverter
    fun stringListToString(list: List<String>?): String? {
        if (list == null)
            return null

        return Gson().toJson(list)
    }
}
