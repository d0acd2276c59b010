/*
 * Loads obstacle and bonus graphics into one texture atlas, builds animated sprites from them on a
 * scene, and then places those sprites according to one of several fixed map layouts. The
 * constructor must run first, because it creates the texture regions that attachScene wraps in
 * sprites. attachScene must run before mapVariant, because mapVariant dereferences the sprite
 * array and the three bonus sprites that attachScene creates. attachScene parks every sprite off
 * the map at (-450, -300), so nothing shows until a layout is chosen. The speed-up and speed-down
 * coordinates are also kept in public fields, so other code can read where those bonuses sit.
 */
package ua.in.gvg.catchme;

import java.util.Random;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class maps {

	/**
	 * Obstacle sprite count. It must be a multiple of 4 because the loop in attachScene fills four
	 * slots per pass. It must be at most 24, because each pass also uses the next of the six
	 * obstacle textures. mapVariant writes indices 0 to 23 unconditionally.
	 */
	public int maxPrep = 24;

	/**
	 * Loop counter for attachScene, kept as a public field. It equals maxPrep once that method
	 * returns.
	 */
	public int i = 0;

	private BitmapTextureAtlas mTexturePrep;
	private TextureRegion mBlank256512TextureRegion;
	private TiledTextureRegion[] mPrepTextureRegion;
	public AnimatedSprite[] mPrepSprite;
	public AnimatedSprite mSpeedUpSprite;
	public AnimatedSprite mSpeedDownSprite;
	public AnimatedSprite mTornadoSprite;
	private TiledTextureRegion mSpeedUpTextureRegion;
	private TiledTextureRegion mSpeedDownTextureRegion;
	private TiledTextureRegion mTornadoTextureRegion;
	private Random r;

	public float mSpeedUpX;
	public float mSpeedUpY;
	public float mSpeedDownX;
	public float mSpeedDownY;

	public maps(BaseGameActivity b) {

		// Every region below is cut from this single 256x512 atlas, so their offsets must not
		// overlap within it.
		mTexturePrep = new BitmapTextureAtlas(b.getTextureManager(),
				256, 512);
		mBlank256512TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mTexturePrep, b,
						"gfx/blank256512.png", 0, 0);
		mPrepTextureRegion = new TiledTextureRegion[6];

		// The six obstacle strips sit in a 2x3 grid, at x 2 and 122 and at y 2, 62 and 122. Each
		// strip is split into 2 columns by 1 row, giving two frames for the animation to alternate
		// between.
		mPrepTextureRegion[0] = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mTexturePrep, b,
						"gfx/prep1.png", 2, 2, 2, 1);
		mPrepTextureRegion[1] = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mTexturePrep, b,
						"gfx/prep2.png", 122, 2, 2, 1);	
		mPrepTextureRegion[2] = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mTexturePrep, b,
						"gfx/prep3.png", 2, 62, 2, 1);	
		mPrepTextureRegion[3] = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mTexturePrep, b,
						"gfx/prep4.png", 122, 62, 2, 1);	
		mPrepTextureRegion[4] = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mTexturePrep, b,
						"gfx/prep5.png", 2, 122, 2, 1);	
		mPrepTextureRegion[5] = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mTexturePrep, b,
						"gfx/prep6.png", 122, 122, 2, 1);	
		// The three bonus strips follow in one column below the obstacles, at y 182, 250 and 318,
		// spaced 68 apart.
		mSpeedUpTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mTexturePrep, b,
						"gfx/speedup.png", 2, 182, 2, 1);
		mSpeedDownTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mTexturePrep, b,
						"gfx/speeddown.png", 2, 250, 2, 1);
		mTornadoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mTexturePrep, b,
						"gfx/teleport.png", 2, 318, 2, 1);
		// Called after all regions are defined on the atlas, so the loaded texture includes every
		// one of them.
		mTexturePrep.load();
	}

	void attachScene(Scene s, BaseGameActivity b) {
		mPrepSprite = new AnimatedSprite[maxPrep];
		i = 0;
		int nom = 0;
		r = new Random();
		// Each obstacle texture is shared by a group of four sprites
		while (i < maxPrep) {
			// Each sprite is 58x58 and starts at the off-map parking spot until mapVariant moves
			// it.
			mPrepSprite[i] = new AnimatedSprite(-450, -300, 58, 58,
					mPrepTextureRegion[nom],
					b.getVertexBufferObjectManager());
			mPrepSprite[i + 1] = new AnimatedSprite(-450, -300, 58, 58,
					mPrepTextureRegion[nom],
					b.getVertexBufferObjectManager());
			mPrepSprite[i + 2] = new AnimatedSprite(-450, -300, 58, 58,
					mPrepTextureRegion[nom],
					b.getVertexBufferObjectManager());
			mPrepSprite[i + 3] = new AnimatedSprite(-450, -300, 58, 58,
					mPrepTextureRegion[nom],
					b.getVertexBufferObjectManager());
			// Frame duration is r.nextInt(20)*10+100, which gives 100 to 290 ms in steps of 10; a
			// draw of 7 gives 170 ms. Because the durations differ, the four copies of a texture
			// do not flip frames in step.
			mPrepSprite[i].animate(r.nextInt(20) * 10 + 100);
			mPrepSprite[i + 1].animate(r.nextInt(20) * 10 + 100);
			mPrepSprite[i + 2].animate(r.nextInt(20) * 10 + 100);
			mPrepSprite[i + 3].animate(r.nextInt(20) * 10 + 100);

			s.attachChild(mPrepSprite[i]);
			s.attachChild(mPrepSprite[i + 1]);
			s.attachChild(mPrepSprite[i + 2]);
			s.attachChild(mPrepSprite[i + 3]);
			// One texture per group of four: sprites 0-3 use prep1, 4-7 use prep2, and so on, up
			// to 20-23 using prep6.
			nom++;
			i += 4;
		}
		
		
		// Bonus sprites are larger (66x66) and are also parked off the map until a layout places
		// them.
		mSpeedUpSprite = new AnimatedSprite(-450, -300, 66, 66,
				mSpeedUpTextureRegion,
				b.getVertexBufferObjectManager());
		mSpeedDownSprite = new AnimatedSprite(-450, -300, 66, 66,
				mSpeedDownTextureRegion,
				b.getVertexBufferObjectManager());
		mTornadoSprite = new AnimatedSprite(-450, -300, 66, 66,
				mTornadoTextureRegion,
				b.getVertexBufferObjectManager());
		
		// Unlike the obstacles, the bonuses all animate at a fixed 250 ms per frame.
		mSpeedUpSprite.animate(250);
		mSpeedDownSprite.animate(250);
		mTornadoSprite.animate(250);

		s.attachChild(mSpeedUpSprite);
		s.attachChild(mSpeedDownSprite);
		s.attachChild(mTornadoSprite);		
		
	}

	/**
	 * Values 0 to 4 pick a layout. Any other value, including negatives, takes the default branch,
	 * whose coordinates repeat case 0 exactly. Each group of four indices shares one texture, so a
	 * layout decides where the four copies of each obstacle go. In every branch the teleport
	 * sprite is placed at (1470, 990).
	 */
	public void mapVariant(int v) {
		switch (v) {
		case 0:
			// In this layout most groups mirror across the map: group 0 occupies the corners
			// (165,170), (2774,170), (2774,1772) and (165,1772).
			mPrepSprite[0].setPosition(165, 170);
			mPrepSprite[1].setPosition(2774, 170);
			mPrepSprite[2].setPosition(2774, 1772);
			mPrepSprite[3].setPosition(165, 1772);

			mPrepSprite[4].setPosition(1220, 140);
			mPrepSprite[5].setPosition(1720, 140);
			mPrepSprite[6].setPosition(1720, 1802);
			mPrepSprite[7].setPosition(1220, 1802);
			
			mPrepSprite[8].setPosition(475, 500);
			mPrepSprite[9].setPosition(2464, 500);
			mPrepSprite[10].setPosition(2464, 1442);
			mPrepSprite[11].setPosition(475, 1442);
			
			mPrepSprite[12].setPosition(1000, 430);
			mPrepSprite[13].setPosition(1940, 430);
			mPrepSprite[14].setPosition(1940, 1512);
			mPrepSprite[15].setPosition(1000, 1512);
		
			mPrepSprite[16].setPosition(255, 1000);
			mPrepSprite[17].setPosition(730, 1000);
			mPrepSprite[18].setPosition(2210, 1000);
			mPrepSprite[19].setPosition(2685, 1000);
			
			mPrepSprite[20].setPosition(1190, 1000);
			mPrepSprite[21].setPosition(1471, 760);
			mPrepSprite[22].setPosition(1750, 1000);
			mPrepSprite[23].setPosition(1471, 1211);
			
			// The coordinates go into public fields before the sprite moves, so readers of
			// mSpeedUpX/Y and mSpeedDownX/Y see the same spot the sprite shows.
			mSpeedUpX = 313;
			mSpeedUpY = 1611;
			mSpeedUpSprite.setPosition(mSpeedUpX, mSpeedUpY);
			
			mSpeedDownX = 2591;
			mSpeedDownY = 307;
			mSpeedDownSprite.setPosition(mSpeedDownX, mSpeedDownY);
			
			mTornadoSprite.setPosition(1470, 990);
			
			break;
		case 1:
			// Here groups 0-4 form nested rectangles that close in on the centre, with left x
			// stepping 198, 449, 699, 949, 1199.
			mPrepSprite[0].setPosition(198, 121);
			mPrepSprite[1].setPosition(2670, 154);
			mPrepSprite[2].setPosition(2670, 1790);
			mPrepSprite[3].setPosition(198, 1821);

			mPrepSprite[4].setPosition(449, 289);
			mPrepSprite[5].setPosition(2449, 321);
			mPrepSprite[6].setPosition(2449, 1622);
			mPrepSprite[7].setPosition(449, 1651);
			
			mPrepSprite[8].setPosition(699, 459);
			mPrepSprite[9].setPosition(2199, 487);
			mPrepSprite[10].setPosition(2199, 1456);
			mPrepSprite[11].setPosition(699, 1486);
			
			mPrepSprite[12].setPosition(949, 626);
			mPrepSprite[13].setPosition(1949, 656);
			mPrepSprite[14].setPosition(1949, 1289);
			mPrepSprite[15].setPosition(949, 1318);
		
			mPrepSprite[16].setPosition(1199, 789);
			mPrepSprite[17].setPosition(1699, 819);
			mPrepSprite[18].setPosition(1699, 1124);
			mPrepSprite[19].setPosition(1199, 1153);
			
			mPrepSprite[20].setPosition(1456, 472);
			mPrepSprite[21].setPosition(2451, 986);
			mPrepSprite[22].setPosition(1456, 1443);
			mPrepSprite[23].setPosition(446, 986);
			
			mSpeedUpX = 193;
			mSpeedUpY = 962;
			mSpeedUpSprite.setPosition(mSpeedUpX, mSpeedUpY);
			
			mSpeedDownX = 2774;
			mSpeedDownY = 962;
			mSpeedDownSprite.setPosition(mSpeedDownX, mSpeedDownY);
			
			mTornadoSprite.setPosition(1470, 990);
			
			break;
		case 2:
			// Layouts 2, 3 and 4 share nearly the same first three groups and differ in where
			// groups 3-5 and the bonuses go.
			mPrepSprite[0].setPosition(157, 170);
			mPrepSprite[1].setPosition(2768, 170);
			mPrepSprite[2].setPosition(2768, 1722);
			mPrepSprite[3].setPosition(157, 1722);

			mPrepSprite[4].setPosition(877, 140);
			mPrepSprite[5].setPosition(2065, 140);
			mPrepSprite[6].setPosition(2065, 1802);
			mPrepSprite[7].setPosition(877, 1802);
			
			mPrepSprite[8].setPosition(468, 500);
			mPrepSprite[9].setPosition(2458, 500);
			mPrepSprite[10].setPosition(2458, 1442);
			mPrepSprite[11].setPosition(468, 1442);
			
			mPrepSprite[12].setPosition(1457, 430);
			mPrepSprite[13].setPosition(2203, 1000);
			mPrepSprite[14].setPosition(1457, 1512);
			mPrepSprite[15].setPosition(723, 1000);
		
			mPrepSprite[16].setPosition(1183, 760);
			mPrepSprite[17].setPosition(1743, 760);
			mPrepSprite[18].setPosition(1743, 1211);
			mPrepSprite[19].setPosition(1183, 1211);
			
			mPrepSprite[20].setPosition(248, 760);
			mPrepSprite[21].setPosition(2678, 760);
			mPrepSprite[22].setPosition(2678, 1211);
			mPrepSprite[23].setPosition(248, 1211);
			
			mSpeedUpX = 781;
			mSpeedUpY = 604;
			mSpeedUpSprite.setPosition(mSpeedUpX, mSpeedUpY);
			
			mSpeedDownX = 2202;
			mSpeedDownY = 1600;
			mSpeedDownSprite.setPosition(mSpeedDownX, mSpeedDownY);
			
			mTornadoSprite.setPosition(1470, 990);
			
			break;
		case 3:
			mPrepSprite[0].setPosition(158, 170);
			mPrepSprite[1].setPosition(2768, 170);
			mPrepSprite[2].setPosition(2768, 1722);
			mPrepSprite[3].setPosition(158, 1722);

			mPrepSprite[4].setPosition(877, 140);
			mPrepSprite[5].setPosition(2065, 140);
			mPrepSprite[6].setPosition(2065, 1802);
			mPrepSprite[7].setPosition(877, 1802);
			
			mPrepSprite[8].setPosition(468, 500);
			mPrepSprite[9].setPosition(2458, 500);
			mPrepSprite[10].setPosition(2458, 1442);
			mPrepSprite[11].setPosition(468, 1442);
			
			mPrepSprite[12].setPosition(248, 1000);
			mPrepSprite[13].setPosition(1457, 430);
			mPrepSprite[14].setPosition(2678, 1000);
			mPrepSprite[15].setPosition(1464, 1512);
		
			mPrepSprite[16].setPosition(723, 760);
			mPrepSprite[17].setPosition(1183, 760);
			mPrepSprite[18].setPosition(1183, 1211);
			mPrepSprite[19].setPosition(723, 1211);
			
			mPrepSprite[20].setPosition(1743, 760);
			mPrepSprite[21].setPosition(2203, 760);
			mPrepSprite[22].setPosition(2203, 1211);
			mPrepSprite[23].setPosition(1743, 1211);
			
			mSpeedUpX = 963;
			mSpeedUpY = 999;
			mSpeedUpSprite.setPosition(mSpeedUpX, mSpeedUpY);
			
			mSpeedDownX = 869;
			mSpeedDownY = 1540;
			mSpeedDownSprite.setPosition(mSpeedDownX, mSpeedDownY);	

			mTornadoSprite.setPosition(1470, 990);
			
			break;
		case 4:
			mPrepSprite[0].setPosition(158, 170);
			mPrepSprite[1].setPosition(2768, 170);
			mPrepSprite[2].setPosition(2768, 1722);
			mPrepSprite[3].setPosition(158, 1722);

			mPrepSprite[4].setPosition(877, 140);
			mPrepSprite[5].setPosition(2065, 140);
			mPrepSprite[6].setPosition(2065, 1802);
			mPrepSprite[7].setPosition(877, 1802);
			
			mPrepSprite[8].setPosition(468, 500);
			mPrepSprite[9].setPosition(2458, 500);
			mPrepSprite[10].setPosition(2458, 1442);
			mPrepSprite[11].setPosition(468, 1442);
			
			mPrepSprite[12].setPosition(1190, 442);
			mPrepSprite[13].setPosition(1750, 442);
			mPrepSprite[14].setPosition(1750, 1510);
			mPrepSprite[15].setPosition(1190, 1510);
		
			mPrepSprite[16].setPosition(723, 1454);
			mPrepSprite[17].setPosition(2203, 1454);
			mPrepSprite[18].setPosition(2203, 1211);
			mPrepSprite[19].setPosition(723, 1211);
			
			mPrepSprite[20].setPosition(248, 1213);
			mPrepSprite[21].setPosition(1457, 1454);
			mPrepSprite[22].setPosition(2678, 1213);
			mPrepSprite[23].setPosition(1457, 1211);
			
			mSpeedUpX = 2173;
			mSpeedUpY = 1773;
			mSpeedUpSprite.setPosition(mSpeedUpX, mSpeedUpY);
			
			mSpeedDownX = 2119;
			mSpeedDownY = 674;
			mSpeedDownSprite.setPosition(mSpeedDownX, mSpeedDownY);

			mTornadoSprite.setPosition(1470, 990);
			
			break;			
		// Same coordinates as case 0, so an out-of-range variant still yields a complete layout.
		default:
			mPrepSprite[0].setPosition(165, 170);
			mPrepSprite[1].setPosition(2774, 170);
			mPrepSprite[2].setPosition(2774, 1772);
			mPrepSprite[3].setPosition(165, 1772);

			mPrepSprite[4].setPosition(1220, 140);
			mPrepSprite[5].setPosition(1720, 140);
			mPrepSprite[6].setPosition(1720, 1802);
			mPrepSprite[7].setPosition(1220, 1802);
			
			mPrepSprite[8].setPosition(475, 500);
			mPrepSprite[9].setPosition(2464, 500);
			mPrepSprite[10].setPosition(2464, 1442);
			mPrepSprite[11].setPosition(475, 1442);
			
			mPrepSprite[12].setPosition(1000, 430);
			mPrepSprite[13].setPosition(1940, 430);
			mPrepSprite[14].setPosition(1940, 1512);
			mPrepSprite[15].setPosition(1000, 1512);
		
			mPrepSprite[16].setPosition(255, 1000);
			mPrepSprite[17].setPosition(730, 1000);
			mPrepSprite[18].setPosition(2210, 1000);
			mPrepSprite[19].setPosition(2685, 1000);
			
			mPrepSprite[20].setPosition(1190, 1000);
			mPrepSprite[21].setPosition(1471, 760);
			mPrepSprite[22].setPosition(1750, 1000);
			mPrepSprite[23].setPosition(1471, 1211);
			
			
			mSpeedUpX = 313;
			mSpeedUpY = 1611;
			mSpeedUpSprite.setPosition(mSpeedUpX, mSpeedUpY);
			
			mSpeedDownX = 2591;
			mSpeedDownY = 307;
			mSpeedDownSprite.setPosition(mSpeedDownX, mSpeedDownY);

			mTornadoSprite.setPosition(1470, 990);
			
			break;
		}
	}
}
