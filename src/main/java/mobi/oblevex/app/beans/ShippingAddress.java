/*
 * Realm-stored shipping address with a long primary key, name and email, and either street fields
 * or a place reference (id, readable text, unit). Every field except the id carries @Expose, so a
 * Gson instance set to serialize only exposed fields leaves the id out. displayShippingAddress
 * prints the street fields in a fixed layout. displayAddress skips empty parts and switches to the
 * place fields when a place id is set.
 */
package mobi.oblevex.app.beans;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ShippingAddress extends RealmObject {

    @Expose
    private String name;
    @Expose
    private String lastName;
    @Expose
    private String email;
    @Expose
    private String street_a;
    @Expose
    private String street_b;
    @Expose
    private String city;
    @Expose
    private String state;
    @Expose
    private String zip;
    @Expose
    private String country;
    @Expose
    private String placeId;
    @Expose
    private String placeReadable;
    @Expose
    private String placeUnit;

    /**
     * Realm primary key; the nine-argument constructor leaves it at 0, while the id constructor
     * and setID take an int that widens to long.
     */
    @PrimaryKey
    private long id;

    public ShippingAddress() {
    }

    public ShippingAddress(String name, String lastName, String email, String street_a, String street_b, String city, String state, String zip, String country) {
        this.name = name;
        this.lastName = lastName;
        this.email = email;
        this.street_a = street_a;
        this.street_b = street_b;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.country = country;
    }

    /**
     * Delegates field copying to the nine-argument constructor, then sets the key.
     */
    public ShippingAddress(int id, String name, String lastName, String email, String street_a, String street_b, String city, String state, String zip, String country) {
        this(name, lastName, email, street_a, street_b, city, state, zip, country);
        this.id = id;
    }

    public long getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet_a() {
        return street_a;
    }

    public void setStreet_a(String street_a) {
        this.street_a = street_a;
    }

    public String getStreet_b() {
        return street_b;
    }

    public void setStreet_b(String street_b) {
        this.street_b = street_b;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceReadable() {
        return placeReadable;
    }

    public void setPlaceReadable(String placeReadable) {
        this.placeReadable = placeReadable;
    }

    public String getPlaceUnit() {
        return placeUnit;
    }

    public void setPlaceUnit(String placeUnit) {
        this.placeUnit = placeUnit;
    }

    public String displayShippingAddress() {
        // Fields go in unchecked, so a null prints as "null". Example: "1 Main St", empty
        // street_b, "Springfield", "IL", "62701", "US" gives "1 Main St \nSpringfield, IL,
        // 62701\nUS".
        return String.format("%s %s\n%s, %s, %s\n%s", street_a, street_b, city, state, zip, getCountry());
    }

    /**
     * Builds a one-line label, appending each part only when TextUtils.isEmpty is false, which
     * treats null and "" alike.
     */
    public String displayAddress() {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(name)) {
            sb.append(name);
        }
        if (sb.length() > 0) {
            sb.append(" ");
        }

        if (!TextUtils.isEmpty(lastName)) {
            sb.append(lastName);
        }
        // The separators depend on the builder's length, not on lastName. Name "Ann" and lastName
        // "Lee" give "Ann Lee, ", name "Ann" alone gives "Ann , ", and neither adds nothing.
        if (sb.length() > 0) {
            sb.append(", ");
        }

        // With no place id, each street field is followed by ", " except country. "1 Main St",
        // "Springfield", "US" gives "1 Main St, Springfield, US", and an empty country leaves a
        // trailing ", ".
        if (TextUtils.isEmpty(placeId)) {
            if (!TextUtils.isEmpty(street_a)) {
                sb.append(street_a);
                sb.append(", ");
            }

            if (!TextUtils.isEmpty(street_b)) {
                sb.append(street_b);
                sb.append(", ");
            }

            if (!TextUtils.isEmpty(city)) {
                sb.append(city);
                sb.append(", ");
            }

            if (!TextUtils.isEmpty(state)) {
                sb.append(state);
                sb.append(", ");
            }

            if (!TextUtils.isEmpty(zip)) {
                sb.append(zip);
                sb.append(", ");
            }

            if (!TextUtils.isEmpty(country)) {
                sb.append(country);
            }
        } else {
            // With a place id, only the readable text and unit are shown; the street fields are
            // ignored even when filled.
            if (!TextUtils.isEmpty(placeReadable)) {
                sb.append(placeReadable);
            }

            if (!TextUtils.isEmpty(placeUnit)) {
                // The comma goes in only after readable text, so a unit alone is appended bare.
                if (!TextUtils.isEmpty(placeReadable)) {
                    sb.append(", ");
                }
                sb.append(placeUnit);
            }
        }

        return sb.toString();
    }
}
