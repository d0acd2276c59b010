// Stand-in for the 2D engine's TextureManager (not served by any registry): a plain token, as no GPU state is kept.
package org.andengine.opengl.texture;

public class TextureManager {
}
