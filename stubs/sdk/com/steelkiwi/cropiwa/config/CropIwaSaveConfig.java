// Stand-in for the CropIwa image-crop library (com.steelkiwi.cropiwa.config.CropIwaSaveConfig):
// where and how a cropped image is written.
package com.steelkiwi.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Carries only the destination, format and quality. The library's builder can also set an output
 * width and height, which this one lacks, so crop() writes the frame at its size in source pixels.
 */
public class CropIwaSaveConfig {

    private final Uri dstUri;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    private CropIwaSaveConfig(Uri dstUri, Bitmap.CompressFormat compressFormat, int quality) {
        this.dstUri = dstUri;
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    public Uri getDstUri() {
        return dstUri;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public int getQuality() {
        return quality;
    }

    public static class Builder {

        private final Uri dstUri;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        private int quality = 90;

        public Builder(Uri dstUri) {
            this.dstUri = dstUri;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        /**
         * 0 to 100.
         */
        public Builder setQuality(int quality) {
            if (quality < 0 || quality > 100) throw new IllegalArgumentException("Quality must be 0 to 100");
            this.quality = quality;
            return this;
        }

        public CropIwaSaveConfig build() {
            return new CropIwaSaveConfig(dstUri, compressFormat, quality);
        }
    }
}
