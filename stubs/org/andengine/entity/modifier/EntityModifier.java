// Stand-in for the 2D engine's EntityModifier (not served by any registry): listener and start/finish state.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Base of all modifiers here: calls its listener once as it starts and once as it finishes. */
public abstract class EntityModifier implements IEntityModifier {
    private final IEntityModifierListener mListener;
    private boolean mStarted;
    private boolean mFinished;

    protected EntityModifier(IEntityModifierListener pListener) {
        mListener = pListener;
    }

    /** Stops a modifier (and its parts) where it is, without calling listeners. */
    public static void cancel(IEntityModifier pModifier) {
        if (pModifier instanceof EntityModifier) {
            ((EntityModifier) pModifier).onCancel();
        }
    }

    protected void onCancel() {
        mFinished = true;
    }

    @Override
    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public void reset() {
        mStarted = false;
        mFinished = false;
    }

    /** Calls the started listener on the first call. */
    protected void start(IEntity pItem) {
        if (!mStarted) {
            mStarted = true;
            if (mListener != null) {
                mListener.onModifierStarted(this, pItem);
            }
        }
    }

    protected void finish(IEntity pItem) {
        mFinished = true;
        if (mListener != null) {
            mListener.onModifierFinished(this, pItem);
        }
    }
}
