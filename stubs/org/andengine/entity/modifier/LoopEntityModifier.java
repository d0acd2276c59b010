// Stand-in for the 2D engine's LoopEntityModifier (not served by any registry): runs a modifier a number of times.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Resets and reruns its modifier pLoopCount times in all; left-over time carries into the next run. */
public class LoopEntityModifier extends EntityModifier {
    private final IEntityModifier mModifier;
    private final int mLoopCount;
    private int mLoop;

    public LoopEntityModifier(IEntityModifier pModifier, int pLoopCount) {
        super(null);
        mModifier = pModifier;
        mLoopCount = pLoopCount;
    }

    @Override
    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (isFinished()) {
            return 0;
        }
        start(pItem);
        float left = pSecondsElapsed;
        while (!isFinished()) {
            left -= mModifier.onUpdate(left, pItem);
            if (isFinished() || !mModifier.isFinished()) {
                break;
            }
            // A count of -1 stops after one run; the engine loops it forever.
            if (++mLoop >= mLoopCount) {
                finish(pItem);
            } else {
                mModifier.reset();
            }
        }
        return pSecondsElapsed - left;
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        cancel(mModifier);
    }

    @Override
    public void reset() {
        super.reset();
        mLoop = 0;
        mModifier.reset();
    }
}
