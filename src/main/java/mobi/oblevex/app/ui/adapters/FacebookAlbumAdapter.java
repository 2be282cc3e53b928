/*
 * Supplies BaseAlbumAdapter with Facebook albums: each thumbnail comes from the album's cover
 * image and is loaded with Picasso behind a placeholder. A click resolves the album from the
 * clicked view's position tag.
 */
package mobi.oblevex.app.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.AlbumActions;
import mobi.oblevex.app.beans.NewFacebookAlbum;

public class FacebookAlbumAdapter extends BaseAlbumAdapter {

    public FacebookAlbumAdapter(int size, List<AlbumActions> albums, Listener listener) {
        super(size, albums, listener);
    }

    @Override
    public void loadImage(ImageView holder, int position) {
        Picasso.get()
                .load(getThumbnailUrl(position))
                .centerCrop()
                .fit()
                .placeholder(R.drawable.image_placeholder)
                .into(holder);
    }

    @Override
    public String getThumbnailUrl(int position) {
        // Every element must be a NewFacebookAlbum with a non-null cover, or this throws.
        NewFacebookAlbum album = (NewFacebookAlbum) albums.get(position);
        return album.getCover().getThumbnailData();
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return (view) -> {
            // The clicked view's tag must hold the Integer position; the cast unboxes it.
            int position = (int) view.getTag();
            NewFacebookAlbum album = (NewFacebookAlbum) albums.get(position);
            if (listener != null) {
                listener.onAlbumClick(album);
            }
        };
    }
}
