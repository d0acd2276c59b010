// Stand-in for the 2D engine's BitmapTextureAtlas (not served by any registry): nothing is uploaded.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;

public class BitmapTextureAtlas {
    public BitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight) {
    }

    /** Keeps no GPU state: the regions already know their sizes. */
    public void load() {
    }
}
