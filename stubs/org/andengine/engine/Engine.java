// Stand-in for the 2D engine's Engine (not served by any registry): ticks on the main looper, routes touches.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * While started, ticks every {@link #FRAME_MILLIS} ms on the main looper: its own update handlers,
 * then the current scene, then the camera's HUD. Touches on the render view are turned into camera
 * coordinates and dispatched at once (see {@link #onTouch}).
 */
public class Engine implements View.OnTouchListener {
    public static final long FRAME_MILLIS = 20;
    public static final float FRAME_SECONDS = FRAME_MILLIS / 1000f;

    private final Camera mCamera;
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    /**
     * Ticks run on the main thread here, unlike the library, which runs them on its own update
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                // Posted first, so a stop() during the update removes it again.
                mHandler.postDelayed(this, FRAME_MILLIS);
                // Each tick counts as FRAME_SECONDS however late it runs, while the library
                // measures the real time elapsed.
                onUpdate(FRAME_SECONDS);
            }
        }
    };
    private Scene mScene;
    private boolean mRunning;

    public Engine(EngineOptions pEngineOptions) {
        mCamera = pEngineOptions.getCamera();
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mHandler.postDelayed(mTick, FRAME_MILLIS);
        }
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    /** One tick: engine handlers, the scene (and its child scene), then the HUD. */
    public void onUpdate(float pSecondsElapsed) {
        if (!mUpdateHandlers.isEmpty()) {
            for (IUpdateHandler handler : mUpdateHandlers.toArray(new IUpdateHandler[0])) {
                handler.onUpdate(pSecondsElapsed);
            }
        }
        Scene scene = mScene;
        if (scene != null) {
            scene.onUpdate(pSecondsElapsed);
        }
        HUD hud = mCamera.getHUD();
        if (hud != null) {
            hud.onUpdate(pSecondsElapsed);
        }
    }

    public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public void unregisterUpdateHandler(IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.remove(pUpdateHandler);
    }

    /**
     * View pixels are scaled to the camera's size over the view's current size (1:1 while the
     * view has no size yet). The HUD, its child scene first, gets these camera-relative
     * coordinates; if none of it takes the touch, the scene gets them plus the camera's
     * xMin/yMin.
     */
    @Override
    public boolean onTouch(View pView, MotionEvent pEvent) {
        float viewWidth = pView.getWidth() > 0 ? pView.getWidth() : mCamera.getWidth();
        float viewHeight = pView.getHeight() > 0 ? pView.getHeight() : mCamera.getHeight();
        float x = pEvent.getX() * mCamera.getWidth() / viewWidth;
        float y = pEvent.getY() * mCamera.getHeight() / viewHeight;
        int action = pEvent.getActionMasked();
        HUD hud = mCamera.getHUD();
        if (hud != null && hud.onSceneTouchEvent(new TouchEvent(action, x, y))) {
            return true;
        }
        Scene scene = mScene;
        if (scene != null) {
            scene.onSceneTouchEvent(new TouchEvent(action, x + mCamera.getXMin(), y + mCamera.getYMin()));
        }
        return true;
    }

    public void setScene(Scene pScene) {
        mScene = pScene;
    }

    public Scene getScene() {
        return mScene;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public FontManager getFontManager() {
        return mFontManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }
}
