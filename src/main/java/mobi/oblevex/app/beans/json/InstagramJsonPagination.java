/*
 * Holds the paging strings next_url and next_max_id from a paged reply.
 */
package mobi.oblevex.app.beans.json;

public class InstagramJsonPagination {

    public String next_url;
    public String next_max_id;

}
