// Stand-in for the 2D engine's ScreenOrientation (not served by any registry).
package org.andengine.engine.options;

/**
 * Lacks the library's other orientations.
 */
public enum ScreenOrientation {
    LANDSCAPE_SENSOR
}
