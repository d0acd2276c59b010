// Stand-in for the 2D engine's EaseQuartIn (not served by any registry): progress t^4.
package org.andengine.util.modifier.ease;

public final class EaseQuartIn implements IEaseFunction {
    private static final EaseQuartIn INSTANCE = new EaseQuartIn();

    private EaseQuartIn() {
    }

    public static EaseQuartIn getInstance() {
        return INSTANCE;
    }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        float t = pSecondsElapsed / pDuration;
        return t * t * t * t;
    }
}
