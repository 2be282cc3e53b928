/*
 * Holds one page of results: an array of media data entries and a pagination block.
 */
package mobi.oblevex.app.beans.json;

public class InstagramJson {

    public InstagramJsonData[] data;
    public InstagramJsonPagination pagination;

}
