// Stand-in for the 2D engine's HUD (not served by any registry): a scene fixed to the camera.
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.Scene;

/** A scene in camera coordinates, updated and touched before the camera's scene. */
public class HUD extends Scene {
}
