// Stand-in for the 2D engine's AnalogOnScreenControl (not served by any registry): stick that reports taps.
package org.andengine.engine.camera.hud.controls;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A hold no longer than pOnControlClickMaximumMilliseconds counts as a click. */
public class AnalogOnScreenControl extends BaseOnScreenControl {
    private final long mOnControlClickMaximumMilliseconds;
    private final IAnalogOnScreenControlListener mListener;

    public AnalogOnScreenControl(float pX, float pY, Camera pCamera, ITextureRegion pControlBaseTextureRegion,
            ITextureRegion pControlKnobTextureRegion, float pTimeBetweenUpdates,
            long pOnControlClickMaximumMilliseconds, VertexBufferObjectManager pVertexBufferObjectManager,
            IAnalogOnScreenControlListener pListener) {
        super(pX, pY, pCamera, pControlBaseTextureRegion, pControlKnobTextureRegion, pTimeBetweenUpdates,
                pVertexBufferObjectManager, pListener);
        mOnControlClickMaximumMilliseconds = pOnControlClickMaximumMilliseconds;
        mListener = pListener;
    }

    @Override
    protected void onControlReleased(long pHeldMillis) {
        if (pHeldMillis <= mOnControlClickMaximumMilliseconds) {
            mListener.onControlClick(this);
        }
    }

    public interface IAnalogOnScreenControlListener extends IOnScreenControlListener {
        void onControlClick(AnalogOnScreenControl pAnalogOnScreenControl);
    }
}
