/*
 * Invite view: fills referral data, starts sharing text, shows progress, result and error dialogs,
 * and navigates to the gallery with a pre-order id.
 */
package mobi.oblevex.app.actions.views;

public interface InviteViewActions extends BaseViewActions {

    /**
     * Code then credits; GalleryViewActions.populateReferralData takes no code.
     */
    void populateReferralData(String code, int credits, String validDate, boolean share);

    void startSharing(String text);

    void showProgress(boolean show, String type);

    void showInvitingWrapper(boolean invited);

    void showErrorDialog(String message);

    void hideProgress();

    void showResultDialog(String message);

    void goGallery(String preOrderId);

    String getPreOrderId();

    void dropCode();

    /**
     * Both log methods take only a credit count.
     */
    void logFailShare(int credit);

    void logFailApply(int credit);
}
