// Stand-in for the 2D engine's SequenceEntityModifier (not served by any registry): runs modifiers one after another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Time left over when one part finishes carries on into the next within the same update. */
public class SequenceEntityModifier extends EntityModifier {
    private final IEntityModifier[] mModifiers;
    private int mCurrentIndex;

    public SequenceEntityModifier(IEntityModifier... pModifiers) {
        super(null);
        mModifiers = pModifiers;
    }

    @Override
    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (isFinished()) {
            return 0;
        }
        start(pItem);
        float left = pSecondsElapsed;
        while (!isFinished()) {
            IEntityModifier current = mModifiers[mCurrentIndex];
            left -= current.onUpdate(left, pItem);
            if (isFinished() || !current.isFinished()) {
                break;
            }
            if (++mCurrentIndex == mModifiers.length) {
                finish(pItem);
            }
        }
        return pSecondsElapsed - left;
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        for (IEntityModifier modifier : mModifiers) {
            cancel(modifier);
        }
    }

    @Override
    public void reset() {
        super.reset();
        mCurrentIndex = 0;
        for (IEntityModifier modifier : mModifiers) {
            modifier.reset();
        }
    }
}
