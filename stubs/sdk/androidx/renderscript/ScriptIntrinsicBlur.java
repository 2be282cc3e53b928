// Stand-in for the support RenderScript library (androidx.renderscript.ScriptIntrinsicBlur): a
// Gaussian blur of the given radius, done in Java on premultiplied channels, two passes
// (horizontal, then vertical), edges clamped.
package androidx.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        // This stub accepts only four-byte cells. The public ScriptIntrinsicBlur also accepts
        // single-byte U8 elements.
        if (element == null || element.size != 4) throw new IllegalArgumentException("Unsupported element");
        return new ScriptIntrinsicBlur();
    }

    /**
     * The radius must be in (0, 25].
     */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) throw new IllegalArgumentException("Radius out of range (0 < r <= 25)");
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Frees the script; drops the input it holds.
     */
    public void destroy() {
        input = null;
    }

    public void forEach(Allocation output) {
        if (input == null) throw new IllegalStateException("No input set");
        if (output.width != input.width || output.height != input.height) {
            throw new IllegalArgumentException("Input and output sizes differ");
        }
        int width = input.width;
        int height = input.height;
        float[] kernel = kernel(radius);
        int reach = kernel.length / 2;

        // channels: premultiplied a, r, g, b of each pixel
        float[] source = new float[width * height * 4];
        for (int i = 0; i < width * height; i++) {
            int color = input.pixels[i];
            float a = (color >>> 24) / 255f;
            source[i * 4] = a * 255f;
            source[i * 4 + 1] = ((color >> 16) & 0xFF) * a;
            source[i * 4 + 2] = ((color >> 8) & 0xFF) * a;
            source[i * 4 + 3] = (color & 0xFF) * a;
        }
        float[] across = new float[source.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int k = -reach; k <= reach; k++) {
                    int from = (y * width + clamp(x + k, width)) * 4;
                    int to = (y * width + x) * 4;
                    float weight = kernel[k + reach];
                    for (int c = 0; c < 4; c++) across[to + c] += source[from + c] * weight;
                }
            }
        }
        float[] blurred = new float[source.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int k = -reach; k <= reach; k++) {
                    int from = (clamp(y + k, height) * width + x) * 4;
                    int to = (y * width + x) * 4;
                    float weight = kernel[k + reach];
                    for (int c = 0; c < 4; c++) blurred[to + c] += across[from + c] * weight;
                }
            }
        }
        for (int i = 0; i < width * height; i++) {
            int a = Math.round(blurred[i * 4]);
            int r = 0;
            int g = 0;
            int b = 0;
            if (a > 0) {
                r = Math.min(255, Math.round(blurred[i * 4 + 1] * 255f / a));
                g = Math.min(255, Math.round(blurred[i * 4 + 2] * 255f / a));
                b = Math.min(255, Math.round(blurred[i * 4 + 3] * 255f / a));
            }
            output.pixels[i] = Math.min(255, a) << 24 | r << 16 | g << 8 | b;
        }
    }

    /**
     * Normalised Gaussian weights over [-ceil(radius), ceil(radius)], sigma = 0.4 * radius + 0.6.
     */
    private static float[] kernel(float radius) {
        int reach = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * reach + 1];
        float sum = 0;
        for (int i = -reach; i <= reach; i++) {
            kernel[i + reach] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            sum += kernel[i + reach];
        }
        for (int i = 0; i < kernel.length; i++) kernel[i] /= sum;
        return kernel;
    }

    private static int clamp(int value, int size) {
        return value < 0 ? 0 : value >= size ? size - 1 : value;
    }
}
