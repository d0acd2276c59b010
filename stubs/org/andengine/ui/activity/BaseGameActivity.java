// Stand-in for the 2D engine's BaseGameActivity (not served by any registry): runs the game's life steps.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;

/**
 * onCreate makes the engine from onCreateEngineOptions() and calls onSetContentView(). The first
 * onResume (standing for the surface being created) runs onCreateResources, onCreateScene and
 * onPopulateScene in turn, then onResumeGame(); later pauses and resumes call onPauseGame() and
 * onResumeGame(). Checked exceptions from the game's steps are rethrown as RuntimeExceptions.
 */
public abstract class BaseGameActivity extends Activity implements IGameInterface {
    protected Engine mEngine;
    protected RenderSurfaceView mRenderSurfaceView;
    private boolean mGameCreationStarted;
    private boolean mGameCreated;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        mEngine = new Engine(onCreateEngineOptions());
        onSetContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mGameCreationStarted) {
            mGameCreationStarted = true;
            try {
                onCreateResources(this::onResourcesCreated);
            } catch (Exception e) {
                throw asRuntime(e);
            }
        } else if (mGameCreated) {
            onResumeGame();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGameCreated) {
            onPauseGame();
        }
    }

    @Override
    protected void onDestroy() {
        // Only stops the engine here; AndEngine also destroys the engine and resources and calls
        // onGameDestroyed.
        if (mEngine != null) {
            mEngine.stop();
        }
        super.onDestroy();
    }

    private void onResourcesCreated() {
        try {
            onCreateScene(this::onSceneCreated);
        } catch (Exception e) {
            throw asRuntime(e);
        }
    }

    private void onSceneCreated(Scene pScene) {
        mEngine.setScene(pScene);
        try {
            onPopulateScene(pScene, this::onScenePopulated);
        } catch (Exception e) {
            throw asRuntime(e);
        }
    }

    private void onScenePopulated() {
        mGameCreated = true;
        onResumeGame();
    }

    private static RuntimeException asRuntime(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

    /** Starts the engine's ticks. */
    @Override
    public void onResumeGame() {
        mEngine.start();
    }

    /** Stops the engine's ticks. */
    @Override
    public void onPauseGame() {
        mEngine.stop();
    }

    /** Default layout: one RenderSurfaceView filling the window, fed by the engine. */
    protected void onSetContentView() {
        mRenderSurfaceView = new RenderSurfaceView(this);
        mRenderSurfaceView.setRenderer(mEngine, this);
        setContentView(mRenderSurfaceView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Engine getEngine() {
        return mEngine;
    }

    public TextureManager getTextureManager() {
        return mEngine.getTextureManager();
    }

    public FontManager getFontManager() {
        return mEngine.getFontManager();
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mEngine.getVertexBufferObjectManager();
    }
}
