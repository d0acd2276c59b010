// Stand-in for the 2D engine's Font (not served by any registry): measures text with an android.graphics.Paint.
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
    private final Paint mPaint = new Paint();

    Font(Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor) {
        mPaint.setTypeface(pTypeface);
        mPaint.setTextSize(pSize);
        mPaint.setAntiAlias(pAntiAlias);
        mPaint.setColor(pColor);
    }

    /** Keeps no GPU state. */
    public void load() {
    }

    /** Descent minus ascent, or the text size where the Paint gives no metrics. */
    public float getLineHeight() {
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float height = metrics.descent - metrics.ascent;
        return height > 0 ? height : mPaint.getTextSize();
    }

    public float measureText(String pText) {
        return mPaint.measureText(pText);
    }
}
