// Stand-in for the 2D engine's ScaleModifier (not served by any registry): scales an entity about its scale centre.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Has only constructors with separate x and y scales; the engine's version also takes one from and
 * to scale for both axes.
 */
public class ScaleModifier extends DurationEntityModifier {
    private final float mFromScaleX;
    private final float mToScaleX;
    private final float mFromScaleY;
    private final float mToScaleY;

    public ScaleModifier(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY) {
        this(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, null, null);
    }

    public ScaleModifier(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY,
            IEntityModifierListener pListener) {
        this(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, pListener, null);
    }

    public ScaleModifier(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY,
            IEaseFunction pEaseFunction) {
        this(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, null, pEaseFunction);
    }

    public ScaleModifier(float pDuration, float pFromScaleX, float pToScaleX, float pFromScaleY, float pToScaleY,
            IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
        super(pDuration, pListener, pEaseFunction);
        mFromScaleX = pFromScaleX;
        mToScaleX = pToScaleX;
        mFromScaleY = pFromScaleY;
        mToScaleY = pToScaleY;
    }

    @Override
    protected void onSetValue(IEntity pItem, float pPercentage) {
        pItem.setScale(mFromScaleX + (mToScaleX - mFromScaleX) * pPercentage,
                mFromScaleY + (mToScaleY - mFromScaleY) * pPercentage);
    }
}
