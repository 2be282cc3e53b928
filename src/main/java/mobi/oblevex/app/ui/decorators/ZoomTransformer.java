/*
 * Scales ViewPager pages down as they move off center, never below minScale, and shifts them
 * sideways toward the center to offset part of the shrink.
 */
package mobi.oblevex.app.ui.decorators;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomTransformer implements ViewPager.PageTransformer {
  private float minScale;

  public ZoomTransformer(float minScale) {
    this.minScale = minScale;
  }

  @Override
  public void transformPage(View view, float position) {
    float scaleFactor;

    int pageWidth = view.getWidth();
    int pageHeight = view.getHeight();

    position -=0.11f;

    // After the 0.11 shift, a page at position 0 scales to 0.89 when minScale is lower; a page at
    // position 1 gets max(minScale, 0.11).
    scaleFactor = Math.max(minScale, 1 - Math.abs(position));


    float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
    float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;

    if (position < 0) {
      view.setTranslationX(horizontalMargin - verticalMargin / 2);
    }
    else {
      view.setTranslationX(-horizontalMargin + verticalMargin / 2);
    }

    view.setScaleX(scaleFactor);
    view.setScaleY(scaleFactor);
  }
}
