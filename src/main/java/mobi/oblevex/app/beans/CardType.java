/*
 * Classifies a card number by its leading digits and supplies display and validation data for each
 * card brand. Each constant has a regex, a maximum number length, an icon resource and a string
 * resource naming its security code. forCardNumber tests the regexes in declaration order and
 * returns the first match. This makes the order of the constants part of the logic.
 */
package mobi.oblevex.app.beans;

import java.util.regex.Pattern;

import mobi.oblevex.app.R;

public enum CardType {
    VISA("^4\\d*", 16,  R.drawable.ic_icn_visa,               R.string.card_hint_cvv),
    MASTERCARD("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[0-1]|2720)\\d*", 16,  R.drawable.ic_icn_master_card,  R.string.card_hint_cvc),
    DISCOVER("^(6011|65|64[4-9]|622)\\d*", 16,  R.drawable.ic_icn_discover,          R.string.card_hint_cid),
    AMEX("^3[47]\\d*", 15,  R.drawable.ic_icn_american_express, R.string.card_hint_cid),
    DINERS_CLUB("^(36|38|30[0-5])\\d*", 14,  R.drawable.ic_icn_diners,            R.string.card_hint_cvv),
    JCB("^35\\d*", 16,  R.drawable.ic_icn_jcb,                 R.string.card_hint_cvv),
    MAESTRO("^(5018|5020|5038|6020|6304|6703|6759|676[1-3])\\d*", 19, R.drawable.bt_ic_maestro,        R.string.card_hint_cvc),
    UNIONPAY("^62\\d*", 19, R.drawable.bt_ic_unionpay,        R.string.card_hint_cvn),
    /**
     * UNKNOWN matches any all-digit string. It must stay after the brand patterns, or it would
     * catch numbers meant for them. EMPTY matches only the empty string.
     */
    UNKNOWN("\\d+", 19, R.drawable.bt_ic_unknown,          R.string.card_hint_cvv),
    EMPTY("^$",       19, R.drawable.bt_ic_unknown,           R.string.card_hint_cvv);

    private final Pattern pattern;
    private final int maxCardLength;
    private final int frontResource;
    private final int securityCodeName;

    CardType(String pattern, int maxCardLength, int frontResource, int securityCodeName) {
        this.pattern = Pattern.compile(pattern);
        this.maxCardLength = maxCardLength;
        this.frontResource = frontResource;
        this.securityCodeName = securityCodeName;
    }

    /**
     * Returns the first constant whose pattern matches the whole string. Order decides overlaps:
     * "6221" matches DISCOVER before UNIONPAY, and "5018" skips MASTERCARD to reach MAESTRO. Input
     * with any non-digit, such as "4111 1111", matches no pattern and falls through to EMPTY.
     */
    public static CardType forCardNumber(String cardNumber) {
        for (CardType cardType : CardType.values()) {
            if (cardType.getPattern().matcher(cardNumber).matches()) {
                return cardType;
            }
        }
        return EMPTY;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public int getFrontResource() {
        return frontResource;
    }

    public int getSecurityCodeName() {
        return securityCodeName;
    }

    public int getMaxCardLength() {
        return maxCardLength;
    }

    /**
     * These are shared static arrays returned without a copy, so a caller that changes one changes
     * it for every card type that uses it.
     */
    private static final int[] AMEX_SPACE_INDICES = new int[] { 4, 10 };
    private static final int[] DEFAULT_SPACE_INDICES = new int[] { 4, 8, 12 };

    public int[] getSpaceIndices() {
        if (this == AMEX) {
            return AMEX_SPACE_INDICES;
        } else {
            return DEFAULT_SPACE_INDICES;
        }
    }

    /**
     * AMEX expects a 4-digit code and every other constant expects 3.
     */
    public int getCVVLength() {
        if (this == AMEX) {
            return 4;
        } else {
            return 3;
        }
    }
}
