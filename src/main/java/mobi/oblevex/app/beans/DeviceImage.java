/*
 * An image read from device storage. It holds a location, a thumbnail location, a size and
 * dimensions on top of the id and album name passed to Image. isNetwork always returns false and
 * getAlbum returns null. The constructor sets the inherited low-resolution flag from the
 * dimensions it receives.
 */
package mobi.oblevex.app.beans;

public class DeviceImage extends Image implements ImageActions {

	private String imageData;
    private String thumbnailData;
	private int imageSize;
	private int imageWidth;
	private int imageHeight;
	
	/**
	 * Package-private, so only code in this package can create one.
	 */
	DeviceImage(String id, String imageData, String thumbnailData, String albumDisplayName, int imageSize, int imageWidth,
                int imageHeight) {
		super(id, albumDisplayName);
		this.imageData = imageData;
        this.thumbnailData = thumbnailData;
		this.imageSize = imageSize;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		// Marks the image low resolution when both sides are positive and the shorter side is
		// under 800. For example, 1200x600 gives min 600, which is flagged, while 0x0 is not
		// flagged because the dimensions are treated as unknown.
		setLowResolution(imageHeight > 0 && imageWidth > 0 && Math.min(imageHeight, imageWidth) < 800);
	}

	public String getURI() {
		return this.imageData;
	}
	
	@Override
	public String getImageData() {
		return this.imageData;
	}

	public void setImageData(String uri) {
		this.imageData = uri;
	}

	@Override
	public String getThumbnailData() {
		return this.thumbnailData;
	}

	void setThumbnailData(String uri) {
        this.thumbnailData = uri;
    }

	public int getImageSize() {
		return imageSize;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	@Override
	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Changing width or height later does not recompute the low-resolution flag set in the
	 * constructor.
	 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	@Override
	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	@Override
	public boolean isNetwork() {
		return false;
	}

	@Override
	public AlbumActions getAlbum() {
		return null;
	}

	@Override
	public String toString() {
		return "DeviceImage{" +
				"imageData=" + imageData +
                ", thumbnailData=" + thumbnailData +
				", imageSize='" + imageSize + '\'' +
				", imageWidth='" + imageWidth + '\'' +
				", imageHeight=" + imageHeight +
				'}';
	}
}
