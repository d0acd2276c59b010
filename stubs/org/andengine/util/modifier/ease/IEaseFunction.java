// Stand-in for the 2D engine's IEaseFunction (not served by any registry): maps time passed to a 0..1 progress.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
    float getPercentage(float pSecondsElapsed, float pDuration);
}
