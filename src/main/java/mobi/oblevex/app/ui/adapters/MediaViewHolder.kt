/*
 * Finds the tile's subviews once, when the holder is created, so binds can reuse them. Every field
 * except `category` is non-null, so layout inflation must provide those ids or construction fails.
 */
package mobi.oblevex.app.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import mobi.oblevex.app.R

class MediaViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val photo: ImageView
    val wrapperSelected: RelativeLayout
    val click: View
    val low :View
    /**
     * Nullable because `findViewById` returns null when the inflated layout has no `category`
     * view.
     */
    val category: TextView?

    init {
        photo = itemView.findViewById(R.id.photo)
        wrapperSelected = itemView.findViewById(R.id.wrapper_selected)
        click = itemView.findViewById(R.id.click)
        low = itemView.findViewById(R.id.wrapper_low_resolution)
        category = itemView.findViewById(R.id.category)
    }
}
