// Stand-in for the 2D engine's FontManager (not served by any registry): a plain token, as no GPU state is kept.
package org.andengine.opengl.font;

public class FontManager {
}
