// Stand-in for the 2D engine's BaseOnScreenControl (not served by any registry): base and knob on the HUD.
package org.andengine.engine.camera.hud.controls;

import android.os.SystemClock;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Meant as a HUD's child scene, so it gets camera-relative touches. The base's top-left is at the
 * given place and the knob is centred on it. ACTION_DOWN on the base takes hold of the knob,
 * ACTION_MOVE (anywhere) moves it, ACTION_UP or ACTION_CANCEL lets it go back to the centre. Every
 * pTimeBetweenUpdates seconds the listener gets the knob's offset from the base's drawn centre,
 * -1..1 on each axis over the base's drawn half size (kept within the unit circle).
 */
public class BaseOnScreenControl extends Scene {
    private final Sprite mControlBase;
    private final Sprite mControlKnob;
    private float mValueX;
    private float mValueY;
    private boolean mHeld;
    private long mDownMillis;

    public BaseOnScreenControl(float pX, float pY, Camera pCamera, ITextureRegion pControlBaseTextureRegion,
            ITextureRegion pControlKnobTextureRegion, float pTimeBetweenUpdates,
            VertexBufferObjectManager pVertexBufferObjectManager, final IOnScreenControlListener pListener) {
        setBackgroundEnabled(false);
        mControlBase = new Sprite(pX, pY, pControlBaseTextureRegion, pVertexBufferObjectManager);
        mControlKnob = new Sprite(0, 0, pControlKnobTextureRegion, pVertexBufferObjectManager);
        attachChild(mControlBase);
        attachChild(mControlKnob);
        refreshControlKnobPosition();
        TimerHandler updates = new TimerHandler(pTimeBetweenUpdates,
                pTimerHandler -> pListener.onControlChange(this, mValueX, mValueY));
        updates.setAutoReset(true);
        registerUpdateHandler(updates);
    }

    public Sprite getControlBase() {
        return mControlBase;
    }

    public Sprite getControlKnob() {
        return mControlKnob;
    }

    /** Puts the knob's drawn centre where the value points on the base as drawn (scale included). */
    public void refreshControlKnobPosition() {
        float[] center = baseCenter();
        float[] knob = mControlKnob.convertLocalToSceneCoordinates(mControlKnob.getWidth() / 2,
                mControlKnob.getHeight() / 2);
        mControlKnob.setPosition(mControlKnob.getX() + center[0] + mValueX * radiusX() - knob[0],
                mControlKnob.getY() + center[1] + mValueY * radiusY() - knob[1]);
    }

    @Override
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        switch (pSceneTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:
                if (!mControlBase.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                    break;
                }
                mHeld = true;
                mDownMillis = SystemClock.uptimeMillis();
                moveKnob(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
                return true;
            case TouchEvent.ACTION_MOVE:
                if (!mHeld) {
                    break;
                }
                moveKnob(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
                return true;
            case TouchEvent.ACTION_UP:
            case TouchEvent.ACTION_CANCEL:
                if (!mHeld) {
                    break;
                }
                mHeld = false;
                mValueX = 0;
                mValueY = 0;
                refreshControlKnobPosition();
                onControlReleased(SystemClock.uptimeMillis() - mDownMillis);
                return true;
            default:
                break;
        }
        return super.onSceneTouchEvent(pSceneTouchEvent);
    }

    /** Called as the knob is let go, with how long it was held. */
    protected void onControlReleased(long pHeldMillis) {
    }

    private void moveKnob(float pX, float pY) {
        float[] center = baseCenter();
        float x = (pX - center[0]) / radiusX();
        float y = (pY - center[1]) / radiusY();
        float length = (float) Math.sqrt(x * x + y * y);
        if (length > 1) {
            x /= length;
            y /= length;
        }
        mValueX = x;
        mValueY = y;
        refreshControlKnobPosition();
    }

    /** The base's centre as drawn, scale included. */
    private float[] baseCenter() {
        return mControlBase.convertLocalToSceneCoordinates(mControlBase.getWidth() / 2, mControlBase.getHeight() / 2);
    }

    private float radiusX() {
        return mControlBase.getWidth() * Math.abs(mControlBase.getScaleX()) / 2;
    }

    private float radiusY() {
        return mControlBase.getHeight() * Math.abs(mControlBase.getScaleY()) / 2;
    }

    public interface IOnScreenControlListener {
        void onControlChange(BaseOnScreenControl pBaseOnScreenControl, float pValueX, float pValueY);
    }
}
