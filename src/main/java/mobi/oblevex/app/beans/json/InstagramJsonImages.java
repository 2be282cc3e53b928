/*
 * Holds three InstagramJsonImage values, one per size: thumbnail, standard resolution and low
 * resolution.
 */
package mobi.oblevex.app.beans.json;

public class InstagramJsonImages {

    public InstagramJsonImage thumbnail;
    public InstagramJsonImage standard_resolution;
    public InstagramJsonImage low_resolution;

}
