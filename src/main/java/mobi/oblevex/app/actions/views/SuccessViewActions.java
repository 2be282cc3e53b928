package mobi.oblevex.app.actions.views;

public interface SuccessViewActions extends BaseViewActions {

    /**
     * Receives text already formatted by the caller.
     */
    void showThanks(String format);

    void sendMail();

    void goAppPlayMarketPage();
}
