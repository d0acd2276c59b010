// Stand-in for the 2D engine's Background (not served by any registry): a scene's clear colour, never drawn here.
package org.andengine.entity.scene.background;

import org.andengine.util.color.Color;

public class Background {
    private final Color mColor;

    public Background(float pRed, float pGreen, float pBlue) {
        this(pRed, pGreen, pBlue, 1);
    }

    public Background(float pRed, float pGreen, float pBlue, float pAlpha) {
        mColor = new Color(pRed, pGreen, pBlue, pAlpha);
    }
}
