/*
 * Models a saved delivery address that Gson maps to and from JSON and that can be passed around as
 * a Serializable. An address takes one of two forms: a street form with street, city, state and
 * zip fields, or a place form built around a placeId with a readable label and unit. The
 * constructor used picks the form. displayShippingAddress checks whether placeId is empty to
 * decide which set of fields to print, so placeId is what tells the two forms apart. A third
 * constructor copies every field from a ShippingAddress.
 */
package mobi.oblevex.app.beans;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("placeReadable")
    private String placeReadable;
    @SerializedName("placeUnit")
    private String placeUnit;
    @SerializedName("placeId")
    private String placeId;

    @SerializedName("street_a")
    private String street_a;
    @SerializedName("street_b")
    private String street_b;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("zip")
    private String zip;
    @SerializedName("country")
    private String country;

    public Address() {}

    /**
     * Builds the street form. placeReadable, placeUnit and placeId are left null, so
     * displayShippingAddress takes the street branch.
     */
    public Address(long id, String name, String lastName, String email, String country, String state, String city,
                   String street_a, String street_b, String zip) {
        this.id = id;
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
     * Builds the place form. The street fields are set to empty strings rather than left null, and
     * country is still stored. A non-empty placeId sends displayShippingAddress to the place
     * branch.
     */
    public Address(long id, String name, String lastName, String email, String country, String placeReadable, String placeUnit, String placeId) {
        this.id = id;
        this.name = name;
        this.lastName = lastName;
        this.email = email;
        this.placeReadable = placeReadable;
        this.placeUnit = placeUnit;
        this.placeId = placeId;
        this.street_a = "";
        this.street_b = "";
        this.city = "";
        this.state = "";
        this.zip = "";
        this.country = country;
    }

    /**
     * Copies all thirteen fields, including both the street and the place fields, so the copy
     * keeps whichever form the source had.
     */
    public Address(ShippingAddress shippingAddress) {
        this.id = shippingAddress.getID();
        this.name = shippingAddress.getName();
        this.lastName = shippingAddress.getLastName();
        this.email = shippingAddress.getEmail();
        this.street_a = shippingAddress.getStreet_a();
        this.street_b = shippingAddress.getStreet_b();
        this.city = shippingAddress.getCity();
        this.state = shippingAddress.getState();
        this.zip = shippingAddress.getZip();
        this.country = shippingAddress.getCountry();
        this.placeReadable = shippingAddress.getPlaceReadable();
        this.placeUnit = shippingAddress.getPlaceUnit();
        this.placeId = shippingAddress.getPlaceId();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getStreet_a() {
        return street_a;
    }

    public String getStreet_b() {
        return street_b;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPlaceReadable() {
        return placeReadable;
    }

    public String getPlaceUnit() {
        return placeUnit;
    }

    /**
     * Joins first and last name with one space. The space is added only if a first name was
     * appended. For example, name "Ann" and lastName "Lee" give "Ann Lee", and an empty name with
     * lastName "Lee" gives "Lee".
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            builder.append(name);
        }
        if (builder.length() > 0) {
            builder.append(" ");
        }
        if (!TextUtils.isEmpty(lastName)) {
            builder.append(lastName);
        }
        return builder.toString();
    }

	/**
	 * Prints the name, then ", ", then the address. For example, name "Ann", lastName "Lee",
	 * street_a "1 Main St", city "Springfield", state "IL", zip "62701" and country "US" with an
	 * empty placeId give "Ann Lee, 1 Main St, Springfield, IL, 62701, US". Empty street fields are
	 * skipped along with their separators.
	 */
	public String displayShippingAddress() {
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(name)) {
            builder.append(name);
		}
        if (builder.length() > 0) {
            builder.append(" ");
        }
        if (!TextUtils.isEmpty(lastName)) {
            builder.append(lastName);
        }
        if (builder.length() > 0) {
            builder.append(", ");
        }
		// An empty or null placeId selects the street fields. Otherwise only the place label and
		// unit are shown.
		if (TextUtils.isEmpty(placeId)) {
            if (!TextUtils.isEmpty(street_a)) {
                builder.append(street_a);
                builder.append(", ");
            }
            if (!TextUtils.isEmpty(street_b)) {
                builder.append(street_b);
                builder.append(", ");
            }
            if (!TextUtils.isEmpty(city)) {
                builder.append(city);
                builder.append(", ");
            }
            if (!TextUtils.isEmpty(state)) {
                builder.append(state);
                builder.append(", ");
            }
            if (!TextUtils.isEmpty(zip)) {
                builder.append(zip);
                builder.append(", ");
            }
            if (!TextUtils.isEmpty(country)) {
                builder.append(country);
            }
        } else {
            if (!TextUtils.isEmpty(placeReadable)) {
                builder.append(placeReadable);
            }
            // The comma goes between label and unit only when both are present. For example, "10
            // High St" and "Flat 2" give "10 High St, Flat 2", and a unit alone prints with no
            // leading comma.
            if (!TextUtils.isEmpty(placeUnit)) {
                if (!TextUtils.isEmpty(placeReadable)) {
                    builder.append(", ");
                }
                builder.append(placeUnit);
            }
        }
		return builder.toString();
	}
}
