// Stand-in for the 2D engine's Entity (not served by any registry): place, size, scale, colour, updates.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.EntityModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

/**
 * The position is the top-left corner, in the coordinates of the scene it is in (scenes sit at
 * the origin). Scale applies about the scale centre, by default the middle of the entity. Each
 * update runs the update handlers, then the modifiers, then the children, each over a snapshot,
 * so any of them may add or clear handlers, modifiers and children; a modifier cleared during the
 * update gets no further time, and a finished one is removed.
 */
public class Entity implements IEntity {
    protected float mX;
    protected float mY;
    protected float mWidth;
    protected float mHeight;
    private float mScaleX = 1;
    private float mScaleY = 1;
    private float mScaleCenterX;
    private float mScaleCenterY;
    private boolean mScaleCenterSet;
    private float mRed = 1;
    private float mGreen = 1;
    private float mBlue = 1;
    private float mAlpha = 1;
    private final List<IEntity> mChildren = new ArrayList<>();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    private final List<IEntityModifier> mEntityModifiers = new ArrayList<>();

    public Entity() {
    }

    public Entity(float pX, float pY, float pWidth, float pHeight) {
        mX = pX;
        mY = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    @Override
    public float getX() {
        return mX;
    }

    @Override
    public float getY() {
        return mY;
    }

    @Override
    public void setPosition(float pX, float pY) {
        mX = pX;
        mY = pY;
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }

    @Override
    public float getScaleX() {
        return mScaleX;
    }

    @Override
    public float getScaleY() {
        return mScaleY;
    }

    @Override
    public void setScale(float pScale) {
        setScale(pScale, pScale);
    }

    @Override
    public void setScale(float pScaleX, float pScaleY) {
        mScaleX = pScaleX;
        mScaleY = pScaleY;
    }

    /** The local point scaling keeps in place. */
    @Override
    public void setScaleCenter(float pScaleCenterX, float pScaleCenterY) {
        mScaleCenterX = pScaleCenterX;
        mScaleCenterY = pScaleCenterY;
        mScaleCenterSet = true;
    }

    public float getScaleCenterX() {
        return mScaleCenterSet ? mScaleCenterX : getWidth() / 2;
    }

    public float getScaleCenterY() {
        return mScaleCenterSet ? mScaleCenterY : getHeight() / 2;
    }

    @Override
    public void setColor(float pRed, float pGreen, float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }

    @Override
    public void setColor(Color pColor) {
        setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue());
        mAlpha = pColor.getAlpha();
    }

    public float getRed() {
        return mRed;
    }

    public float getGreen() {
        return mGreen;
    }

    public float getBlue() {
        return mBlue;
    }

    @Override
    public void setAlpha(float pAlpha) {
        mAlpha = pAlpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    /** Nothing is drawn, so the blend function is not kept. */
    public void setBlendFunction(int pSourceBlendFunction, int pDestinationBlendFunction) {
    }

    @Override
    public void attachChild(IEntity pEntity) {
        mChildren.add(pEntity);
    }

    @Override
    public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public void clearUpdateHandlers() {
        mUpdateHandlers.clear();
    }

    @Override
    public void registerEntityModifier(IEntityModifier pEntityModifier) {
        mEntityModifiers.add(pEntityModifier);
    }

    /** Drops all modifiers; one that is running stops at once, its finish listener uncalled. */
    @Override
    public void clearEntityModifiers() {
        for (IEntityModifier modifier : mEntityModifiers) {
            EntityModifier.cancel(modifier);
        }
        mEntityModifiers.clear();
    }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        // Handlers run before modifiers here, while the library updates the modifiers first.
        if (!mUpdateHandlers.isEmpty()) {
            for (IUpdateHandler handler : mUpdateHandlers.toArray(new IUpdateHandler[0])) {
                handler.onUpdate(pSecondsElapsed);
            }
        }
        if (!mEntityModifiers.isEmpty()) {
            for (IEntityModifier modifier : mEntityModifiers.toArray(new IEntityModifier[0])) {
                if (mEntityModifiers.contains(modifier)) {
                    modifier.onUpdate(pSecondsElapsed, this);
                    if (modifier.isFinished()) {
                        mEntityModifiers.remove(modifier);
                    }
                }
            }
        }
        if (!mChildren.isEmpty()) {
            for (IEntity child : mChildren.toArray(new IEntity[0])) {
                child.onUpdate(pSecondsElapsed);
            }
        }
    }

    @Override
    public float[] convertLocalToSceneCoordinates(float pX, float pY) {
        // Only this entity's own place and scale count here, while the library also applies
        // rotation, skew and the parents' transforms.
        float cx = getScaleCenterX();
        float cy = getScaleCenterY();
        return new float[] {mX + cx + (pX - cx) * mScaleX, mY + cy + (pY - cy) * mScaleY};
    }

    @Override
    public float[] convertSceneToLocalCoordinates(float pX, float pY) {
        float cx = getScaleCenterX();
        float cy = getScaleCenterY();
        return new float[] {cx + (pX - mX - cx) / mScaleX, cy + (pY - mY - cy) / mScaleY};
    }

    /** Whether the point lies on the entity as scaled about its scale centre. */
    @Override
    public boolean contains(float pX, float pY) {
        if (mScaleX == 0 || mScaleY == 0) {
            return false;
        }
        float[] local = convertSceneToLocalCoordinates(pX, pY);
        return local[0] >= 0 && local[0] <= getWidth() && local[1] >= 0 && local[1] <= getHeight();
    }

    /** Called for a touch on a registered touch area; true takes the touch. */
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        return false;
    }
}
