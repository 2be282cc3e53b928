package mobi.oblevex.app.beans.json;

public class InstagramgJsonImages {

    public InstagramgJsonImage thumbnail;
    /**
     * The snake_case names match the JSON keys directly, without annotations.
     */
    public InstagramgJsonImage standard_resolution;
    public InstagramgJsonImage low_resolution;

}
