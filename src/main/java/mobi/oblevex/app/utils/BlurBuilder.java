/*
 * Blurs a bitmap on the device with RenderScript's intrinsic Gaussian blur and returns a new
 * ARGB_8888 bitmap of the source's size, logging the time taken.
 */
package mobi.oblevex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

public class BlurBuilder {
    private static final float BITMAP_SCALE = 1f;

    public static Bitmap blur(Context context, Bitmap image, float radius) {
        long startTime = System.currentTimeMillis();
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        // A new RenderScript context is created on every call. It is destroyed together with its
        // allocations and script once the result has been copied out, so nothing is kept between
        // calls.
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25, and throws for values outside
        // that range.
        intrinsicBlur.setRadius(radius);
        intrinsicBlur.setInput(tmpIn);
        intrinsicBlur.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        intrinsicBlur.destroy();
        rs.destroy();
        Log.d("BLUR TIME", " " + (System.currentTimeMillis() - startTime));
        return outputBitmap;
    }
}
