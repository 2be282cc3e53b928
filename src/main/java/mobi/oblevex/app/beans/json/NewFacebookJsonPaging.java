/*
 * Wraps the before and after cursors object of a paged reply.
 */
package mobi.oblevex.app.beans.json;

public class NewFacebookJsonPaging {

    public NewFacebookJsonCursors cursors;

}
