/*
 * Holds the text, icon, arrow and clickable root views of one action row, looked up once so
 * binding does not repeat findViewById.
 */
package mobi.oblevex.app.ui.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mobi.oblevex.app.R

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val text = itemView.findViewById<TextView>(R.id.text)
    val icon = itemView.findViewById<ImageView>(R.id.icon)
    val arrow = itemView.findViewById<View>(R.id.arrow)
    val root = itemView.findViewById<View>(R.id.root)
}
