/*
 * Holds one media entry: its id plus nested user and images objects.
 */
package mobi.oblevex.app.beans.json;

public class InstagramJsonData {

    public String id;

    public InstagramJsonUser user;
    public InstagramJsonImages images;

}
