/*
 * Paged grid of square photo tiles that toggles each image's selection on tap and offers a
 * long-press peek preview with a hold-to-toggle button. Items are diffed by id for identity and by
 * equals for content. The constructor takes the peek view from PeekAndPop and registers two
 * listeners: one fills the preview when a peek opens, and the other animates the action icon while
 * the finger is held and applies the tile-tap toggle on release. Selection state lives on the
 * ImageActions objects, and unselected low-resolution images go to onLowClick instead of being
 * selected.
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

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.PhotoMedia;
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop;

/**
 * Base Adapter for photos
 */
public abstract class BasePhotoAdapter extends PagedListAdapter<ImageActions, BasePhotoAdapter.ViewHolder> {

    /**
     * Side length in pixels shared by the photo and its overlay views.
     */
    protected int size;
    protected Listener listener;
    /**
     * Peek sub-views are looked up once here and reused for every peek.
     */
    private View peekView;
    private ImageView peekImageView;
    private ImageView peekSelectImageView;
    private TextView peekBtnView;
    private View peekWrapperView;
    private PeekAndPop peekAndPop;

    /**
     * Items match when their ids are equal by equals(), so getId() must not return null. Content
     * comparison relies entirely on ImageActions.equals.
     */
    private static DiffUtil.ItemCallback<ImageActions> DIFF_CALLBACK = new DiffUtil.ItemCallback<ImageActions>() {
        @Override
        public boolean areItemsTheSame(ImageActions oldItem, ImageActions newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(ImageActions oldItem, ImageActions newItem) {
            return oldItem.equals(newItem);
        }
    };

    BasePhotoAdapter(PeekAndPop peekAndPop, int size, Listener listener) {
        super(DIFF_CALLBACK);
        this.size = size;
        this.listener = listener;

        this.peekAndPop = peekAndPop;

        peekView = peekAndPop.getPeekView();
        peekImageView = peekView.findViewById(R.id.image_pop);
        peekSelectImageView = peekView.findViewById(R.id.select_icon);
        peekBtnView = peekView.findViewById(R.id.action_pop);
        peekWrapperView = peekView.findViewById(R.id.icon_wrapper);

        this.peekAndPop.setOnGeneralActionListener(new PeekAndPop.OnGeneralActionListener() {
            @Override
            public void onPeek(View rootView, int position, Drawable backgroundDrawable, ImageActions image) {
                // The button offers the opposite of the current state, so a selected image shows
                // unselect. When a drawable is supplied, it is shown at once and kept as the
                // placeholder while the original loads without fading, so the preview is not blank
                // in the meantime.
                if (image != null) {
                    peekBtnView.setText(image.isSelected() ? R.string.btn_unselect : R.string.btn_select);
                    peekSelectImageView.setImageResource(image.isSelected() ? R.drawable.ic_ig_unselect : R.drawable.ic_ig_select);

                    if (backgroundDrawable != null) {
                        peekImageView.setImageDrawable(backgroundDrawable);
                        Picasso.get().load(getOriginalUrl(image)).fit().noFade().placeholder(backgroundDrawable).centerCrop().into(peekImageView);
                    } else {
                        Picasso.get().load(getOriginalUrl(image)).fit().centerCrop().into(peekImageView);
                    }
                }
            }

            @Override
            public void onPeek(View rootView, int position, Drawable backgroundDrawable, PhotoMedia media) {

            }

            @Override
            public void onPop(View view, int position) {

            }
        });

        // Registers the action button as the view that the hold, leave and release events below
        // refer to.
        this.peekAndPop.addHoldAndReleaseView(R.id.action_pop);
        this.peekAndPop.setOnHoldAndReleaseListener(new PeekAndPop.OnHoldAndReleaseListener() {

            @Override
            public void onHold(View rootView, int position) {
                // The icon starts 20 px low, rises 30 px in 100 ms to -10 and then settles 10 px
                // back to 0 over 150 ms with deceleration, giving a small bounce.
                peekWrapperView.setTranslationY(20);
                peekWrapperView.setVisibility(View.VISIBLE);
                peekWrapperView.animate().translationYBy(-30).setDuration(100).withEndAction(() ->
                        peekWrapperView.animate().translationYBy(10).setInterpolator(new DecelerateInterpolator()).setDuration(150)
                );
            }

            @Override
            public void onLeave(View rootView, int position) {
                peekWrapperView.setVisibility(View.GONE);
            }

            @Override
            public void onRelease(View rootView, int position) {

            }

            @Override
            public void onRelease(MediaViewHolder viewHolder, int position) {

            }

            @Override
            public void onRelease(ViewHolder viewHolder, int position) {
                // Mirrors the tile tap handler in onBindViewHolder; the two must change together
                // so taps and peeks behave the same.
                peekWrapperView.setVisibility(View.GONE);
                ImageActions image = getItem(position);
                if (image != null && viewHolder != null) {
                    // Selected image: deselect it and hide the overlay. Unselected low-resolution
                    // image: leave the selection as it is and pass the holder to onLowClick,
                    // marked non-recyclable so RecyclerView does not reuse it for another item.
                    // Any other image: select it.
                    if (image.isSelected()) {
                        // setUnchecked receives the state before the flip, so it gets true here
                        // and false in the select branch below.
                        image.setUnchecked(image.isSelected());
                        image.setSelected(!image.isSelected());
                        viewHolder.wrapperSelected.setVisibility(View.GONE);
                        // isSelected is now false, so the low-resolution warning reappears exactly
                        // when the image is low-resolution.
                        viewHolder.low.setVisibility(!image.isSelected() && image.isLowResolution() ? View.VISIBLE : View.GONE);
                        if (listener != null) {
                            listener.onPhotoClick(image);
                        }
                    } else if (image.isLowResolution()) {
                        if (listener != null) {
                            viewHolder.setIsRecyclable(false);
                            listener.onLowClick(image, viewHolder);
                        }
                    } else {
                        image.setUnchecked(image.isSelected());
                        image.setSelected(!image.isSelected());
                        viewHolder.wrapperSelected.setVisibility(View.VISIBLE);
                        viewHolder.low.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onPhotoClick(image);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(BasePhotoAdapter.ViewHolder holder, final int position) {

        // The photo's params object is sized once and then shared by the three overlays, so all
        // four views stay the same square.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.photo.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;

        holder.wrapperSelected.setLayoutParams(layoutParams);
        holder.click.setLayoutParams(layoutParams);
        holder.low.setLayoutParams(layoutParams);

        holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        try {
            ImageActions image = getItem(position);
            // getItem can return null for positions the paged list has not loaded yet; such a tile
            // gets no listener, state or image until it is bound again.
            if (image != null) {
                holder.click.setOnClickListener(v -> {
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

                // State is reapplied from the model on every bind because a recycled holder may
                // still show another image's overlays.
                holder.wrapperSelected.setVisibility(image.isSelected() ? View.VISIBLE : View.GONE);
                //for selected items not show low-resolution warning
                holder.low.setVisibility(image.isSelected() ? View.GONE : image.isLowResolution() ? View.VISIBLE : View.GONE);

                loadImage(holder.photo, image);
                // Registers the tile for long-press peeking on every bind, with its current
                // position and image.
                peekAndPop.addLongClickView(holder, position, image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getResId(), parent, false);
        return new ViewHolder(view);
    }

    private int getResId() {
        return R.layout.grid_item_tile;
    }

    public abstract String getThumbnailUrl(ImageActions image);

    public abstract String getOriginalUrl(ImageActions image);

    public abstract void loadImage(ImageView imageView, ImageActions image);

    /**
     * Public and static because the peek release handler and the Listener receive holders and
     * change their overlays directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout wrapperSelected;
        public View low;
        public View click;
        public ImageView photo;
        public TextView category;

        ViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.photo);
            wrapperSelected = view.findViewById(R.id.wrapper_selected);
            low = view.findViewById(R.id.wrapper_low_resolution);
            click = view.findViewById(R.id.click);
            category = view.findViewById(R.id.category);
        }
    }

    /**
     * onPhotoClick fires after the image's selection has been flipped; onLowClick gets the image,
     * still unselected, along with its non-recyclable holder.
     */
    public interface Listener {
        void onPhotoClick(ImageActions image);

        void onLowClick(ImageActions image, ViewHolder viewHolder);
    }
}
