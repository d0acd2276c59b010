// Stand-in for the 2D engine's TiledTextureRegion (not served by any registry): a region cut into equal frames.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/** getWidth()/getHeight() give the size of one frame. */
public class TiledTextureRegion extends TextureRegion {
    private final int mTileColumns;
    private final int mTileRows;

    public TiledTextureRegion(BitmapTextureAtlas pTexture, float pTextureX, float pTextureY, float pWidth,
            float pHeight, int pTileColumns, int pTileRows) {
        super(pTexture, pTextureX, pTextureY, pWidth, pHeight);
        mTileColumns = pTileColumns;
        mTileRows = pTileRows;
    }

    public int getTileCount() {
        return mTileColumns * mTileRows;
    }

    @Override
    public float getWidth() {
        return super.getWidth() / mTileColumns;
    }

    @Override
    public float getHeight() {
        return super.getHeight() / mTileRows;
    }
}
