// Stand-in for the support RenderScript library (androidx.renderscript.Element): the type of an
// allocation's cells.
package androidx.renderscript;

public class Element {

    /** Bytes per cell. */
    final int size;

    private Element(int size) {
        this.size = size;
    }

    /**
     * Four unsigned bytes per cell, as in an ARGB_8888 bitmap.
     */
    public static Element U8_4(RenderScript rs) {
        return new Element(4);
    }
}
