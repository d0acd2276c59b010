// Stand-in for the 2D engine's ParallelEntityModifier (not served by any registry): runs modifiers side by side.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Finishes when the last of its parts has. */
public class ParallelEntityModifier extends EntityModifier {
    private final IEntityModifier[] mModifiers;

    /**
     * Takes no listener, unlike the engine's version, which has listener overloads; an empty list
     * finishes on its first update, since the loop never clears allFinished.
     */
    public ParallelEntityModifier(IEntityModifier... pModifiers) {
        super(null);
        mModifiers = pModifiers;
    }

    @Override
    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (isFinished()) {
            return 0;
        }
        start(pItem);
        float used = 0;
        boolean allFinished = true;
        for (IEntityModifier modifier : mModifiers) {
            if (isFinished()) {
                return used;
            }
            if (!modifier.isFinished()) {
                used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
            }
            allFinished &= modifier.isFinished();
        }
        if (allFinished && !isFinished()) {
            finish(pItem);
        }
        return used;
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
        for (IEntityModifier modifier : mModifiers) {
            modifier.reset();
        }
    }
}
