package mobi.oblevex.app.actions.views;

public interface SuccessViewActions extends BaseViewActions {

    /**
     * Receives the customer name saved with the order.
     */
    void showThanks(String name);

    void sendMail();

    void goAppPlayMarketPage();
}
