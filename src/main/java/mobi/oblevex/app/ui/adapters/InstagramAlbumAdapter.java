/*
 * Album adapter in which both the thumbnail and the click handler resolve to the first album in
 * the list; the position argument is not used to pick an album.
 */
package mobi.oblevex.app.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

import mobi.oblevex.app.beans.AlbumActions;

public class InstagramAlbumAdapter extends BaseAlbumAdapter {

    public InstagramAlbumAdapter(int size, List<AlbumActions> albums, Listener listener) {
        super(size, albums, listener);
    }

    @Override
    public void loadImage(ImageView holder, int position) {
    }

    @Override
    public String getThumbnailUrl(int position) {
        // Throws IndexOutOfBoundsException when there are no albums or the first album has no
        // images.
        AlbumActions album = albums.get(0);
        return album.getImages().get(0).getThumbnailData();
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return (view) -> {
            AlbumActions album = albums.get(0);
            if (listener != null) {
                listener.onAlbumClick(album);
            }
        };
    }

}
