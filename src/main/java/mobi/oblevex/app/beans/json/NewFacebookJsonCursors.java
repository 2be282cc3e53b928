/*
 * Package-private, so code outside this package cannot name the type, even though the public
 * cursors field elsewhere holds it.
 */
package mobi.oblevex.app.beans.json;

class NewFacebookJsonCursors {

    public String before;
    public String after;

}
