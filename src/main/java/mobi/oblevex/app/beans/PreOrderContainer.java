/*
 * Pairs a network id with an image data string in two public fields.
 */
package mobi.oblevex.app.beans;

public class PreOrderContainer {
    public String networkId, imageData;

    public PreOrderContainer(String networkId, String imageData) {
        this.networkId = networkId;
        this.imageData = imageData;
    }
}
