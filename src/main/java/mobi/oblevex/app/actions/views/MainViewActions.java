package mobi.oblevex.app.actions.views;

import mobi.oblevex.app.utils.PriceContainer;

public interface MainViewActions extends BaseViewActions {

    /**
     * Same signatures as HelpViewActions.updatePPU and updatePKG.
     */
    void updatePPU(String name, int price, boolean isCurrentUnits);

    void updatePKG(String name, PriceContainer price, boolean isCurrentPkg);

    void playVideo(boolean playFullscreen, boolean sendTrackingEvent);

    void goAlbum();

    void goReview();

    String getPreOrder();
}
