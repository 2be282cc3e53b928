package mobi.oblevex.app.utils;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import mobi.oblevex.app.beans.Album;
import mobi.oblevex.app.beans.AlbumActions;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.PhotoFolder;
import mobi.oblevex.app.beans.PreOrderContainer;

/**
 * The albums of every photo source and the selection made in them. Loaders set the lists from
 * background threads; screens read them on the main thread.
 */
public class ImagesProvider {

    public static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private static final ImagesProvider INSTANCE = new ImagesProvider();

    public final AlbumActions googlePhotosAlbum = new Album("GooglePhotos");
    public final AlbumActions iTrekPhotosAlbum = new Album("iTrekPhotos");
    public final AlbumActions decorPhotosAlbum = new Album("DecorPhotos");

    private volatile List<AlbumActions> deviceAlbums;
    private volatile List<AlbumActions> facebookAlbums = new ArrayList<>();
    private volatile List<AlbumActions> instagramAlbums = new ArrayList<>();
    private volatile AlbumActions displayedBucket;
    private volatile List<String> deviceFolders = new ArrayList<>();

    private ImagesProvider() {
    }

    public static ImagesProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Marks the images that the stored pre-order holds: a device image by its file, a network
     * image by its id, which also counts as already downloaded.
     */
    public static void checkChecked(List<ImageActions> images, List<PreOrderContainer> preOrderData) {
        if (images == null || preOrderData == null) return;
        for (ImageActions image : images) {
            for (PreOrderContainer container : preOrderData) {
                if (image.isNetwork()) {
                    if (container.networkId != null && container.networkId.endsWith("-" + image.getId() + ".jpg")) {
                        image.setSelected(true);
                        image.setLoaded(true);
                    }
                } else if (container.imageData != null && container.imageData.equals(image.getImageData())) {
                    image.setSelected(true);
                }
            }
        }
    }

    public AlbumActions getDisplayedBucket() {
        return displayedBucket;
    }

    public void setDisplayedBucket(AlbumActions displayedBucket) {
        this.displayedBucket = displayedBucket;
    }

    /**
     * The device albums in the order of the gallery's folder tabs, whose grids read them by tab
     * index; albums of no tab come last. Null until loaded.
     */
    public List<AlbumActions> getDeviceAlbumsArray() {
        List<AlbumActions> albums = deviceAlbums;
        if (albums == null) return null;
        List<String> folders = deviceFolders;
        List<AlbumActions> ordered = new ArrayList<>(albums);
        ordered.sort(Comparator.comparingInt(album -> {
            int tab = folders.indexOf(String.valueOf(album.getDisplayName()).toLowerCase(Locale.ROOT));
            return tab < 0 ? folders.size() : tab;
        }));
        return ordered;
    }

    /**
     * The folders the gallery shows as tabs, in tab order.
     */
    public void setDeviceFolders(List<PhotoFolder> folders) {
        List<String> names = new ArrayList<>();
        for (PhotoFolder folder : folders) names.add(folder.getName().toLowerCase(Locale.ROOT));
        deviceFolders = names;
    }

    public synchronized void setDeviceAlbums(List<AlbumActions> deviceAlbums) {
        this.deviceAlbums = deviceAlbums == null ? null : new ArrayList<>(deviceAlbums);
    }

    public List<AlbumActions> getFacebookAlbums() {
        return facebookAlbums;
    }

    public synchronized void setFacebookAlbums(List<AlbumActions> facebookAlbums) {
        this.facebookAlbums = new ArrayList<>(facebookAlbums);
    }

    public List<AlbumActions> getInstagramAlbums() {
        return instagramAlbums;
    }

    public synchronized void setInstagramAlbums(List<AlbumActions> instagramAlbums) {
        this.instagramAlbums = new ArrayList<>(instagramAlbums);
    }

    public List<ImageActions> getAllDevicePhotos() {
        return imagesOf(deviceAlbums);
    }

    public List<ImageActions> getAllDeviceSelectedPhotos() {
        List<ImageActions> selected = new ArrayList<>();
        for (ImageActions image : getAllDevicePhotos()) {
            if (image.isSelected()) selected.add(image);
        }
        return selected;
    }

    /**
     * The images of every album held here: device, Facebook and Instagram.
     */
    public List<ImageActions> getAllImages() {
        List<ImageActions> all = imagesOf(deviceAlbums);
        all.addAll(imagesOf(facebookAlbums));
        all.addAll(imagesOf(instagramAlbums));
        return all;
    }

    public void clearSelection() {
        for (ImageActions image : getAllImages()) {
            image.setSelected(false);
            image.setUnchecked(false);
        }
    }

    private static List<ImageActions> imagesOf(List<AlbumActions> albums) {
        List<ImageActions> images = new ArrayList<>();
        if (albums != null) {
            for (AlbumActions album : albums) images.addAll(album.getImages());
        }
        return images;
    }
}
