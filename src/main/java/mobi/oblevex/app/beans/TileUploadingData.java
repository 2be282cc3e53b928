/*
 * Gson payload carrying a tile uuid plus two flags, one for that tile's upload and one for the
 * whole tile upload. Only the uuid can be read back.
 */
package mobi.oblevex.app.beans;

import com.google.gson.annotations.SerializedName;

public class TileUploadingData {
    @SerializedName("tile_uuid")
    private String tileUuid;

    @SerializedName("tile_uploaded")
    private boolean tileUploaded;

    @SerializedName("tiles_upload_completed")
    private boolean tilesUploadCompleted;

    public TileUploadingData(String tileUuid, boolean tileUploaded, boolean tilesUploadCompleted) {
        this.tileUuid = tileUuid;
        this.tileUploaded = tileUploaded;
        this.tilesUploadCompleted = tilesUploadCompleted;
    }

    public String getTileUuid() {
        return tileUuid;
    }
}
