/*
 * Supplies BasePhotoAdapter with network images, taking thumbnail and full-size URLs from each
 * NetworkImage and loading thumbnails center-cropped to fit the tile.
 */
package mobi.oblevex.app.ui.adapters;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkImage;
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop;

public class InstagramPhotoAdapter extends BasePhotoAdapter {

    public InstagramPhotoAdapter(PeekAndPop peekAndPop, int size, Listener listener) {
        super(peekAndPop, size, listener);
    }

    @Override
    public String getThumbnailUrl(ImageActions item) {
        // A null item yields an empty string instead of a URL, unlike the Facebook variant, which
        // throws.
        NetworkImage image = (NetworkImage) item;
        return image != null ? image.getThumbnailData() : "";
    }

    @Override
    public String getOriginalUrl(ImageActions item) {
        NetworkImage image = (NetworkImage) item;
        return image != null ? image.getImageData() : "";
    }

    @Override
    public void loadImage(ImageView holder, ImageActions image) {
        Picasso.get()
                .load(getThumbnailUrl(image))
                .fit()
                .centerCrop()
                .into(holder);
    }

}
