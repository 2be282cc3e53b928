/*
 * Holds a cover photo's id and its created_time as an unparsed string.
 */
package mobi.oblevex.app.beans.json;

public class NewFacebookJsonCoverPhoto {

    public String id;
    public String created_time;

}
