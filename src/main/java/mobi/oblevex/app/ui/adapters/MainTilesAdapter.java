/*
 * Shows a fixed array of drawable resources as tiles, decoding each one downsampled toward a
 * size-by-size square to limit memory use. Decoding takes two passes: one reads only the image
 * bounds to choose a sample size, and the second decodes pixels with that size. A free-memory
 * check skips decoding, leaving the tile with no bitmap when memory is short.
 */
package mobi.oblevex.app.ui.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.oblevex.app.R;
import mobi.oblevex.app.utils.DisplayUtils;
import mobi.oblevex.app.utils.MemoryUtils;

public class MainTilesAdapter extends RecyclerView.Adapter<MainTilesAdapter.ViewHolder> {

    /**
     * One drawable resource id per tile; its length is the item count.
     */
    private int[] res;
    private int size;

    public MainTilesAdapter(int[] res, int size) {
        this.res = res;
        this.size = size;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getResId(), parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Only the width is narrowed, to size minus 12dp; the height comes from the layout.
        layoutParams.width = (int) (this.size - DisplayUtils.dpToPx(12));
        holder.tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The bitmap is decoded on the calling thread during every bind and may be null when the
        // memory check fails.
        holder.tile.setImageBitmap(decodeSampledBitmapFromResource(holder.itemView.getResources(), res[position], this.size, this.size));
    }

    @Override
    public int getItemCount() {
        return res.length;
    }

    /**
     * Returns 1 unless the image exceeds the request in either dimension. For a 2000x1500 image
     * and a 400x400 request, the ratios are round(3.75)=4 and round(5.0)=5, and the smaller one,
     * 4, is used.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Taking the minimum of the two rounded ratios keeps the more tightly fitting side
            // closest to the request instead of overshrinking.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        return inSampleSize;
    }

    private static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        // Skip decoding when there is not enough memory for an ARGB_8888 bitmap of the requested size
        long availableMemory = MemoryUtils.getAvailableMemory();
        // Four bytes per pixel of the requested size, for example 400x400 needs 640,000 bytes. The
        // bitmap actually decoded may be larger or smaller than this estimate.
        int requiredMemory = reqWidth*reqHeight*4;
        if (availableMemory < requiredMemory)
            return null;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image)
        ImageView tile;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private int getResId() {
        return R.layout.image_fragment;
    }

}
