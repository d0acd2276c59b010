// Stand-in for the 2D engine's Box2D PhysicsFactory (not served by any registry): bodies shaped like entities.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import org.andengine.entity.IEntity;

/** A body sits at the entity's centre, in metres; its shape takes the entity's (unscaled) size. */
public final class PhysicsFactory {
    private static final float RATIO = PhysicsWorld.PIXEL_TO_METER_RATIO_DEFAULT;

    private PhysicsFactory() {
    }

    public static FixtureDef createFixtureDef(float pDensity, float pElasticity, float pFriction) {
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = pDensity;
        fixtureDef.restitution = pElasticity;
        fixtureDef.friction = pFriction;
        return fixtureDef;
    }

    /** A box with the entity's half width and height. */
    public static Body createBoxBody(PhysicsWorld pPhysicsWorld, IEntity pEntity, BodyType pBodyType,
            FixtureDef pFixtureDef) {
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(pEntity.getWidth() / 2 / RATIO, pEntity.getHeight() / 2 / RATIO);
        return createBody(pPhysicsWorld, pEntity, pBodyType, pFixtureDef, shape);
    }

    /** A circle of half the entity's width. */
    public static Body createCircleBody(PhysicsWorld pPhysicsWorld, IEntity pEntity, BodyType pBodyType,
            FixtureDef pFixtureDef) {
        CircleShape shape = new CircleShape();
        shape.setRadius(pEntity.getWidth() / 2 / RATIO);
        return createBody(pPhysicsWorld, pEntity, pBodyType, pFixtureDef, shape);
    }

    private static Body createBody(PhysicsWorld pPhysicsWorld, IEntity pEntity, BodyType pBodyType,
            FixtureDef pFixtureDef, Shape pShape) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = pBodyType;
        // The entity's rotation is not applied, unlike the engine's factory, which turns the body
        // to match.
        bodyDef.position.set((pEntity.getX() + pEntity.getWidth() / 2) / RATIO,
                (pEntity.getY() + pEntity.getHeight() / 2) / RATIO);
        Body body = pPhysicsWorld.createBody(bodyDef);
        pFixtureDef.shape = pShape;
        body.createFixture(pFixtureDef);
        pFixtureDef.shape = null;
        pShape.dispose();
        return body;
    }
}
