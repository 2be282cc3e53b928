/*
 * Shows a RealmList of DbImage entries as fixed-size square tiles. Each tile is sized and spaced
 * from the size and margin given to the constructor, and its local image file is loaded with
 * Picasso behind a placeholder. ButterKnife fills the holder's tile field when the holder is
 * created.
 */
package mobi.oblevex.app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.realm.RealmList;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.DbImage;

public class TilesAdapter extends RecyclerView.Adapter<TilesAdapter.ViewHolder> {
  private RealmList<DbImage> order;
  private float size;
  private float margin;

  public TilesAdapter(RealmList<DbImage> order, float size, float margin) {
    this.order = order;
    this.size = size;
    this.margin = margin;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(getResId(), parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // The cast requires the tile's parent in tile_item to be a LinearLayout; any other parent type
    // throws ClassCastException.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tile.getLayoutParams();

    // Size is truncated, margins are rounded, and vertical margins are doubled: with size 100.7
    // and margin 2.4 the tile is 100x100 with 2 px left and right and 5 px (round of 4.8) top and
    // bottom.
    params.height = (int) size;
    params.width = (int) size;
    params.leftMargin = Math.round(margin);
    params.rightMargin = Math.round(margin);
    params.topMargin = Math.round(margin * 2);
    params.bottomMargin = Math.round(margin * 2);

    holder.tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // Every entry must be non-null, since getImageFileForUpload is called on it directly.
    String image = "file://" + order.get(position).getImageFileForUpload();

    Picasso.get()
        .load(image)
        .centerCrop()
        .fit()
        .placeholder(R.drawable.image_placeholder)
        .into(holder.tile);
  }

  @Override
  public int getItemCount() {
    return order.size();
  }

  private int getResId() {
    return R.layout.tile_item;
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tile)
    ImageView tile;

    ViewHolder(View v) {
      super(v);
      ButterKnife.bind(this, v);
    }

  }
}
