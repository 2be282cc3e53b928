package mobi.oblevex.app.actions.models;

public interface InviteModelActions extends BaseModelActions {

    void checkEarning(String refreshToken, String code);

    void applyCode(String refreshToken, String code);
}
