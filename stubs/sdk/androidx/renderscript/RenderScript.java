// Stand-in for the support RenderScript library (androidx.renderscript.RenderScript), which is
// shipped only inside the SDK build tools. The scripts of this stand-in run in Java.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Frees the context; this stand-in holds nothing native.
     */
    public void destroy() {
    }
}
