// Stand-in for the 2D engine's RenderSurfaceView (not served by any registry): a plain View feeding touches.
package org.andengine.opengl.view;

import android.content.Context;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.ui.activity.BaseGameActivity;

/** Draws nothing; the game is created from the activity's first onResume instead of a surface callback. */
public class RenderSurfaceView extends View {
    public RenderSurfaceView(Context pContext) {
        super(pContext);
    }

    /** Makes the engine this view's touch listener. */
    public void setRenderer(Engine pEngine, BaseGameActivity pActivity) {
        // Sets no GL renderer, unlike AndEngine's GLSurfaceView.
        setOnTouchListener(pEngine);
    }
}
