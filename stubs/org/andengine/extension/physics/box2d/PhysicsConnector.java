// Stand-in for the 2D engine's Box2D PhysicsConnector (not served by any registry): an entity on its body.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;

/** Puts the entity's centre on the body's position (metres x 32). Rotation is not tracked. */
public class PhysicsConnector implements IUpdateHandler {
    private final IEntity mEntity;
    private final Body mBody;
    private final boolean mUpdatePosition;

    public PhysicsConnector(IEntity pEntity, Body pBody, boolean pUpdatePosition, boolean pUpdateRotation) {
        mEntity = pEntity;
        mBody = pBody;
        // pUpdateRotation is ignored; the engine also copies the body's angle.
        mUpdatePosition = pUpdatePosition;
    }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        if (mUpdatePosition) {
            Vector2 position = mBody.getPosition();
            mEntity.setPosition(position.x * PhysicsWorld.PIXEL_TO_METER_RATIO_DEFAULT - mEntity.getWidth() / 2,
                    position.y * PhysicsWorld.PIXEL_TO_METER_RATIO_DEFAULT - mEntity.getHeight() / 2);
        }
    }

    @Override
    public void reset() {
    }
}
