/*
 * Shows the images of a PreOrder as a RecyclerView grid of tiles. getItemCount and
 * onBindViewHolder both read order.getImages(), so the list size and each index line up. Every
 * position is reported as ITEM_TILE, whose layout getResId picks, and each bound tile loads its
 * image file through Picasso. A tap on a tile goes back to the Listener as onEditClick with that
 * tile's position.
 */
package mobi.oblevex.app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.ui.views.SquareImageView;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {
  /**
   * View types: getResId maps each one to a layout, and onBindViewHolder uses the holder's type to
   * choose which click handler to wire.
   */
  private static final int ITEM_PLUS = 0;
  private static final int ITEM_TILE = 1;
  private static final int ITEM_LAST = 2;
  private PreOrder order;
  private Listener listener;

  public ReviewAdapter(PreOrder order, Listener listener) {
    this.order = order;
    this.listener = listener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(getResId(viewType), parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    if (holder.getItemViewType() != ITEM_TILE) {
      if (holder.getItemViewType() == ITEM_LAST) {
        holder.add_last.setOnClickListener(v -> {
          if (listener != null) {
            listener.onAddClick(false);
          }
        });
      } else {
        holder.add.setOnClickListener(v -> {
          if (listener != null) {
            listener.onAddClick(true);
          }
        });
      }
      return;
    }
    holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // An entry may be null; then the tile keeps its default square setting and no image is loaded
    // into it.
    DbImage image = order.getImages().get(position);
    if (image != null) {
      holder.photo.setSquare(true);
    }
    holder.photo.setOnClickListener(v -> {
      if (listener != null) {
        listener.onEditClick(position);
      }
    });
    if (image != null) {
      String image_uri = "file://" + image.getImageFileForUpload();
      Picasso.get()
          .load(image_uri)
          .centerCrop()
          .fit()
          .into(holder.photo);
    }
  }

  @Override
  public int getItemCount() {
    return order.getImages().size();
  }

  private int getResId(int viewType) {
    switch (viewType) {
      case ITEM_TILE:
        return R.layout.review_item;
      case ITEM_LAST:
        return R.layout.add_review_item_last;
      default:
      // Any view type not listed falls through to the plain add layout.
      case ITEM_PLUS:
        return R.layout.add_review_item;
    }
  }

  @Override
  public int getItemViewType(int position) {
    return ITEM_TILE;
  }

  public interface Listener {
    /**
     * True comes from the add view of an ITEM_PLUS row, false from the add_last view of an
     * ITEM_LAST row.
     */
    void onAddClick(boolean not_last);

    void onEditClick(int position);
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private SquareImageView photo;
    private View add;
    private View add_last;

    ViewHolder(View v) {
      super(v);
      photo = v.findViewById(R.id.photo);
      add = v.findViewById(R.id.add_click);
      add_last = v.findViewById(R.id.add_click_last);
    }
  }
}
