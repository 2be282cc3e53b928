/*
 * Holds a user's id and username, both as strings.
 */
package mobi.oblevex.app.beans.json;

public class InstagramJsonUser {

    public String id;
    public String username;

}
