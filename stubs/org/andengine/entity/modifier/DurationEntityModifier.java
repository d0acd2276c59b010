// Stand-in for the 2D engine's timed modifiers (not served by any registry): a duration and an ease function.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

/** Sets a 0..1 progress (linear unless an ease function is given) until its duration has passed. */
public abstract class DurationEntityModifier extends EntityModifier {
    private static final float EPSILON = 1e-5f;

    private final float mDuration;
    private final IEaseFunction mEaseFunction;
    private float mSecondsElapsed;

    protected DurationEntityModifier(float pDuration, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
        super(pListener);
        mDuration = pDuration;
        mEaseFunction = pEaseFunction;
    }

    @Override
    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (isFinished()) {
            return 0;
        }
        start(pItem);
        if (isFinished()) {
            return 0;
        }
        float used = Math.min(pSecondsElapsed, mDuration - mSecondsElapsed);
        mSecondsElapsed += used;
        // Ends once within 1e-5 s of the duration, unlike the engine, which ends only when the
        // elapsed time reaches the full duration.
        boolean done = mSecondsElapsed >= mDuration - EPSILON;
        if (done) {
            mSecondsElapsed = mDuration;
        }
        float percentage;
        if (mDuration <= 0) {
            percentage = 1;
        } else if (mEaseFunction == null) {
            percentage = mSecondsElapsed / mDuration;
        } else {
            percentage = mEaseFunction.getPercentage(mSecondsElapsed, mDuration);
        }
        onSetValue(pItem, percentage);
        if (done) {
            finish(pItem);
        }
        return used;
    }

    @Override
    public void reset() {
        super.reset();
        mSecondsElapsed = 0;
    }

    protected abstract void onSetValue(IEntity pItem, float pPercentage);
}
