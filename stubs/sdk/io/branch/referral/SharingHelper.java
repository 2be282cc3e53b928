// Stand-in for the Branch deep-link SDK (io.branch.referral.SharingHelper): the share channels a
// share sheet style can prefer.
package io.branch.referral;

public class SharingHelper {

    public enum SHARE_WITH {
        FACEBOOK,
        EMAIL,
        MESSAGE,
        HANGOUT
    }
}
