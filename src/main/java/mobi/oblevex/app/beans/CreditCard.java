/*
 * A payment card stored in Realm, holding the id, last four digits, expiry month and year, and
 * brand. It can be built from a single card's JSON data, where the caller supplies the id, or from
 * a card-holder creation response, where the first source supplies the id.
 */
package mobi.oblevex.app.beans;

import io.realm.RealmObject;

import mobi.oblevex.app.beans.json.CreateCardHolderResponse;
import mobi.oblevex.app.beans.json.UserCardJsonData;

public class CreditCard extends RealmObject {
    private long id;
    private int lastDigits;
    private int month;
    private int year;
    private String vendor;

    public CreditCard() {}

    /**
     * The id comes from the caller as an int and widens to the long field. The other four fields
     * come straight from the JSON object.
     */
    public CreditCard(int id, UserCardJsonData userCardJsonData) {
        this.id = id;
        this.lastDigits = userCardJsonData.last4;
        this.month = userCardJsonData.exp_month;
        this.year = userCardJsonData.exp_year;
        this.vendor = userCardJsonData.brand;
    }

    /**
     * Reads only the first entry of sources, and its id is the first element of source_id. An
     * empty sources list or an empty source_id array throws instead of building a card.
     */
    public CreditCard(CreateCardHolderResponse createCardHolderResponse) {
        this.id = createCardHolderResponse.sources.get(0).source_id[0];
        this.lastDigits = createCardHolderResponse.sources.get(0).last4;
        this.month = createCardHolderResponse.sources.get(0).exp_month;
        this.year = createCardHolderResponse.sources.get(0).exp_year;
        this.vendor = createCardHolderResponse.sources.get(0).brand;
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
