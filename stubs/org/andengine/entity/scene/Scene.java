// Stand-in for the 2D engine's Scene (not served by any registry): background, touch areas and a child scene.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;

/**
 * Updated like any entity, then its child scene. A touch goes to the child scene first, then to
 * the touch areas from the last registered to the first: each area whose bounds hold the point
 * gets onAreaTouched with local coordinates, until one returns true.
 */
public class Scene extends Entity {
    private final List<IEntity> mTouchAreas = new ArrayList<>();
    private Scene mChildScene;
    private Background mBackground;
    /**
     * Only stored. The engine draws the background while it is enabled; this stub never draws it.
     */
    private boolean mBackgroundEnabled = true;

    public void setBackground(Background pBackground) {
        mBackground = pBackground;
    }

    public void setBackgroundEnabled(boolean pBackgroundEnabled) {
        mBackgroundEnabled = pBackgroundEnabled;
    }

    public void registerTouchArea(IEntity pTouchArea) {
        mTouchAreas.add(pTouchArea);
    }

    public Scene getChildScene() {
        return mChildScene;
    }

    public void setChildScene(Scene pChildScene) {
        mChildScene = pChildScene;
    }

    public void clearChildScene() {
        mChildScene = null;
    }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        super.onUpdate(pSecondsElapsed);
        Scene childScene = mChildScene;
        if (childScene != null) {
            childScene.onUpdate(pSecondsElapsed);
        }
    }

    /** Returns whether the touch was taken. */
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        Scene childScene = mChildScene;
        if (childScene != null && childScene.onSceneTouchEvent(pSceneTouchEvent)) {
            return true;
        }
        float x = pSceneTouchEvent.getX();
        float y = pSceneTouchEvent.getY();
        IEntity[] areas = mTouchAreas.toArray(new IEntity[0]);
        for (int i = areas.length - 1; i >= 0; i--) {
            if (areas[i].contains(x, y)) {
                float[] local = areas[i].convertSceneToLocalCoordinates(x, y);
                if (areas[i].onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
                    return true;
                }
            }
        }
        return false;
    }
}
