// Stand-in for the 2D engine's AutoWrap (not served by any registry).
package org.andengine.entity.text;

public enum AutoWrap {
    LETTERS
}
