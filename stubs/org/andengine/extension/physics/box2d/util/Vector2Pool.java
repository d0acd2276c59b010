// Stand-in for the 2D engine's Box2D extension Vector2Pool (not served by any registry): reuses Vector2s.
package org.andengine.extension.physics.box2d.util;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayDeque;

public final class Vector2Pool {
    private static final ArrayDeque<Vector2> POOL = new ArrayDeque<>();

    private Vector2Pool() {
    }

    public static Vector2 obtain(float pX, float pY) {
        Vector2 vector = POOL.poll();
        return vector == null ? new Vector2(pX, pY) : vector.set(pX, pY);
    }

    public static void recycle(Vector2 pVector) {
        POOL.push(pVector);
    }
}
