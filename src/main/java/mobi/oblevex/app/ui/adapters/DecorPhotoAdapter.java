/*
 * Shows a RecyclerView grid that mixes category header strings with selectable image tiles, and
 * drives one shared peek preview for long-pressed tiles. Each element of the data list picks its
 * row type: ImageActions become tiles and anything else is bound as a String header. A tap on a
 * tile and a release over the preview's action button run the same three-way rule. A selected
 * image is unselected, an unselected low-resolution image goes to Listener.onLowClick, and any
 * other image is selected. The preview subviews are looked up once in the constructor and reused
 * for every tile, and the release handler reads the list set by setData.
 */
package mobi.oblevex.app.ui.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkImage;
import mobi.oblevex.app.beans.PhotoMedia;
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop;

public class DecorPhotoAdapter extends RecyclerView.Adapter<BasePhotoAdapter.ViewHolder> {

    /**
     * Row view types; getResId maps HEADER to the header layout and any other value to the grid
     * tile layout.
     */
    public static final int HEADER = 0;
    public static final int ITEM = 1;

    /**
     * Edge length in pixels given to both the width and height of each tile's photo and overlay
     * layers during binding.
     */
    protected int size;
    protected Listener listener;
    /**
     * Mixed list of String category names and ImageActions. The same positions index the
     * RecyclerView rows and the peek release callback.
     */
    protected List<Object> data;
    /**
     * Must be non-null, since the constructor immediately reads its peek view and registers
     * listeners on it.
     */
    private PeekAndPop peekAndPop;
    private ImageView peekImageView;
    private ImageView peekSelectImageView;
    private TextView peekBtnView;
    private View peekView;
    private View peekWrapperView;

    public DecorPhotoAdapter(PeekAndPop peekAndPop, int size, Listener listener) {
        this.size = size;
        this.listener = listener;
        this.peekAndPop = peekAndPop;
        // The preview layout must contain image_pop, select_icon, action_pop and icon_wrapper;
        // these references are shared by every peek.
        peekView = this.peekAndPop.getPeekView();
        peekImageView = peekView.findViewById(R.id.image_pop);
        peekSelectImageView = peekView.findViewById(R.id.select_icon);
        peekBtnView = peekView.findViewById(R.id.action_pop);
        peekWrapperView = peekView.findViewById(R.id.icon_wrapper);
        this.peekAndPop.setOnGeneralActionListener(new PeekAndPop.OnGeneralActionListener() {
            @Override
            public void onPeek(View view, int position, Drawable drawable, PhotoMedia template) {

            }

            @Override
            public void onPop(View view, int position) {

            }

            // The button text and icon show the opposite of the current selection, so they name
            // the action a release will perform. When the tile supplies a drawable, it is shown at
            // once and kept as Picasso's placeholder with noFade while the full image loads, so
            // the preview never goes blank.
            @Override
            public void onPeek(View view, int position, Drawable drawable, ImageActions actions) {
                peekBtnView.setText(actions.isSelected() ? R.string.btn_unselect : R.string.btn_select);
                peekSelectImageView.setImageResource(actions.isSelected() ? R.drawable.ic_ig_unselect : R.drawable.ic_ig_select);
                if (drawable != null) {
                    peekImageView.setImageDrawable(drawable);
                    Picasso.get()
                            .load(getOriginalUrl(actions))
                            .fit()
                            .noFade()
                            .placeholder(drawable)
                            .centerCrop()
                            .into(peekImageView);
                } else {
                    Picasso.get()
                            .load(getOriginalUrl(actions))
                            .fit()
                            .centerCrop()
                            .into(peekImageView);
                }
            }
        });
        // The action button is registered as a hold-and-release view before the listener below,
        // which reacts to holding, leaving and releasing over it, is attached.
        this.peekAndPop.addHoldAndReleaseView(R.id.action_pop);
        this.peekAndPop.setOnHoldAndReleaseListener(new PeekAndPop.OnHoldAndReleaseListener() {
            @Override
            public void onRelease(MediaViewHolder holder, int position) {
            }

            // Hides the floating icon, then applies the same toggle as the tile click listener in
            // onBindViewHolder; keep the two branches in step when changing either.
            @Override
            public void onRelease(BasePhotoAdapter.ViewHolder holder, int position) {
                peekWrapperView.setVisibility(View.GONE);
                ImageActions image = (ImageActions) data.get(position);
                if (image != null && holder != null) {
                    if (image.isSelected()) {
                        // setUnchecked gets the state from before the flip, so a selected image
                        // calls setUnchecked(true) and then setSelected(false).
                        image.setUnchecked(image.isSelected());
                        image.setSelected(!image.isSelected());
                        holder.wrapperSelected.setVisibility(View.GONE);
                        // After unselecting, the low-resolution badge returns only for images
                        // flagged low resolution.
                        holder.low.setVisibility(!image.isSelected() && image.isLowResolution() ? View.VISIBLE : View.GONE);
                        if (listener != null) {
                            listener.onPhotoClick(image);
                        }
                    } else if (image.isLowResolution()) {
                        if (listener != null) {
                            // The holder is pinned as non-recyclable before being passed on, so it
                            // stays bound to this image while the listener works with it.
                            holder.setIsRecyclable(false);
                            listener.onLowClick(image, holder);
                        }
                    } else {
                        image.setUnchecked(image.isSelected());
                        image.setSelected(!image.isSelected());
                        holder.wrapperSelected.setVisibility(View.VISIBLE);
                        holder.low.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onPhotoClick(image);
                        }
                    }
                }
            }

            @Override
            public void onRelease(View view, int position) {

            }

            // The icon starts 20px low, rises 30px to -10px in 100 ms, then eases back down 10px
            // to rest at 0 over 150 ms, giving a small bounce.
            @Override
            public void onHold(View view, int position) {
                peekWrapperView.setTranslationY(20);
                peekWrapperView.setVisibility(View.VISIBLE);
                peekWrapperView.animate()
                        .translationYBy(-30)
                        .setDuration(100)
                        .withEndAction(() -> peekWrapperView.animate()
                                .translationYBy(10)
                                .setInterpolator(new DecelerateInterpolator())
                                .setDuration(150));
            }

            @Override
            public void onLeave(View view, int position) {
                // Leaving the button without releasing hides the icon so no action is shown.
                peekWrapperView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stores the caller's list itself, so later edits to that list need another notify call to
     * reach the grid.
     */
    public void setData(List<Object> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BasePhotoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getResId(viewType), parent, false);
        return new BasePhotoAdapter.ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is not an ImageActions, so it is treated as a header.
        if ((data.get(position)) instanceof ImageActions) {
            return ITEM;
        }
        return HEADER;
    }

    @Override
    public void onBindViewHolder(@NonNull BasePhotoAdapter.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ITEM) {
            // One params object taken from the photo is reused for three overlay views, so all of
            // them share the same size-by-size box. The photo's parent must be a RelativeLayout
            // for the cast to hold.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.photo.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            holder.wrapperSelected.setLayoutParams(layoutParams);
            holder.click.setLayoutParams(layoutParams);
            holder.low.setLayoutParams(layoutParams);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageActions image = (ImageActions) data.get(position);
            if (image != null) {
                // The listener is replaced on every bind, capturing this position's image and
                // holder.
                holder.click.setOnClickListener(view -> {
                    if (image.isSelected()) {
                        image.setUnchecked(image.isSelected());
                        image.setSelected(!image.isSelected());
                        holder.wrapperSelected.setVisibility(View.GONE);
                        holder.low.setVisibility(!image.isSelected() && image.isLowResolution() ? View.VISIBLE : View.GONE);
                        if (listener != null) {
                            listener.onPhotoClick(image);
                        }
                    } else if (image.isLowResolution()) {
                        if (listener != null) {
                            holder.setIsRecyclable(false);
                            listener.onLowClick(image, holder);
                        }
                    } else {
                        image.setUnchecked(image.isSelected());
                        image.setSelected(!image.isSelected());
                        holder.wrapperSelected.setVisibility(View.VISIBLE);
                        holder.low.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onPhotoClick(image);
                        }
                    }
                });
                // Visibility is recomputed from the model on every bind, so a recycled holder does
                // not keep another image's overlay.
                holder.wrapperSelected.setVisibility(image.isSelected() ? View.VISIBLE : View.GONE);
                holder.low.setVisibility(!image.isSelected() && image.isLowResolution() ? View.VISIBLE : View.GONE);
                Picasso.get()
                        .load(getThumbnailUrl(image))
                        .fit()
                        .centerCrop()
                        .into(holder.photo);
                // Registers this tile with the peek helper along with its image, which later
                // reaches onPeek as the actions argument.
                peekAndPop.addLongClickView(holder, position, image);
            }
        } else {
            String category = (String) data.get(position);
            if (category != null) {
                // Strips path fragments from the header text, for example
                // "wall-decor/plants/thumbnails" becomes "plants".
                holder.category.setText(category.replace("wall-decor/", "").replace("/thumbnails", ""));
            }
        }
    }

    @Override
    public int getItemCount() {
        // With no data set, the grid is empty and getItemViewType is never asked for a position.
        return data != null ? data.size() : 0;
    }

    /**
     * A null item yields an empty string instead of a URL.
     */
    private String getThumbnailUrl(ImageActions item) {
        NetworkImage image = (NetworkImage) item;
        return image != null ? image.getThumbnailData() : "";
    }

    private String getOriginalUrl(ImageActions item) {
        NetworkImage image = (NetworkImage) item;
        return image != null ? image.getImageData() : "";
    }

    /**
     * onPhotoClick fires after a selection toggle; onLowClick replaces the toggle for unselected
     * low-resolution images.
     */
    public interface Listener {

        void onPhotoClick(ImageActions image);

        void onLowClick(ImageActions image, BasePhotoAdapter.ViewHolder viewHolder);
    }

    private int getResId(int viewType) {
        if (viewType == HEADER) {
            return R.layout.header_item_tile;
        }
        return R.layout.grid_item_tile;
    }
}
