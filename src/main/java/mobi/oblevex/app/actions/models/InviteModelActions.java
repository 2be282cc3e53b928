/*
 * Invite model contract: checks a referral code's earnings and applies an invitee's code against
 * an inviter's.
 */
package mobi.oblevex.app.actions.models;

public interface InviteModelActions extends BaseModelActions {

    void checkEarning(String referralCode, String uuid);

    void applyCode(String inviteeCode, String inviterCode);
}
