/*
 * Holds a single int order_id.
 */
package mobi.oblevex.app.beans.json;

public class OrderJsonData {
    public int order_id;
}
