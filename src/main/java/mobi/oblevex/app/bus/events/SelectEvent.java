/*
 * Pairs an ImageActions object with an int tab, both fixed at construction and read back through
 * getters.
 */
package mobi.oblevex.app.bus.events;

import mobi.oblevex.app.beans.ImageActions;

public class SelectEvent {

    private ImageActions image;
    /**
     * Plain int with no range check here; any value passed in is kept.
     */
    private int tab;

    public SelectEvent(ImageActions image, int tab) {
        this.image = image;
        this.tab = tab;
    }

    public ImageActions getImage() {
        return image;
    }

    public int getTab() {
        return tab;
    }
}
