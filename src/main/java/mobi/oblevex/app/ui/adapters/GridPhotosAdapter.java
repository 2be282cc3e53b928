package mobi.oblevex.app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import mobi.oblevex.app.beans.DeviceImage;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop;

public class GridPhotosAdapter extends BasePhotoAdapter {

    public GridPhotosAdapter(PeekAndPop peekAndPop, int size, Listener listener) {
        super(peekAndPop, size, listener);
    }

    @Override
    public String getThumbnailUrl(ImageActions item) {
        DeviceImage image = (DeviceImage) item;
        return TextUtils.isEmpty(image.getThumbnailData()) ? "file://" + image.getImageData() : "file://" + image.getImageData();
    }

    @Override
    public String getOriginalUrl(ImageActions item) {
        return "file://" + ((DeviceImage) item).getImageData();
    }

    @Override
    public void loadImage(ImageView holder, ImageActions image) {
        Picasso.get()
                .load(getThumbnailUrl(image))
                .centerCrop()
                .fit()
                .into(holder, new Callback() {
                    // Shows the loaded URI in a Toast. If the view's context is not an Activity,
                    // the ClassCastException is caught and nothing is shown.
                    @Override
                    public void onSuccess() {
                        try {
                            Context context = holder.getContext();
                            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, getThumbnailUrl(image), Toast.LENGTH_LONG).show());
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Shows the load error text the same way, with the same catch for a
                        // context that is not an Activity.
                        try {
                            Context context = holder.getContext();
                            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
                        } catch (Exception ex) {
                        }
                    }
                });
    }
}
