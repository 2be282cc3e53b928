/*
 * Supplies BaseAlbumAdapter with on-device albums. Each tile shows the album's first image, using
 * its thumbnail path when there is one and the full image path otherwise, and loads it from a
 * local File. Clicks resolve the album from the clicked view's position tag.
 */
package mobi.oblevex.app.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.AlbumActions;
import mobi.oblevex.app.beans.ImageActions;

public class GridAlbumAdapter extends BaseAlbumAdapter {

    public GridAlbumAdapter(int size, List<AlbumActions> albums, Listener listener) {
        super(size, albums, listener);
    }

    @Override
    public void loadImage(ImageView holder, int position) {
        // For an empty album getThumbnailUrl returns null, and new File(null) throws
        // NullPointerException. That lands here and sets the placeholder as the background
        // instead.
        try {
            Picasso.get()
                    .load(new File(getThumbnailUrl(position)))
                    .centerCrop()
                    .fit()
                    .placeholder(R.drawable.image_placeholder)
                    .into(holder);
        } catch (Exception e) {
            holder.setBackgroundResource(R.drawable.image_placeholder);
        }
    }

    @Override
    public String getThumbnailUrl(int position) {
        try {
            // Only an empty image list is caught and mapped to null; a null image list still
            // throws.
            ImageActions image = albums.get(position).getImages().get(0);
            return image.getThumbnailData() != null ? image.getThumbnailData() : image.getImageData();
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return (view) -> {
            // The clicked view's tag must hold the Integer position.
            int position = (int) view.getTag();
            AlbumActions album = albums.get(position);
            if (listener != null) {
                listener.onAlbumClick(album);
            }
        };
    }
}
