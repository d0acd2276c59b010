// Stand-in for the 2D engine's FontFactory (not served by any registry): fonts from asset typefaces.
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.texture.TextureManager;

public final class FontFactory {
    private FontFactory() {
    }

    /** Reads the typeface at the asset path (e.g. "font/BUDMO.TTF"); the texture size is not used. */
    public static Font createFromAsset(FontManager pFontManager, TextureManager pTextureManager, int pTextureWidth,
            int pTextureHeight, AssetManager pAssetManager, String pAssetPath, float pSize, boolean pAntiAlias,
            int pColor) {
        return new Font(Typeface.createFromAsset(pAssetManager, pAssetPath), pSize, pAntiAlias, pColor);
    }
}
