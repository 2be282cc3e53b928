package mobi.oblevex.app.ui.adapters;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import mobi.oblevex.app.beans.DeviceImage;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkImage;
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop;

public class SelectedPhotoAdapter extends BasePhotoAdapter {
  public SelectedPhotoAdapter(PeekAndPop peekAndPop, int imagesSize, Listener listener) {
    super(peekAndPop, imagesSize, listener);
  }

  @Override
  public String getThumbnailUrl(ImageActions image) {
    if (image.isNetwork()) {
      return ((NetworkImage) image).getThumbnailData();
    }
    DeviceImage deviceImage = (DeviceImage) image;
    return (TextUtils.isEmpty(deviceImage.getThumbnailData()) ? "file://" : "file://")
        + deviceImage.getImageData();
  }

  @Override
  public String getOriginalUrl(ImageActions image) {
    // The cast relies on isNetwork() matching the concrete type; a mismatch throws
    // ClassCastException.
    if (image.isNetwork()) {
      return ((NetworkImage) image).getImageData();
    }
    else {
      return "file://" + ((DeviceImage) image).getImageData();
    }
  }

  @Override
  public void loadImage(ImageView view, ImageActions image) {
    Picasso.get()
        .load(getThumbnailUrl(image))
        .fit()
        .centerCrop()
        .into(view);
  }
}
