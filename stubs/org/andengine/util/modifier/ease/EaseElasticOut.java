// Stand-in for the 2D engine's EaseElasticOut (not served by any registry): overshoots and settles like a spring.
package org.andengine.util.modifier.ease;

/** Progress 2^(-10t) * sin((t - p/4) * 2pi / p) + 1 for t = elapsed / duration, period p = 0.3. */
public final class EaseElasticOut implements IEaseFunction {
    private static final EaseElasticOut INSTANCE = new EaseElasticOut();
    private static final double PERIOD = 0.3;

    private EaseElasticOut() {
    }

    public static EaseElasticOut getInstance() {
        return INSTANCE;
    }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        double t = pSecondsElapsed / pDuration;
        if (t <= 0) {
            return 0;
        }
        if (t >= 1) {
            return 1;
        }
        return (float) (Math.pow(2, -10 * t) * Math.sin((t - PERIOD / 4) * 2 * Math.PI / PERIOD) + 1);
    }
}
