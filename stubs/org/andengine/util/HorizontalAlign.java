// Stand-in for the 2D engine's HorizontalAlign (not served by any registry).
package org.andengine.util;

public enum HorizontalAlign {
    /**
     * No RIGHT, unlike AndEngine.
     */
    LEFT, CENTER
}
