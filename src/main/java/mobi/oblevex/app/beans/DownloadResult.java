package mobi.oblevex.app.beans;

import java.util.List;

/**
 * Callback with a success method only, so failures are not reported through it.
 */
public interface DownloadResult {

    /**
     * Method called when images is successful downloaded.
     * @param photos list of images
     */
    void onDownloaded(List<ImageActions> photos);
}
