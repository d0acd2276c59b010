// Stand-in for the 2D engine's ITextureRegion (not served by any registry): the size a sprite takes by default.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
    float getWidth();

    float getHeight();
}
