/*
 * Shows a paged grid of photo tiles and a press-and-hold preview for them. Each bind works out an
 * item's selected flag from the list of selected paths, sizes the tile's overlays to a square of
 * `size`, and shows the selected or low-resolution badge. During a long press, the preview shows
 * the tile's image and then loads the full image behind it. Tapping a tile, or releasing over the
 * preview's action button, sends the item to the listener. Subclasses supply the image loading and
 * the two URLs.
 */
package mobi.oblevex.app.ui.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil

import com.squareup.picasso.Picasso

import mobi.oblevex.app.R
import mobi.oblevex.app.beans.ImageActions
import mobi.oblevex.app.beans.PhotoMedia
import mobi.oblevex.app.beans.isLowResolution
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop

/**
 * `size` is the side length in pixels of each square tile; `listener` receives tile taps and
 * preview action releases.
 */
abstract class BaseMediaAdapter(
    val peekAndPop: PeekAndPop,
    val size: Int,
    val listener: Listener,
) :
    PagedListAdapter<PhotoMedia,MediaViewHolder> (DIFF_CALLBACK) {

    private val peekView: View = peekAndPop.peekView
    private val peekImageView: ImageView = peekView.findViewById(R.id.image_pop)
    private val peekSelectImageView: ImageView = peekView.findViewById(R.id.select_icon)
    private val peekBtnView: TextView = peekView.findViewById(R.id.action_pop)
    private val peekWrapperView: View = peekView.findViewById(R.id.icon_wrapper)
    /**
     * Holds paths, not items; it is compared against `PhotoMedia.path` on every bind, and null
     * means nothing is selected.
     */
    private var selected: List<String>? = null
    /**
     * Rebinds every row, so each item's `selected` flag is worked out again from the new path
     * list.
     */
    fun setSelected(photos: List<String>?) {
        selected = photos
        notifyDataSetChanged()
    }

    init {
        peekAndPop.setOnGeneralActionListener(object : PeekAndPop.OnGeneralActionListener {
            override fun onPeek(
                peekView: View,
                position: Int,
                drawable: Drawable?,
                deviceImage: PhotoMedia?
            ) {
                // The action label and icon flip with the current selection, so the same button
                // either selects or unselects.
                if (deviceImage != null) {
                    peekBtnView.setText(if (deviceImage.selected) R.string.btn_unselect else R.string.btn_select)
                    peekSelectImageView.setImageResource(if (deviceImage.selected) R.drawable.ic_ig_unselect else R.drawable.ic_ig_select)
                    // The thumbnail drawable from the pressed tile is shown at once and used as
                    // the placeholder, so the preview stays filled until the original image
                    // arrives.
                    if (drawable != null) {
                        peekImageView.setImageDrawable(drawable)
                        Picasso.get()
                            .load(getOriginalUrl(deviceImage))
                            .fit()
                            .noFade()
                            .placeholder(drawable)
                            .centerCrop()
                            .into(peekImageView)
                    } else {
                        Picasso.get()
                            .load(getOriginalUrl(deviceImage))
                            .fit()
                            .centerCrop()
                            .into(peekImageView)
                    }
                }

            }

            override fun onPeek(
                peekView: View?,
                position: Int,
                drawable: Drawable?,
                imageActions: ImageActions?
            ) {

            }


            override fun onPop(peekView: View, position: Int) {

            }
        })
        // Registering `action_pop` as a hold-and-release target is what makes the `onHold`,
        // `onLeave` and `onRelease` callbacks below fire for it.
        peekAndPop.addHoldAndReleaseView(R.id.action_pop)
        peekAndPop.setOnHoldAndReleaseListener(object : PeekAndPop.OnHoldAndReleaseListener {
            // Bounce-in for the icon wrapper: it starts at +20, moves by -30 to -10 over 100 ms,
            // then moves by +10 back to 0 over 150 ms with deceleration.
            override fun onHold(peekView: View, position: Int) {
                peekWrapperView.setTranslationY(20F)
                peekWrapperView.setVisibility(View.VISIBLE)
                peekWrapperView.animate()
                    .translationYBy(-30F).setDuration(100)
                    .withEndAction(object : Runnable {
                        override fun run() {
                            peekWrapperView.animate()
                                .translationYBy(10F)
                                .setInterpolator(DecelerateInterpolator())
                                .setDuration(150)
                        }
                    })
            }

            override fun onLeave(peekView: View?, position: Int) {
                peekWrapperView.setVisibility(View.GONE)
            }

            override fun onRelease(holder: BasePhotoAdapter.ViewHolder?, position: Int) {

            }

            // Uses the same rule as a tile tap. A selected item always goes to `onPhotoClick`. An
            // unselected low-resolution item goes to `onLowClick`, and any other item goes to
            // `onPhotoClick`. Nothing is reported if the position has no loaded item yet.
            override fun onRelease(holder: MediaViewHolder?, position: Int) {
                peekWrapperView.setVisibility(View.GONE)
                val item = getItem(position)
                if (item != null && holder != null) {
                    if (item.selected) {
                        listener.onPhotoClick(item)
                    } else {
                        if (item.isLowResolution()) {
                            listener.onLowClick(item)
                        } else {
                            listener.onPhotoClick(item)
                        }
                    }
                }
            }

            override fun onRelease(peekView: View?, position: Int) {

            }


        })
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        // The photo's parent must be a RelativeLayout, or this cast throws before the try block.
        // The photo's own params are resized in place, and the overlays get the same square size.
        val params =
            (holder.photo.layoutParams as (RelativeLayout.LayoutParams))
        params.height = size
        params.width = size
        holder.wrapperSelected.setLayoutParams(params)
        holder.click.setLayoutParams(params)
        holder.low.setLayoutParams(params)
        holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP)
        try {
            val deviceImage = getItem(position)
            if (deviceImage != null) {
                // Matching is by exact path. For example, if `selected` holds "a.jpg" and the
                // item's path is "a.jpg", the item is marked selected; with a null list every item
                // is unselected.
                val cur_select =
                    selected?.firstOrNull({ path: String? -> path == deviceImage.path })
                if (cur_select != null) {
                    deviceImage.selected = true
                } else {
                    deviceImage.selected = false
                }
                holder.click.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (deviceImage.selected) {
                            listener.onPhotoClick(deviceImage)
                        } else {
                            if (deviceImage.isLowResolution()) {
                                listener.onLowClick(deviceImage)
                            } else {
                                listener.onPhotoClick(deviceImage)
                            }
                        }
                    }
                })
                holder.wrapperSelected.setVisibility(if (deviceImage.selected) View.VISIBLE else View.GONE)
                // The low-resolution badge appears only on unselected items. A selected low-res
                // item shows just the selected overlay.
                holder.low.setVisibility(
                    if ((!deviceImage.selected && deviceImage.isLowResolution())) View.VISIBLE else View.GONE
                )
                loadImage(holder.photo, deviceImage)
                // Re-registered on every bind, so the long press is tied to the position and item
                // currently shown by this holder.
                peekAndPop.addLongClickView(holder, position, deviceImage)
            }
        } catch (_: Exception) {

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.grid_item_tile, parent, false)
        return MediaViewHolder(view)
    }

    companion object {
        /**
         * Items are matched by id; content equality uses `PhotoMedia` equals, which decides
         * whether a matched row is rebound.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PhotoMedia>() {
            override fun areContentsTheSame(
                oldItem: PhotoMedia, newItem: PhotoMedia
            ) = oldItem == newItem

            // Items are identified by their id.
            override fun areItemsTheSame(oldItem: PhotoMedia, newItem: PhotoMedia) =
                oldItem.id == newItem.id
        }
    }

    abstract fun loadImage(photo: ImageView, deviceImage: PhotoMedia)
    abstract fun getOriginalUrl(deviceImage: PhotoMedia): String
    abstract fun getThumbnailUrl(deviceImage: PhotoMedia): String


    interface Listener {
        fun onPhotoClick(selected: PhotoMedia)
        fun onLowClick(deviceImage: PhotoMedia)
    }
}
