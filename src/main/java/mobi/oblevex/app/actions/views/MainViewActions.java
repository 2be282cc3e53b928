/*
 * Main view: shows unit and package prices, plays or stops the video with optional tracking, and
 * goes to albums or review.
 */
package mobi.oblevex.app.actions.views;

import mobi.oblevex.app.utils.PriceContainer;

public interface MainViewActions extends BaseViewActions {

    void updatePPU(String currency, int price, boolean isFreeShipping);

    void updatePKG(String currency, PriceContainer price, boolean isFreeShipping);

    void playVideo(boolean play, boolean sendTrackingEvent);

    void goAlbum();

    void goReview();

    String getPreOrder();
}
