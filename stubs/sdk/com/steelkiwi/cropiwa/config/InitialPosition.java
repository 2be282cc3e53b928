// Stand-in for the CropIwa image-crop library (com.steelkiwi.cropiwa.config.InitialPosition): how
// the image is first placed in the crop view.
package com.steelkiwi.cropiwa.config;

public enum InitialPosition {
    /** The whole image fits in the view, centred. */
    CENTER_INSIDE
}
