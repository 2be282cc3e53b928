/*
 * Image whose thumbnail and full data are URLs, carrying its pixel size and album. The constructor
 * decides the low-resolution flag once, and isNetwork always returns true.
 */
package mobi.oblevex.app.beans;

public class NetworkImage extends Image implements ImageActions {

    private final String fullSizeUrl;
    private final String thumbnailUrl;
    private final AlbumActions album;
    private int imageWidth, imageHeight;

    /**
     * Height comes before width in the parameter list, which is the reverse of the field order.
     */
    public NetworkImage(
            String id,
            String albumDisplayName,
            String fullSizeUrl,
            String thumbnailUrl,
            int imageHeight,
            int imageWidth,
            AlbumActions album
    ) {
        super(id, albumDisplayName);
        this.fullSizeUrl = fullSizeUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.album = album;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        // An image is low resolution only when both sides are known (positive) and the shorter
        // side is under 800. For example, 1200×700 is low, 800×1000 is not, and 0×500 is not
        // because its size is unknown.
        setLowResolution(imageHeight > 0 && imageWidth > 0 && Math.min(imageHeight, imageWidth) < 800);
    }

    @Override
    public String getThumbnailData() {
        return thumbnailUrl;
    }

    @Override
    public String getImageData() {
        return fullSizeUrl;
    }

    @Override
    public AlbumActions getAlbum() {
        return album;
    }

    @Override
    public int getImageWidth() {
        return imageWidth;
    }

    @Override
    public int getImageHeight() {
        return imageHeight;
    }

    @Override
    public boolean isNetwork() {
        return true;
    }
}
