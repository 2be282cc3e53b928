/*
 * Supplies BasePhotoAdapter with network images: the thumbnail and full-size URLs come straight
 * from each NetworkImage. Thumbnails are loaded center-cropped to fit, with a placeholder shown
 * while loading.
 */
package mobi.oblevex.app.ui.adapters;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkImage;
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop;

public class FacebookPhotoAdapter extends BasePhotoAdapter {

    public FacebookPhotoAdapter(PeekAndPop peekAndPop, int size, List<ImageActions> data, Listener listener) {
        super(peekAndPop, size, listener);
    }

    @Override
    public String getThumbnailUrl(ImageActions item) {
        // There is no null check: a null item throws NullPointerException, and a non-NetworkImage
        // throws ClassCastException.
        return ((NetworkImage) item).getThumbnailData();
    }

    @Override
    public String getOriginalUrl(ImageActions item) {
        return ((NetworkImage) item).getImageData();
    }

    @Override
    public void loadImage(ImageView holder, ImageActions image) {
        // fit() sizes the request to the ImageView's measured bounds, so the view must be laid out
        // or pending layout.
        Picasso.get()
                .load(getThumbnailUrl(image))
                .centerCrop()
                .fit()
                .placeholder(R.drawable.image_placeholder)
                .into(holder);
    }

}
