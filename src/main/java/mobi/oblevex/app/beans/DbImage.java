/*
 * A Realm record for one image picked for an order. It stores the original and cropped file
 * locations, a thumbnail, dimensions, a copy count, and upload and network flags. The overloaded
 * setData methods fill it from an ImageReplica, an ImageActions or a PhotoMedia. Each copies a
 * different subset of fields. getImageFileForUpload and getFileName choose the cropped file when
 * there is one and fall back to the original otherwise.
 */
package mobi.oblevex.app.beans;

import android.text.TextUtils;

import io.realm.RealmObject;

import java.util.UUID;

public class DbImage extends RealmObject {

    private String uploadingName;
	private String croppedImageData;
	private String imageData;
    private String thumbnailData;
    private int count;
    private int imageSize;
    private int imageWidth;
    private int imageHeight;
    private boolean uploaded;
    private boolean network;
	
	/**
	 * A new record starts with a count of 1. Realm's no-argument construction goes through here
	 * too.
	 */
	public DbImage() {
        count = 1;
    }

    public String getUploadingName() {
        return uploadingName;
    }

    /**
     * Builds the name from the index followed by a random UUID string. For example, index 3 gives
     * "3" plus the UUID, so repeated calls with the same index still give different names.
     */
    public void setUploadingName(int index) {
        this.uploadingName = index + UUID.randomUUID().toString();
    }

    public String getImageData() {
		return imageData;
	}

	public String getCroppedImageData() {
		return croppedImageData;
	}

	public String getThumbnailData() {
		return thumbnailData;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getImageSize() {
		return imageSize;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

    public boolean isUploaded() {
        return uploaded;
    }

    public boolean isNetwork() {
        return network;
    }

    public void setCroppedImageData(String croppedImageData) {
        this.croppedImageData = croppedImageData;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

	/**
	 * A null or empty croppedImageData means no crop exists, so the original imageData is used.
	 */
	public String getImageFileForUpload() {
		return TextUtils.isEmpty(croppedImageData) ? imageData : croppedImageData;
	}

	/**
	 * Keeps the text after the last '/'. For example, "/sdcard/DCIM/a.jpg" gives "a.jpg", and a
	 * path with no '/' comes back whole because lastIndexOf returns -1. imageData must be non-null
	 * when there is no crop.
	 */
	public String getFileName() {
		return TextUtils.isEmpty(croppedImageData) ? imageData.substring(imageData.lastIndexOf("/") + 1)
				: croppedImageData.substring(croppedImageData.lastIndexOf("/") + 1);
	}


	/**
	 * Copies the crop path along with the image and thumbnail paths. Size and dimensions are left
	 * as they were.
	 */
	public void setData(ImageReplica imageReplica) {
        imageData = imageReplica.getImageData();
        thumbnailData = imageReplica.getThumbnailData();
        croppedImageData = imageReplica.getCroppedImageData();
        network = imageReplica.isNetwork();
    }

    /**
     * Only DeviceImage supplies imageSize, and only DeviceImage and NetworkImage supply
     * dimensions. For any other ImageActions these keep their old values, and croppedImageData is
     * never changed here.
     */
    public void setData(ImageActions imageActions) {
        imageData = imageActions.getImageData();
        thumbnailData = imageActions.getThumbnailData();
        if (imageActions instanceof DeviceImage) {
            imageSize = ((DeviceImage) imageActions).getImageSize();
            imageWidth = imageActions.getImageWidth();
            imageHeight = imageActions.getImageHeight();
        }
        if (imageActions instanceof NetworkImage) {
            imageWidth = imageActions.getImageWidth();
            imageHeight = imageActions.getImageHeight();
        }
        network = imageActions.isNetwork();
    }

    public void setData(PhotoMedia photoMedia) {
        imageData = photoMedia.getPath();
        thumbnailData = photoMedia.getTmb();
        imageWidth = photoMedia.getWidth();
        imageHeight = photoMedia.getHeight();
        network = photoMedia.getNetwork();
    }

    /**
     * Replaces only the two paths. The network flag, crop and dimensions stay as they were.
     */
    public void setNetworkData(ImageActions networkImage) {
        imageData = networkImage.getImageData();
        thumbnailData = networkImage.getThumbnailData();
    }

    /**
     * Compares the stored dimensions exactly, so a record whose width and height were never set
     * (both 0) also counts as square.
     */
    public boolean isSquare() {
        return imageWidth == imageHeight;
    }

    @Override
    public String toString() {
        return "DbImage{" +
                "imageData='" + imageData + '\'' +
                ", thumbnailData='" + thumbnailData + '\'' +
                ", count=" + count +
                ", imageSize=" + imageSize +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                '}';
    }
}
