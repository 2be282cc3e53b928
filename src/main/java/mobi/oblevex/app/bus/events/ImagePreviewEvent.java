/*
 * Carries one DbImage, set at construction and read back through getPhoto.
 */
package mobi.oblevex.app.bus.events;

import mobi.oblevex.app.beans.DbImage;

public class ImagePreviewEvent {

    private DbImage photo;

    public ImagePreviewEvent(DbImage photo) {
        this.photo = photo;
    }

    public DbImage getPhoto() {
        return photo;
    }
}
