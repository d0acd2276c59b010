// Stand-in for the 2D engine's Camera (not served by any registry): the visible part of the scene, plus its HUD.
package org.andengine.engine.camera;

import org.andengine.engine.camera.hud.HUD;

public class Camera {
    private float mXMin;
    private float mYMin;
    private final float mWidth;
    private final float mHeight;
    private HUD mHUD;

    public Camera(float pX, float pY, float pWidth, float pHeight) {
        mXMin = pX;
        mYMin = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getCenterX() {
        return mXMin + mWidth / 2;
    }

    public float getCenterY() {
        return mYMin + mHeight / 2;
    }

    public void setCenter(float pCenterX, float pCenterY) {
        mXMin = pCenterX - mWidth / 2;
        mYMin = pCenterY - mHeight / 2;
    }

    public HUD getHUD() {
        return mHUD;
    }

    /** Null takes the HUD away. */
    public void setHUD(HUD pHUD) {
        mHUD = pHUD;
    }
}
