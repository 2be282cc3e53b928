/*
 * Serializable, Gson-mapped copy of a stored payment card. It holds the id, last digits, expiry
 * month and year, and vendor. Its second constructor copies these five values from a Realm
 * CreditCard, so the data can be passed around apart from the database.
 */
package mobi.oblevex.app.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Card implements Serializable {
    @SerializedName("id")
    private long id;
    @SerializedName("lastDigits")
    private int lastDigits;
    @SerializedName("month")
    private int month;
    @SerializedName("year")
    private int year;
    @SerializedName("vendor")
    private String vendor;

    public Card() {}

    /**
     * Copies all five fields one by one. This object does not keep a reference to the Realm
     * object.
     */
    public Card(CreditCard card) {
        id = card.getId();
        lastDigits = card.getLastDigits();
        month = card.getMonth();
        year = card.getYear();
        vendor = card.getVendor();
    }

    public long getId() {
        return id;
    }

    public int getLastDigits() {
        return lastDigits;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public String getVendor() {
        return vendor;
    }
}
