// Stand-in for the 2D engine's ZoomCamera (not served by any registry): a plain Camera, as nothing zooms here.
package org.andengine.engine.camera;

public class ZoomCamera extends Camera {
    public ZoomCamera(float pX, float pY, float pWidth, float pHeight) {
        super(pX, pY, pWidth, pHeight);
    }
}
