/*
 * RecyclerView adapter shared by album grids. It inflates a card for each album, makes the album
 * image a square of the given size and shows the album's name and image count. Subclasses supply
 * the card click listener and the image loading. The adapter position is stored as the tag on the
 * card and its child views, so a single shared listener can tell which album was tapped.
 */
package mobi.oblevex.app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.AlbumActions;

/**
 * Base implementation of Adapter for albums
 */
public abstract class BaseAlbumAdapter extends RecyclerView.Adapter<BaseAlbumAdapter.ViewHolder> {

    protected Listener listener;
    protected List<AlbumActions> albums;
    /**
     * Side length in pixels applied to each album image's width and height.
     */
    private int size;

    BaseAlbumAdapter(int size, List<AlbumActions> albums, Listener listener) {
        this.albums = albums;
        this.size = size;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getResId(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The params are changed in place and cast to RelativeLayout.LayoutParams, so the image's
        // parent in the item layout must be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.albumImage.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;

        holder.albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Tags are refreshed on every bind because recycled holders otherwise keep the position of
        // the album they showed before.
        holder.albumImage.setTag(position);
        holder.albumName.setTag(position);
        holder.albumImagesCount.setTag(position);
        holder.cardAlbum.setTag(position);

        holder.albumName.setText(albums.get(position).getDisplayName());

        // With a selection, the text reads total then selected in brackets: 12 images with 3
        // selected show "12 (3)". With 0 selected it shows just "12".
        if (albums.get(position).getSelected() > 0) {
            holder.albumImagesCount.setText(
                    String.format("%s (%s)", String.valueOf(albums.get(position).getImages().size()), String.valueOf(albums.get(position).getSelected()))
            );
        } else {
            holder.albumImagesCount.setText(String.valueOf(albums.get(position).getImages().size()));
        }

        loadImage(holder.albumImage, position);

        // Every card gets a listener from the subclass, which tells albums apart by the card's tag
        // set above.
        holder.cardAlbum.setOnClickListener(getOnClickListener());
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty grid instead of failing.
        return albums != null ? albums.size() : 0;
    }

    private int getResId() {
        return R.layout.grid_item_card;
    }

    public abstract View.OnClickListener getOnClickListener();

    public abstract String getThumbnailUrl(int position);

    public abstract void loadImage(ImageView imageView, int position);

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView albumImage;
        private TextView albumName;
        private TextView albumImagesCount;
        private CardView cardAlbum;

        ViewHolder(View view) {
            super(view);
            albumImage = view.findViewById(R.id.albumGridItemImage);
            cardAlbum = view.findViewById(R.id.card_album);
            albumName = view.findViewById(R.id.albumsListAlbumName);
            albumImagesCount = view.findViewById(R.id.albumsListImagesCount);
        }
    }

    public interface Listener {
        void onAlbumClick(AlbumActions album);
    }
}
