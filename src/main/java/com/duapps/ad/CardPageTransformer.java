/*
 * Scales, shifts and fades ViewPager pages by their offset from the centre, and hides pages more
 * than one page away.
 */
package com.duapps.ad;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 卡片式广告翻页时的缩放、位移及透明度控制
 */
public final class CardPageTransformer implements ViewPager.PageTransformer {
    private static float minScale = 0.85f;
    private static float minAlpha = 0.5f;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        if (position < -1 || position > 1) {
            page.setAlpha(0);
            page.setTranslationX(0);
        } else {
            // Scale shrinks with the offset down to 0.85, and alpha maps that range onto 0.5 to 1.
            // At position 0.1, scale is 0.9 and alpha is 0.5 + 0.05 / 0.15 * 0.5 ≈ 0.67.
            float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }

            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setAlpha(minAlpha + (scaleFactor - minScale) / (1 - minScale) * (1 - minAlpha));
        }
    }
}
