// Stand-in for the 2D engine's TextureRegion (not served by any registry): a rectangle of an atlas, known by its size.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureRegion implements ITextureRegion {
    private final float mWidth;
    private final float mHeight;

    /**
     * Drops atlas and position, unlike AndEngine.
     */
    public TextureRegion(BitmapTextureAtlas pTexture, float pTextureX, float pTextureY, float pWidth, float pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }
}
