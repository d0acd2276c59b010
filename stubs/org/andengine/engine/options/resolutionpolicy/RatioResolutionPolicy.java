// Stand-in for the 2D engine's RatioResolutionPolicy (not served by any registry): carries no behaviour here.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
    public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
    }
}
