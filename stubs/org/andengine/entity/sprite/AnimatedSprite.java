// Stand-in for the 2D engine's AnimatedSprite (not served by any registry): cycles the frames of its tiled region.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends TiledSprite {
    private long mFrameMillis;
    private double mAnimationMillis;

    public AnimatedSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTiledTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    /** Shows every frame in turn for pFrameMillis each, looping, from frame 0. */
    public void animate(long pFrameMillis) {
        mFrameMillis = pFrameMillis;
        mAnimationMillis = 0;
        setCurrentTileIndex(0);
    }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        if (mFrameMillis > 0) {
            mAnimationMillis += pSecondsElapsed * 1000.0;
            setCurrentTileIndex((int) ((long) ((mAnimationMillis + 1e-6) / mFrameMillis) % getTileCount()));
        }
        super.onUpdate(pSecondsElapsed);
    }
}
