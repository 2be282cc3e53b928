/*
 * Serializable copy of one image used for editing and upload, with Gson key names for JSON. It
 * keeps the id, the original, cropped and thumbnail paths, a print count, and status and source
 * markers. Edit transforms (flip, rotation, scale, size, shift and position) live in a nested
 * State that the first setter creates, so each getter falls back to a default (false, 0, 1.0 or
 * null) while it is absent. clearState drops all transforms at once. equals and hashCode use only
 * the three paths and the id.
 */
package mobi.oblevex.app.beans;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ImageReplica implements Serializable {
    /**
     * The initializer runs before every constructor body, so the five-argument and DbImage
     * constructors leave count at 1.
     */
    @SerializedName("count")
    private int count = 1;
    @SerializedName("id")
    private String id;
    @SerializedName("imageData")
    private String imageData;
    @SerializedName("croppedImageData")
    private String croppedImageData;
    @SerializedName("thumbnailData")
    private String thumbnailData;
    @SerializedName("selected")
    private boolean selected;
    @SerializedName("isNetwork")
    private boolean isNetwork;
    /**
     * status and source both start UNMODIFIED; clearState resets status but leaves source
     * unchanged.
     */
    @SerializedName("status")
    private ModifiedState status = ModifiedState.UNMODIFIED;
    @SerializedName("source")
    private ModifiedState source = ModifiedState.UNMODIFIED;
    /**
     * Null until the first transform setter runs, or when deserialized JSON has no "state" key.
     */
    @SerializedName("state")
    private State state;

    public ImageReplica(String id, String imageData, String croppedImageData, String thumbnailData, int count, boolean isNetwork) {
        this.id = id;
        this.imageData = imageData;
        this.croppedImageData = croppedImageData;
        this.thumbnailData = thumbnailData;
        this.count = count;
        this.isNetwork = isNetwork;
    }

    /**
     * Same as the six-argument constructor, except that count keeps its default of 1.
     */
    public ImageReplica(String id, String imageData, String croppedImageData, String thumbnailData, boolean isNetwork) {
        this.id = id;
        this.imageData = imageData;
        this.croppedImageData = croppedImageData;
        this.thumbnailData = thumbnailData;
        this.isNetwork = isNetwork;
    }

    /**
     * Copies only the paths and the network flag, so id stays null and count stays 1.
     */
    public ImageReplica(DbImage dbImage) {
        this.imageData = dbImage.getImageData();
        this.croppedImageData = dbImage.getCroppedImageData();
        this.thumbnailData = dbImage.getThumbnailData();
        this.isNetwork = dbImage.isNetwork();
    }

    public ModifiedState getStatus() {
        return status;
    }

    public void setStatus(ModifiedState status) {
        this.status = status;
    }

    public ModifiedState getSource() {
        return source;
    }

    public void setSource(ModifiedState source) {
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public String getImageData() {
        return imageData;
    }

    public String getCroppedImageData() {
        return croppedImageData;
    }

    public void setCroppedImageData(String croppedImageData) {
        this.croppedImageData = croppedImageData;
    }

    public String getThumbnailData() {
        return thumbnailData;
    }

    /**
     * A non-empty cropped path wins. For example, croppedImageData "" and imageData "/a.jpg" give
     * "/a.jpg", while a null or empty crop also falls back to imageData.
     */
    public String getImageFileForUpload() {
        return !TextUtils.isEmpty(croppedImageData) ? croppedImageData : imageData;
    }

    public int getCount() {
        return count;
    }

    public boolean isNetwork() {
        return isNetwork;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    //region STATE PART

    public boolean isFlipped() {
        // With no State the image counts as not flipped.
        return state != null && state.isFlipped;
    }

    public void setFlipped(boolean isFlipped) {
        // Each transform setter creates State on demand. The other fields of a new State keep
        // their own defaults, including a scale of 1.0.
        if (state == null) state = new State();
        state.isFlipped = isFlipped;
    }

    public int getCurrentRotateAngle() {
        if (state != null)
            return state.currentRotateAngle;
        else
            return 0;
    }

    public void setCurrentRotateAngle(int currentRotateAngle) {
        if (state == null) state = new State();
        state.currentRotateAngle = currentRotateAngle;
    }

    public float getCurrentScale() {
        if (state != null)
            return state.currentScale;
        else
            return 1.0f;
    }

    public void setCurrentScale(float currentScale) {
        if (state == null) state = new State();
        state.currentScale = currentScale;
    }

    /**
     * Returns the stored list in [x, y] order, or null when either the State or the shift is
     * absent.
     */
    public List<Float> getInitialShift() {
        if (state != null)
            return state.initialShift;
        else
            return null;
    }

    /**
     * Replaces any earlier shift with a new two-element list. For example, (5f, -3f) is stored as
     * [5.0, -3.0].
     */
    public void setInitialShift(float initialShiftX, float initialShiftY) {
        if (state == null) state = new State();
        List<Float> params = new ArrayList<>();
        params.add(initialShiftX);
        params.add(initialShiftY);
        state.initialShift = params;
    }

    public List<Float> getInitialPosition() {
        if (state != null)
            return state.initialPosition;
        else
            return null;
    }

    /**
     * The list order is left, right, top, bottom, so readers must index it in that same order.
     */
    public void setInitialPosition(float initialLeft, float initialRight, float initialTop, float initialBottom) {
        if (state == null) state = new State();
        List<Float> params = new ArrayList<>();
        params.add(initialLeft);
        params.add(initialRight);
        params.add(initialTop);
        params.add(initialBottom);
        state.initialPosition = params;
    }

    /**
     * Does nothing when there is no State, and never creates one.
     */
    public void dropInitialPosition() {
        if (state != null) {
            state.initialPosition = null;
        }
    }

    public void dropInitialShift() {
        if (state != null) {
            state.initialShift = null;
        }
    }

    public int getCurrentWidth() {
        if (state != null)
            return state.currentWidth;
        else
            return 0;
    }

    public void setCurrentWidth(int currentWidth) {
        if (state == null) state = new State();
        state.currentWidth = currentWidth;
    }

    public int getCurrentHeight() {
        if (state != null)
            return state.currentHeight;
        else
            return 0;
    }

    public void setCurrentHeight(int currentHeight) {
        if (state == null) state = new State();
        state.currentHeight = currentHeight;
    }

    /**
     * Height times scale, rounded to the nearest int. For example, 401 × 1.25 = 501.25 gives 501.
     * With no State the result is 0 × 1.0 = 0.
     */
    public int getScaledHeight() {
        return Math.round(getCurrentHeight() * getCurrentScale());
    }

    public int getScaledWidth() {
        return Math.round(getCurrentWidth() * getCurrentScale());
    }

    //endregion

    //region HELPER METHODS

    public void clearState() {
        // Also drops flip, rotation, scale, size, shift and position in one step, because they all
        // live in State.
        state = null;
        status = ModifiedState.UNMODIFIED;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof ImageReplica)) return false;
        ImageReplica replica = (ImageReplica) obj;
        // Null paths are treated as "", so a null path equals an empty one.
        String ImageData1 = imageData == null ? "" : imageData;
        String ImageData2 = replica.imageData == null ? "" : replica.imageData;
        String CroppedImageData1 = croppedImageData == null ? "" : croppedImageData;
        String CroppedImageData2 = replica.croppedImageData == null ? "" : replica.croppedImageData;
        String ThumbnailData1 = thumbnailData == null ? "" : thumbnailData;
        String ThumbnailData2 = replica.thumbnailData == null ? "" : replica.thumbnailData;
        // The id is compared with TextUtils.equals, where two nulls are equal. Count, flags,
        // status, source and State are ignored.
        return ImageData1.equals(ImageData2) && CroppedImageData1.equals(CroppedImageData2) && ThumbnailData1.equals(ThumbnailData2) && TextUtils.equals(id, replica.id);
    }

    @Override
    public int hashCode() {
        // The same fields as equals, with a null path hashed as an empty one.
        return Objects.hash(imageData == null ? "" : imageData, croppedImageData == null ? "" : croppedImageData,
                thumbnailData == null ? "" : thumbnailData, id);
    }

    /**
     * Holds the edit transforms. It is Serializable too, so serializing a replica that has a State
     * can succeed.
     */
    private static class State implements Serializable {
        @SerializedName("currentScale")
        private float currentScale = 1.0f;
        @SerializedName("isFlipped")
        private boolean isFlipped;
        @SerializedName("currentRotateAngle")
        private int currentRotateAngle;
        @SerializedName("initialShift")
        private List<Float> initialShift;
        @SerializedName("initialPosition")
        private List<Float> initialPosition;
        @SerializedName("currentWidth")
        private int currentWidth;
        @SerializedName("currentHeight")
        private int currentHeight;
    }
    //endregion
}
