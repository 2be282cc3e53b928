// Stand-in for the support RenderScript library (androidx.renderscript.Allocation): the pixels of
// a bitmap, as ARGB colour ints.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    final int width;
    final int height;
    final int[] pixels;

    private Allocation(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(allocation.pixels, 0, allocation.width, 0, 0, allocation.width, allocation.height);
        return allocation;
    }

    public void copyTo(Bitmap bitmap) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            throw new IllegalArgumentException("Bitmap is " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ", allocation is " + width + "x" + height);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Frees the allocation; the Java pixels of this stand-in go with the object.
     */
    public void destroy() {
    }
}
