/*
 * Base image model holding an id, an album display name and four flags: selected, unchecked, low
 * resolution and loaded. getId and getStringId return the same id. setLowResolution is
 * package-private, so only classes in this package, such as NetworkImage, can set that flag.
 */
package mobi.oblevex.app.beans;

public class Image {

    private String id;
    private String albumDisplayName;
    private boolean unchecked;
    private boolean selected, low, loaded;

    public Image(String id, String albumDisplayName) {
        this.id = id;
        this.albumDisplayName = albumDisplayName;
        // Only selected is set explicitly; unchecked, low and loaded start false by field default.
        this.selected = false;
    }

    public String getId() {
        return id;
    }

    public String getStringId() {
        return id;
    }

    public String getAlbumDisplayName() {
        return albumDisplayName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAlbumDisplayName(String albumDisplayName) {
        this.albumDisplayName = albumDisplayName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUnchecked() {
        return unchecked;
    }

    public void setUnchecked(boolean unchecked) {
        this.unchecked = unchecked;
    }

    public boolean isLowResolution() {
        return low;
    }

    /**
     * Package-private, so code outside this package can only read the flag.
     */
    void setLowResolution(boolean low) {
        this.low = low;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
