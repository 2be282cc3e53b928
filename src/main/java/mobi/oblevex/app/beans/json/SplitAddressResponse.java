/*
 * Holds an address split into number, line, city, state, zip and country, alongside the full
 * address string, an int code and an error message.
 */
package mobi.oblevex.app.beans.json;

public class SplitAddressResponse {
    public int code;
    public String state;
    public String address_number;
    public String address_line;
    public String address;
    public String country;
    public String city;
    public String zip;
    public String error_message;


}
