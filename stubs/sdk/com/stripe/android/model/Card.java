// Stand-in for the Stripe SDK's card model (com.stripe.android.model.Card): the card details typed
// by the user and their local checks (number, expiry, CVC), against today's date.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    /**
     * A known brand's length and a valid Luhn check digit.
     */
    public boolean validateNumber() {
        if (number == null || number.isEmpty() || !number.matches("\\d+")) return false;
        int length = number.length();
        switch (brand()) {
            case AMERICAN_EXPRESS:
                if (length != 15) return false;
                break;
            case DINERS_CLUB:
                if (length != 14 && length != 16) return false;
                break;
            case VISA:
                if (length != 13 && length != 16 && length != 19) return false;
                break;
            case UNKNOWN:
                return false;
            default:
                if (length != 16) return false;
        }
        return luhn(number);
    }

    public boolean validateExpMonth() {
        return expMonth != null && expMonth >= 1 && expMonth <= 12;
    }

    /**
     * Not before this year. A two-digit year is taken in this century.
     */
    public boolean validateExpYear() {
        return expYear != null && fullYear(expYear) >= Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Valid month and year, and not a month that is already over.
     */
    public boolean validateExpiryDate() {
        if (!validateExpMonth() || !validateExpYear()) return false;
        Calendar now = Calendar.getInstance();
        return fullYear(expYear) > now.get(Calendar.YEAR) || expMonth >= now.get(Calendar.MONTH) + 1;
    }

    /**
     * Digits only: 4 for American Express, 3 for other cards.
     */
    public boolean validateCVC() {
        if (cvc == null || !cvc.matches("\\d+")) return false;
        return cvc.length() == (brand() == Brand.AMERICAN_EXPRESS ? 4 : 3);
    }

    public String getLast4() {
        return number != null && number.length() >= 4 ? number.substring(number.length() - 4) : number;
    }

    /**
     * The brand's display name, e.g. "Visa" or "American Express".
     */
    public String getBrand() {
        return BRAND_NAMES[brand().ordinal()];
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear == null ? null : fullYear(expYear);
    }

    private static final String[] BRAND_NAMES = {"Visa", "MasterCard", "American Express", "Discover", "JCB",
            "Diners Club", "UnionPay", "Unknown"};

    private enum Brand { VISA, MASTERCARD, AMERICAN_EXPRESS, DISCOVER, JCB, DINERS_CLUB, UNIONPAY, UNKNOWN }

    /**
     * The brand by the number's leading digits (issuer identification ranges).
     */
    private Brand brand() {
        int two = prefix(2);
        int three = prefix(3);
        int four = prefix(4);
        if (prefix(1) == 4) return Brand.VISA;
        if (two == 34 || two == 37) return Brand.AMERICAN_EXPRESS;
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return Brand.MASTERCARD;
        if (four == 6011 || two == 65 || (three >= 644 && three <= 649)) return Brand.DISCOVER;
        if (two == 62) return Brand.UNIONPAY;
        if (two == 35) return Brand.JCB;
        if ((three >= 300 && three <= 305) || two == 36 || two == 38 || two == 39) return Brand.DINERS_CLUB;
        return Brand.UNKNOWN;
    }

    /**
     * The number's first digits as an int, or -1 when it does not start with that many digits.
     */
    private int prefix(int digits) {
        if (number == null || number.length() < digits) return -1;
        String start = number.substring(0, digits);
        return start.matches("\\d+") ? Integer.parseInt(start) : -1;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static int fullYear(int year) {
        return year < 100 ? Calendar.getInstance().get(Calendar.YEAR) / 100 * 100 + year : year;
    }
}
