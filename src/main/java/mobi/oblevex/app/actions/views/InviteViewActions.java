package mobi.oblevex.app.actions.views;

public interface InviteViewActions extends BaseViewActions {

    /**
     * Order is code then credits, the reverse of GalleryViewActions.populateReferralData.
     */
    void populateReferralData(String code, int credits, String band, boolean saved);

    void startSharing(String text);

    void showProgress(boolean show, String clear);

    void showInvitingWrapper(boolean background);

    void showErrorDialog(String message);

    void hideProgress();

    void showResultDialog(String message);

    void goGallery(String output);

    String getPreOrderId();

    void dropCode();

    void logFailShare(int detail);

    void logFailApply(int detail);
}
