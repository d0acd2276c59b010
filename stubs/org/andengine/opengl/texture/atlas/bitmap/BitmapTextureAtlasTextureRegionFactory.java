// Stand-in for the 2D engine's BitmapTextureAtlasTextureRegionFactory (not served by any registry).
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Reads only the bounds of the image at the given asset path (e.g. "gfx/ball.png"); a missing
 * or undecodable image throws an IllegalArgumentException naming it.
 */
public final class BitmapTextureAtlasTextureRegionFactory {
    private BitmapTextureAtlasTextureRegionFactory() {
    }

    public static TextureRegion createFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAssetPath,
            int pTextureX, int pTextureY) {
        BitmapFactory.Options bounds = readBounds(pContext, pAssetPath);
        return new TextureRegion(pAtlas, pTextureX, pTextureY, bounds.outWidth, bounds.outHeight);
    }

    /** The image is split into pTileColumns x pTileRows frames of equal size. */
    public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas pAtlas, Context pContext,
            String pAssetPath, int pTextureX, int pTextureY, int pTileColumns, int pTileRows) {
        BitmapFactory.Options bounds = readBounds(pContext, pAssetPath);
        return new TiledTextureRegion(pAtlas, pTextureX, pTextureY, bounds.outWidth, bounds.outHeight,
                pTileColumns, pTileRows);
    }

    private static BitmapFactory.Options readBounds(Context pContext, String pAssetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = pContext.getAssets().open(pAssetPath)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // The engine only logs a failed read and keeps a zero size; this stub throws.
            throw new IllegalArgumentException("Failed to load asset image: " + pAssetPath, e);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("Failed to decode asset image: " + pAssetPath);
        }
        return options;
    }
}
