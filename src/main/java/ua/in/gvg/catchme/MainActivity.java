/*
 * Runs the game's main menu as an AndEngine scene. Two animated players chase a ball across the
 * screen in an endless loop, and the menu buttons slide in and out between a main menu and a
 * settings panel. Resources and saved music and sound flags load in onCreateResources.
 * onCreateScene builds every sprite off-screen and registers the touch areas, and onPopulateScene
 * initialises sounds and slides the main menu in. The shared flag mTouchBlock swallows touches
 * while a transition runs; the final slide-in listener clears it, as does onResumeGame. Buttons
 * also open Google Play Games leaderboards and achievements, start the level activities and show
 * banner and interstitial ads.
 */
package ua.in.gvg.catchme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;

import java.util.Random;

import org.andengine.engine.camera.ZoomCamera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

import ua.in.gvg.catchme.google.service.GBaseGameActivity;

public class MainActivity extends GBaseGameActivity {
    /**
     * Scene units for every hard-coded coordinate below. For example, 960 is the right-edge test
     * in movePlayers, and y 550 is just below the 540-high view, where buttons start their slide
     * up.
     */
    private static final int CAMERA_WIDTH = 960;
    private static final int CAMERA_HEIGHT = 540;
    
    private ZoomCamera mCamera;
    
    private Scene scene;
    private BitmapTextureAtlas mTexture;
    private TextureRegion mPVWTextureRegion;
    private TextureRegion mPVATextureRegion;
    private TextureRegion mSingleLeaderboardTextureRegion;
    private TextureRegion mMultiLeaderboardTextureRegion;
    private TextureRegion mArchivementsTextureRegion;
    private TextureRegion mVoteTextureRegion;
    private TextureRegion mSettingsTextureRegion;
    private TextureRegion mExitTextureRegion;
    private TiledTextureRegion mTuggleTextureRegion;
    private TiledTextureRegion mUpPlayerTextureRegion;
    private TiledTextureRegion mDownPlayerTextureRegion;
    private TiledTextureRegion mBallTextureRegion;
    private AnimatedSprite mUpPlayerSprite;
    private AnimatedSprite mDownPlayerSprite;
    private AnimatedSprite mBallSprite;
    private Sprite mPVWSprite;
    private Sprite mPVASprite;
    private Sprite mVoteSprite;
    private Sprite mSettingsSprite;
    private Sprite mExitSprite;
    private Sprite mSingleLeaderboardSprite;
    private Sprite mMultiLeaderboardSprite;
    private Sprite mArchivementsSprite;
    private Font mFont;
    private Text mText1;
    private Text mText2;
    private Text mText3;
    private Random random;
    /**
     * While true, every onAreaTouched skips its switch but still returns true, so touches are
     * consumed and do nothing. It is set before a menu change or level start and cleared by the
     * last slide-in listener or by onResumeGame.
     */
    private boolean mTouchBlock = false;
    /**
     * Makes the per-frame update handler start only one chase at a time. It is set before
     * movePlayers runs and cleared when the trailing player finishes its move.
     */
    private boolean mPlayersMove = false;
    /**
     * Mirror the preference keys "checkboxM" and "checkboxS", which default to off and on
     * respectively. They are read once in onCreateResources and rewritten by the toggle sprites.
     */
    private boolean music = false;
    private boolean sound = false;
    /**
     * True while the main menu buttons are in place. The exit button reads it to choose between
     * finish() and exitSettings().
     */
    private boolean mMainScene = true;
    private SharedPreferences getPrefs;
    /**
     * Reassigned from getPrefs.edit() on each toggle and committed at once.
     */
    private SharedPreferences.Editor setPrefs;
    private TiledSprite mOnSoundSprite;
    private TiledSprite mOnMusicSprite;
    private InterstitialAd interstitial;
    /**
     * Created in onSetContentView. The pause and resume hooks check it for null before using it.
     */
    private AdView adView;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Create the interstitial.
      interstitial = new InterstitialAd(this);
      // The interstitial is later shown only by displayInterstitial, and only once isLoaded()
      // reports true.
      interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
      // A shown interstitial is spent: the next one loads when it closes.
      interstitial.setAdListener(new AdListener() {
          @Override
          public void onAdClosed() {
              interstitial.loadAd(new AdRequest.Builder().build());
          }
      });
      // Create ad request.
      AdRequest adRequesti = new AdRequest.Builder().build();
      // Begin loading your interstitial.
      interstitial.loadAd(adRequesti);
    }
    
    @Override
    public EngineOptions onCreateEngineOptions() {	    
    	// Android accepts requestWindowFeature only before content is set, and onSetContentView
    	// sets it, so this call has to run first.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	mCamera=new ZoomCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
    	
    	DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        // Full screen is on, and the ratio policy gets the display's own pixel size, so the
        // surface fills the screen. On a 1920x1080 display the 16:9 camera maps evenly. On a
        // 1280x800 (16:10) display the 960x540 view is stretched vertically to fit.
        return new EngineOptions(true, ScreenOrientation.LANDSCAPE_SENSOR, new RatioResolutionPolicy(displayMetrics.widthPixels, displayMetrics.heightPixels), mCamera);
    }

	@Override
	public void onCreateResources(
			IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
        // Every region below sits at a fixed pixel offset in this 1024x256 atlas and must fit
        // inside it without overlapping. Images sit in rows starting at y 2, 84 and 166. Tiled
        // regions are cut into 2 columns by 1 row, giving the two frames used by animate() and by
        // tile indices 0 and 1.
        mTexture= new BitmapTextureAtlas(this.getTextureManager(), 1024, 256);     
        mPVWTextureRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/multiplayer.png", 2, 2);
        mPVATextureRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/singleplayer.png", 304, 2);
        mVoteTextureRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/vote.png", 606, 2);
        mUpPlayerTextureRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mTexture, this, "gfx/p1.png", 0, 84, 2, 1);
        mDownPlayerTextureRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mTexture, this, "gfx/p2.png", 134, 84, 2, 1);
        mBallTextureRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mTexture, this, "gfx/ball.png", 268, 84, 2, 1);
        mSingleLeaderboardTextureRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "gfx/singleleaderboard.png", 364, 84);
        mMultiLeaderboardTextureRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "gfx/multileaderboard.png", 446, 84);
        mArchivementsTextureRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "gfx/archivements.png", 528, 84);
        mTuggleTextureRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mTexture, this, "gfx/tuggle.png", 724, 84, 2, 1);
        mExitTextureRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/exit.png", 724, 166);
        mSettingsTextureRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/settings.png", 806, 166);
        // Loaded only after all regions are placed, so the whole atlas goes to the GPU at once.
        mTexture.load();
        random = new Random();
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        music=getPrefs.getBoolean("checkboxM", false);
        sound=getPrefs.getBoolean("checkboxS", true);
		// A 256x256 font texture at size 32, drawn in white with antialiasing on.
		mFont = FontFactory.createFromAsset(this.getFontManager(),this.getTextureManager(), 256, 256,this.getAssets(), "font/BUDMO.TTF", 32, true, Color.WHITE);
		mFont.load();
		// Tells the engine resources are ready so it can go on to onCreateScene.
		pOnCreateResourcesCallback.onCreateResourcesFinished();	
	}

	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {

		// Every sprite and text here starts outside the 960x540 view. The transition methods later
		// move each one into place with modifiers that give explicit start points.
		scene = new Scene();
	    scene.setBackground(new Background(0,0,0));
	    
	    // Both players share a start point. The ball starts 9 units right of and below them, which
	    // roughly centres the 47-unit ball on the 66-unit player ((66-47)/2 = 9.5). movePlayers
	    // keeps this +9 offset.
	    mUpPlayerSprite=new AnimatedSprite(-100, 200, 66, 66, mUpPlayerTextureRegion, this.mEngine.getVertexBufferObjectManager());
	    mDownPlayerSprite=new AnimatedSprite(-100, 200, 66, 66, mDownPlayerTextureRegion, this.mEngine.getVertexBufferObjectManager());
	    mBallSprite=new AnimatedSprite(-91, 209, 47, 47, mBallTextureRegion, this.mEngine.getVertexBufferObjectManager());
	    // Each animated sprite cycles its two tiles, showing each for 150 ms.
	    mUpPlayerSprite.animate(150);
	    mDownPlayerSprite.animate(150);
	    mBallSprite.animate(150);
	    
	    // The character limits 9, 6 and 6 equal the lengths of "SETTINGS:", "MUSIC:" and "SOUND:".
	    // These Text objects therefore have no room for longer strings.
	    mText1=new Text(-710, 180, mFont, "SETTINGS:", 9,new TextOptions(AutoWrap.LETTERS, 200, HorizontalAlign.CENTER), this.mEngine.getVertexBufferObjectManager());
	    mText2=new Text(-710, 180, mFont, "MUSIC:", 6,new TextOptions(AutoWrap.LETTERS, 140, HorizontalAlign.LEFT), this.mEngine.getVertexBufferObjectManager());
	    mText3=new Text(-710, 180, mFont, "SOUND:", 6,new TextOptions(AutoWrap.LETTERS, 140, HorizontalAlign.LEFT), this.mEngine.getVertexBufferObjectManager());
	    
	    // Every menu button follows the same touch pattern. ACTION_DOWN scales it to 1.1 and calls
	    // sounds.playPush when sound is on, and ACTION_UP restores scale 1 and performs the
	    // action. Returning true consumes the touch even while mTouchBlock is set.
	    mSingleLeaderboardSprite=new Sprite(300, -200, 80, 80, mSingleLeaderboardTextureRegion, this.mEngine.getVertexBufferObjectManager())
	    {
	    	@Override
	    	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
	    			float pTouchAreaLocalX, float pTouchAreaLocalY) {
	    		if(mTouchBlock==false)
		    		switch (pSceneTouchEvent.getAction()) {
		    		case TouchEvent.ACTION_DOWN:
		    			mSingleLeaderboardSprite.setScale(1.1f);
		    			if(sound){
		    				sounds.playPush();}
		    			break; 
		    		case TouchEvent.ACTION_UP:
		    			mSingleLeaderboardSprite.setScale(1f);
		    			// Opens the leaderboard if signed in; otherwise it starts sign-in, and the
		    			// user has to tap again afterwards.
		    			showSingleLeaderboard();		    			
		    			break;
		    		default:
		    			break;
		    		}
	    		return true;
    		}
		
	    };
	    mMultiLeaderboardSprite=new Sprite(300, -200, 80, 80, mMultiLeaderboardTextureRegion, this.mEngine.getVertexBufferObjectManager())
	    {
	    	@Override
	    	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
	    			float pTouchAreaLocalX, float pTouchAreaLocalY) {
	    		if(mTouchBlock==false)
		    		switch (pSceneTouchEvent.getAction()) {
		    		case TouchEvent.ACTION_DOWN:
		    			mMultiLeaderboardSprite.setScale(1.1f);
		    			if(sound){
		    				sounds.playPush();}
		    			break;
		    		case TouchEvent.ACTION_UP:		    			
		    			mMultiLeaderboardSprite.setScale(1f);		    			
		    			showMultiLeaderboard(); 	    			
		    			break;
		    		default:
		    			break;
		    		}
	    		return true;
    		}
		
	    };
	    mArchivementsSprite=new Sprite(300, -200, 80, 80, mArchivementsTextureRegion, this.mEngine.getVertexBufferObjectManager())
	    {
	    	@Override
	    	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
	    			float pTouchAreaLocalX, float pTouchAreaLocalY) {
	    		if(mTouchBlock==false)
		    		switch (pSceneTouchEvent.getAction()) {
		    		case TouchEvent.ACTION_DOWN:
		    			mArchivementsSprite.setScale(1.1f);
		    			if(sound){
		    				sounds.playPush();}
		    			break;
		    		case TouchEvent.ACTION_UP:
		    			mArchivementsSprite.setScale(1f);		    			
		    			getMyAchievements();	    			
		    			break;
		    		default:
		    			break;
		    		}
	    		return true;
    		}
		
	    };
	    mPVASprite=new Sprite(300, -200, 300, 80, mPVATextureRegion, this.mEngine.getVertexBufferObjectManager())
	    {
	    	@Override
	    	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
	    			float pTouchAreaLocalX, float pTouchAreaLocalY) {
	    		if(mTouchBlock==false)
		    		switch (pSceneTouchEvent.getAction()) {
		    		case TouchEvent.ACTION_DOWN:
		    			mPVASprite.setScale(1.1f);
		    			if(sound){
		    				sounds.playPush();}
		    			// The interstitial is requested on press, before the level activity starts
		    			// on release. If no ad has loaded yet, nothing is shown.
		    			displayInterstitial();
		    			break;
		    		case TouchEvent.ACTION_UP:
		    			mPVASprite.setScale(1f);
		    			// The block stays set while the level activity runs. onResumeGame clears
		    			// it when this activity comes back.
		    			mTouchBlock=true;
		    			startActivity(new Intent(MainActivity.this,pvaLevel.class));
		    			break;
		    		default:
		    			break;
		    		}
	    		return true;
    		}
		
	    };
	    mPVWSprite=new Sprite(300, -200, 300, 80, mPVWTextureRegion, this.mEngine.getVertexBufferObjectManager())
	    {
	    	@Override
	    	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
	    			float pTouchAreaLocalX, float pTouchAreaLocalY) {
	    		if(mTouchBlock==false)
		    		switch (pSceneTouchEvent.getAction()) {
		    		case TouchEvent.ACTION_DOWN:
		    			mPVWSprite.setScale(1.1f);
		    			if(sound){
		    				sounds.playPush();}
		    			displayInterstitial();
		    			break;
		    		case TouchEvent.ACTION_UP:
		    			// Same as the single-player button: the touch block stays on until
		    			// onResumeGame runs on return.
		    			mTouchBlock=true;
		    			mPVWSprite.setScale(1f);
		    			startActivity(new Intent(MainActivity.this,pvwLevel.class));
		    			break;
		    		
		    		default:
		    			break;
		    		}
	    		return true;
    		}
		
	    };
	    mSettingsSprite=new Sprite(300, -200, 80, 80, mSettingsTextureRegion, this.mEngine.getVertexBufferObjectManager())
	    {
	    	@Override
	    	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
	    			float pTouchAreaLocalX, float pTouchAreaLocalY) {
	    		if(mTouchBlock==false)
		    		switch (pSceneTouchEvent.getAction()) {
		    		case TouchEvent.ACTION_DOWN:
		    			mSettingsSprite.setScale(1.1f);
		    			if(sound){
		    				sounds.playPush();}
		    			break;
		    		case TouchEvent.ACTION_UP:
		    			mSettingsSprite.setScale(1f);
		    			// Blocks input for the whole two-stage transition. The flag is released
		    			// only when the sound toggle lands in settingScene.
		    			mTouchBlock=true;
		    			loadSettingsScene();
		    			break;
		    		default:
		    			break;
		    		}
	    		return true;
    		}
		
	    };
	    mVoteSprite=new Sprite(300, -200, 300, 80, mVoteTextureRegion, this.mEngine.getVertexBufferObjectManager())
	    {
	    	@Override
	    	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
	    			float pTouchAreaLocalX, float pTouchAreaLocalY) {
	    		if(mTouchBlock==false)
		    		switch (pSceneTouchEvent.getAction()) {
		    		case TouchEvent.ACTION_DOWN:
		    			mVoteSprite.setScale(1.1f);
		    			if(sound){
		    				sounds.playPush();}
		    			break;
		    		case TouchEvent.ACTION_UP:
		    			mVoteSprite.setScale(1f);
		    			String url = "https://play.google.com/store/apps/details?id=ua.in.gvg.catchme";
		    			// Opens the store page with an ACTION_VIEW intent. Unlike the level
		    			// buttons, this one does not set mTouchBlock.
		    			Intent i = new Intent(Intent.ACTION_VIEW);
		    			i.setData(Uri.parse(url));
		    			startActivity(i);
		    			break;
		    		default:
		    			break;
		    		}
	    		return true;
    		}
		
	    };
	    // Tile 0 means on and tile 1 means off. Press gives only scale feedback here; release
	    // flips the flag, updates the tile, plays the push sound only if sound is now on, and
	    // writes "checkboxS" at once with commit().
	    mOnSoundSprite = new TiledSprite(-500, 70, mTuggleTextureRegion, mEngine.getVertexBufferObjectManager()) {
	        @Override
	    	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
	    			float pTouchAreaLocalX, float pTouchAreaLocalY) {
	        	if(mTouchBlock==false)
		    		switch (pSceneTouchEvent.getAction()) {
		    		case TouchEvent.ACTION_DOWN:
		    			mOnSoundSprite.setScale(1.1f);
		    			break;
		    		case TouchEvent.ACTION_UP:
		    			mOnSoundSprite.setScale(1f);
		    			sound = !sound;
		                if (sound)
		                	mOnSoundSprite.setCurrentTileIndex(0);
		                else
		                	mOnSoundSprite.setCurrentTileIndex(1);	                
		                if(sound){
		    				sounds.playPush();}
		                setPrefs = getPrefs.edit();
		                setPrefs.putBoolean("checkboxS", sound);
		                setPrefs.commit();
		    			break;
		    		default:
		    			break;
		    		}
	            return true;
	        }     	
	    };   
	    // Release plays the push sound based on the sound flag, not the music flag. It then flips
	    // music, starts or stops the background track through sounds, and commits "checkboxM".
	    mOnMusicSprite = new TiledSprite(-500, 80, mTuggleTextureRegion, mEngine.getVertexBufferObjectManager()) {
	        @Override
	    	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
	    			float pTouchAreaLocalX, float pTouchAreaLocalY) {
	        	if(mTouchBlock==false)
		    		switch (pSceneTouchEvent.getAction()) {
		    		case TouchEvent.ACTION_DOWN:
		    			mOnMusicSprite.setScale(1.1f);
		    			break;
		    		case TouchEvent.ACTION_UP:
		    			if(sound){
		    				sounds.playPush();}
		    			mOnMusicSprite.setScale(1f);
		    			music = !music;
		                if (music) {
		                    mOnMusicSprite.setCurrentTileIndex(0);
		                    sounds.playBackMusic();
		                } else {
		                    mOnMusicSprite.setCurrentTileIndex(1);
		                    sounds.stopBackMusic();
		                }
		                setPrefs = getPrefs.edit();
		                setPrefs.putBoolean("checkboxM", music);
		                setPrefs.commit();
		    			break;
		    		default:
		    			break;
		    		}
	            return true;
	        }     	
	    };  
	    mExitSprite=new Sprite(-520, 430, 80, 80, mExitTextureRegion, this.mEngine.getVertexBufferObjectManager())
	    {
	    	@Override
	    	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
	    			float pTouchAreaLocalX, float pTouchAreaLocalY) {
	    		if(mTouchBlock==false)
		    		switch (pSceneTouchEvent.getAction()) {
		    		case TouchEvent.ACTION_DOWN:
		    			mExitSprite.setScale(1.1f);
		    			if(sound){
		    				sounds.playPush();}
		    			break;
		    		case TouchEvent.ACTION_UP:
		    			mExitSprite.setScale(1f);
		    			// On the main menu this closes the activity. In settings it blocks input
		    			// and slides the panel out, and exitSettings then brings the menu back.
		    			if(mMainScene==true)
		    				finish();
		    			else{
		    				mTouchBlock=true;
		    				exitSettings();
		    			}
		    			break;
		    		default:
		    			break;
		    		}
	    		return true;
    		}
		
	    };
	    
	    // Attach order sets draw order, so later children are drawn over earlier ones. The players
	    // and ball go first and stay under the buttons and texts.
	    scene.attachChild(mUpPlayerSprite);
	    scene.attachChild(mDownPlayerSprite);
	    scene.attachChild(mBallSprite);	    	    
	    scene.attachChild(mPVASprite);
	    scene.attachChild(mPVWSprite);
	    scene.attachChild(mVoteSprite);
	    scene.attachChild(mSettingsSprite);
	    scene.attachChild(mExitSprite);
	    scene.attachChild(mOnSoundSprite); 
	    scene.attachChild(mOnMusicSprite);
	    scene.attachChild(mText1);
	    scene.attachChild(mText2);
	    scene.attachChild(mText3);
	    scene.attachChild(mSingleLeaderboardSprite);
	    scene.attachChild(mMultiLeaderboardSprite);
	    scene.attachChild(mArchivementsSprite);
	    
	    // Only registered entities get onAreaTouched calls. The players, ball and texts are never
	    // registered and so never receive touches.
	    scene.registerTouchArea(mPVASprite);
	    scene.registerTouchArea(mPVWSprite);
	    scene.registerTouchArea(mVoteSprite);
	    scene.registerTouchArea(mSettingsSprite);
	    scene.registerTouchArea(mExitSprite);
	    scene.registerTouchArea(mOnSoundSprite);
	    scene.registerTouchArea(mOnMusicSprite);
	    scene.registerTouchArea(mSingleLeaderboardSprite);
	    scene.registerTouchArea(mMultiLeaderboardSprite);
	    scene.registerTouchArea(mArchivementsSprite);
	    
	    // This handler runs every frame. The flag check starts a new chase only after the previous
	    // one has finished; without it, movePlayers would clear and restart the modifiers every
	    // frame.
	    scene.registerUpdateHandler(new IUpdateHandler() {

			@Override
			public void onUpdate(float v) {
				if(mPlayersMove==false){
					mPlayersMove=true;
					movePlayers();
				}
					
			}

			@Override
			public void reset() {}
		});
		pOnCreateSceneCallback.onCreateSceneFinished(scene);
	}
	
	/**
	 * Slides the eight menu buttons up from y 550 into three rows (y 200, 300 and 400), staggered
	 * by 0, 0.1 and 0.2 s. Each move takes 1 s, so the last buttons land at 1.2 s. The exit
	 * button's listener clears mTouchBlock then.
	 */
	private void loadMainScene() 
	{
		if(sound){
			sounds.playMoveButton();
		}
		mMainScene=true;
		// Clearing first stops any slide-out still running on a button, so the new modifier alone
		// sets its position.
		mPVASprite.clearEntityModifiers();
		mPVWSprite.clearEntityModifiers();
		mVoteSprite.clearEntityModifiers();
		mExitSprite.clearEntityModifiers();
		mSettingsSprite.clearEntityModifiers();
		mSingleLeaderboardSprite.clearEntityModifiers();
		mMultiLeaderboardSprite.clearEntityModifiers();
		mArchivementsSprite.clearEntityModifiers();
		
		mPVASprite.registerEntityModifier(new MoveModifier(1f, 330, 330, 550, 200));
        mSingleLeaderboardSprite.registerEntityModifier(new MoveModifier(1f, 660, 660, 550, 200));
        mArchivementsSprite.registerEntityModifier(new MoveModifier(1f, 220, 220, 550, 300));
		mPVWSprite.registerEntityModifier(new SequenceEntityModifier((new DelayModifier(0.1f)),(new MoveModifier(1f, 330, 330, 550, 300))));
		mMultiLeaderboardSprite.registerEntityModifier(new SequenceEntityModifier((new DelayModifier(0.1f)),(new MoveModifier(1f, 660, 660, 550, 300))));
		mVoteSprite.registerEntityModifier(new SequenceEntityModifier((new DelayModifier(0.2f)),(new MoveModifier(1f, 330, 330, 550, 400))));
		mSettingsSprite.registerEntityModifier(new SequenceEntityModifier((new DelayModifier(0.2f)),(new MoveModifier(1f, 80, 80, 550, 400))));
		mExitSprite.registerEntityModifier(new SequenceEntityModifier((new DelayModifier(0.2f)),(new MoveModifier(1f, 800, 800, 550, 400,new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(
					IModifier<IEntity> pModifier, IEntity pItem) {}
			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier, IEntity pItem) {
				mTouchBlock=false;		
			}            	  
				 }))));		
	}
	
	/**
	 * First stage of the settings transition. It sets the toggle tiles from the current flags,
	 * then slides all eight menu buttons left to x -300 over 1 s while keeping each one's current
	 * y.
	 */
	private void loadSettingsScene() 
	{
		if(sound){
			sounds.playMoveButton();
		}
		mMainScene=false;
		if (sound)
        mOnSoundSprite.setCurrentTileIndex(0);
    else
    	mOnSoundSprite.setCurrentTileIndex(1);	                

        if (music)
            mOnMusicSprite.setCurrentTileIndex(0);
        else
            mOnMusicSprite.setCurrentTileIndex(1);	                
		
		mPVASprite.clearEntityModifiers();
		mPVWSprite.clearEntityModifiers();
		mVoteSprite.clearEntityModifiers();
		mExitSprite.clearEntityModifiers();
		mSettingsSprite.clearEntityModifiers();
		mSingleLeaderboardSprite.clearEntityModifiers();
		mMultiLeaderboardSprite.clearEntityModifiers();
		mArchivementsSprite.clearEntityModifiers();
		
		mSingleLeaderboardSprite.registerEntityModifier(new MoveModifier(1f, mSingleLeaderboardSprite.getX(), -300, mSingleLeaderboardSprite.getY(), mSingleLeaderboardSprite.getY()));
		mMultiLeaderboardSprite.registerEntityModifier(new MoveModifier(1f, mMultiLeaderboardSprite.getX(), -300, mMultiLeaderboardSprite.getY(), mMultiLeaderboardSprite.getY()));
		mArchivementsSprite.registerEntityModifier(new MoveModifier(1f, mArchivementsSprite.getX(), -300, mArchivementsSprite.getY(), mArchivementsSprite.getY()));
		mPVASprite.registerEntityModifier(new MoveModifier(1f, mPVASprite.getX(), -300, mPVASprite.getY(), mPVASprite.getY()));
		
		
		mPVWSprite.registerEntityModifier(new MoveModifier(1f, mPVWSprite.getX(), -300, mPVWSprite.getY(), mPVWSprite.getY()));
		mVoteSprite.registerEntityModifier(new MoveModifier(1f, mVoteSprite.getX(), -300, mVoteSprite.getY(), mVoteSprite.getY()));
		// Only the settings button carries a listener, so settingScene starts once this 1 s slide
		// ends. The other slides began in the same frame with the same duration.
		mSettingsSprite.registerEntityModifier(new MoveModifier(1f, mSettingsSprite.getX(), -300, mSettingsSprite.getY(), mSettingsSprite.getY(),new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(
					IModifier<IEntity> pModifier, IEntity pItem) {}
			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier, IEntity pItem) {
				settingScene();				
			}            	  
				 }));
		mExitSprite.registerEntityModifier(new MoveModifier(1f, mExitSprite.getX(), -300, mExitSprite.getY(), mExitSprite.getY()));
	}
	
	/**
	 * Second stage of the settings transition. The title, labels and toggles rise from below the
	 * view (y 600 or 700) to their rows, staggered 0 to 0.2 s. The exit button arrives last at 1.3
	 * s at (440, 440). mTouchBlock clears when the sound toggle lands at 1.2 s.
	 */
	private void settingScene() 
	{
		if(sound){
			sounds.playMoveButton();
		}
		mOnMusicSprite.clearEntityModifiers();
		mOnSoundSprite.clearEntityModifiers();
		// Drops any slide-out modifier still on the exit button from loadSettingsScene before
		// giving it the new move.
		mExitSprite.clearEntityModifiers();
		mText1.clearEntityModifiers();
		mText2.clearEntityModifiers();
		
		mText1.registerEntityModifier(new MoveModifier(1f, 380, 380, 600, 150));
		mText2.registerEntityModifier(new SequenceEntityModifier((new DelayModifier(0.1f)),(new MoveModifier(1f, 300, 300, 600, 240))));
		mText3.registerEntityModifier(new SequenceEntityModifier((new DelayModifier(0.2f)),(new MoveModifier(1f, 300, 300, 600, 340))));
		mOnMusicSprite.registerEntityModifier(new SequenceEntityModifier((new DelayModifier(0.1f)),(new MoveModifier(1f, 500, 500, 700, 220))));
		mOnSoundSprite.registerEntityModifier(new SequenceEntityModifier((new DelayModifier(0.2f)),(new MoveModifier(1f, 500, 500, 700, 320, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(
					IModifier<IEntity> pModifier, IEntity pItem) {}
			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier, IEntity pItem) {
				mTouchBlock=false;				
			}            	  
				 }))));
		mExitSprite.registerEntityModifier(new SequenceEntityModifier((new DelayModifier(0.3f)),(new MoveModifier(1f, 440, 440, 600, 440))));
	}
	
	/**
	 * Slides the settings panel and the exit button left to x -300 over 1 s. When the music toggle
	 * finishes, loadMainScene brings the menu back and, at its end, clears mTouchBlock.
	 */
	private void exitSettings()
	{
		if(sound){
			sounds.playMoveButton();
		}
		mOnMusicSprite.clearEntityModifiers();
		mOnSoundSprite.clearEntityModifiers();
		mExitSprite.clearEntityModifiers();
		mText1.clearEntityModifiers();
		mText2.clearEntityModifiers();
		
		mText1.registerEntityModifier(new MoveModifier(1f, mText1.getX(), -300, mText1.getY(), mText1.getY()));
		mText2.registerEntityModifier(new MoveModifier(1f, mText2.getX(), -300, mText2.getY(), mText2.getY()));
		mText3.registerEntityModifier(new MoveModifier(1f, mText3.getX(), -300, mText3.getY(), mText3.getY()));
		// This listener is the only hand-off back to the main menu. If this modifier were cleared
		// early, the menu would not return and input would stay blocked.
		mOnMusicSprite.registerEntityModifier(new MoveModifier(1f, mOnMusicSprite.getX(), -300, mOnMusicSprite.getY(), mOnMusicSprite.getY(),new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(
					IModifier<IEntity> pModifier, IEntity pItem) {}
			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier, IEntity pItem) {
				loadMainScene();				
			}            	  
				 }));
	    mOnSoundSprite.registerEntityModifier(new MoveModifier(1f, mOnSoundSprite.getX(), -300, mOnSoundSprite.getY(), mOnSoundSprite.getY()));
		mExitSprite.registerEntityModifier(new MoveModifier(1f, mExitSprite.getX(), -300, mExitSprite.getY(), mExitSprite.getY()));
	}
	
	
	/**
	 * Runs one chase. The target x flips sides: from x -100 the test fails and the target is 1000;
	 * from 1000 it passes and the target is -100. Target y is random: nextInt(600)-80 gives
	 * -80..519. The leader and the ball move over 2 s, and the second player starts 0.3 s later
	 * from its own position. Its finish at 2.3 s clears mPlayersMove.
	 */
	private void movePlayers()
	{
		mUpPlayerSprite.clearEntityModifiers();
		mDownPlayerSprite.clearEntityModifiers();
		mBallSprite.clearEntityModifiers();
		
		float pX, pY;
		if(mUpPlayerSprite.getX()>960) 
            pX=-100;
        else pX=1000;
        pY=random.nextInt(600)-80;
        
		mUpPlayerSprite.registerEntityModifier(new MoveModifier(2f, mUpPlayerSprite.getX(), pX, mUpPlayerSprite.getY(), pY));
		// The +9 keeps the ball at the same offset from the leading player as at creation.
		mBallSprite.registerEntityModifier(new MoveModifier(2f, mBallSprite.getX(), pX+9, mBallSprite.getY(), pY+9));
		mDownPlayerSprite.registerEntityModifier(new SequenceEntityModifier((new DelayModifier(0.3f)),(new MoveModifier(2f, mDownPlayerSprite.getX(), pX, mDownPlayerSprite.getY(), pY, new IEntityModifier.IEntityModifierListener() {
				  @Override
				  public void onModifierStarted(
						  IModifier<IEntity> pModifier, IEntity pItem) {}
				  @Override
				  public void onModifierFinished(
						  IModifier<IEntity> pModifier, IEntity pItem) {
					  mPlayersMove=false;
				  }
			  }))));
	}
	
	@Override
	public void onPopulateScene(Scene pScene,
			IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		// The return value of getInstance() is discarded. initSounds(this) must run before the
		// first playMoveButton call inside loadMainScene.
		sounds.getInstance();
		sounds.initSounds(this) ;
		// mTouchBlock starts false, so the menu accepts touches during this first slide-in.
		loadMainScene();
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	@Override
	public void onPauseGame() {
	    // Music stops on pause and restarts in onResumeGame only if the music flag is on.
	    sounds.stopBackMusic();
	    if (adView != null) {
	        // AdView calls go through runOnUiThread so they run on the main thread.
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                adView.pause();
	            }
	        });
	    }
	    super.onPauseGame();
	};

	@Override
	public void onResumeGame() {
		// Re-enables input after a level activity that the PVA or PVW buttons left blocked.
		mTouchBlock=false;
	    if(music)
	        sounds.playBackMusic();
	    // The null check skips the engine resume when the engine does not exist yet.
	    if (this.mEngine != null)
	        super.onResumeGame();
	    if (adView != null) {
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                adView.resume();
	            }
	        });
	    }
	}

	@Override
	protected void onDestroy() {
	    // Releases the banner before the activity is torn down.
	    if (adView != null) adView.destroy();
	    super.onDestroy();
	}
	
	/**
	 * Toggles the Google sign-in state: it signs out if already signed in and otherwise starts
	 * user-initiated sign-in. The try covers only posting the Runnable; an exception thrown inside
	 * run() happens later on the UI thread and is not caught here.
	 */
	void loginToGoogle ()
	{
        try
        {
             runOnUiThread
                            (new Runnable () {
                                public void run() {
                                           if ( getGameHelper().isSignedIn() ) {
                                               getGameHelper().signOut();                                       
                                           }
                                           else {
                                           getGameHelper().beginUserInitiatedSignIn();                                       
                                           }
                             }});
        }
        catch(Exception e)
        {       
                    e.printStackTrace();
        }
	}
	
	/**
	 * Checks sign-in on the UI thread. If signed in, it opens the single-player leaderboard, whose
	 * id comes from a string resource, with request code 0. If not, loginToGoogle posts another
	 * Runnable that starts sign-in.
	 */
	private void showSingleLeaderboard()
	{
        try
        {
             runOnUiThread
                            (new Runnable () {
                                public void run() {
                                           if ( getGameHelper().isSignedIn() ) {
                                                  startActivityForResult (Games.Leaderboards.getLeaderboardIntent(getGameHelper().getApiClient(),getResources().getString(R.string.leaderboard_single_player_leaderboard)),0);
                                           }
                                           else {
                                           loginToGoogle();                                       
                                           }
                             }});
        }
        catch(Exception e)
        {              
                           e.printStackTrace();                        
        }
	}
	
	/**
	 * Same flow as showSingleLeaderboard, but it uses the multiplayer leaderboard id.
	 */
	private void showMultiLeaderboard()
	{
        try
        {
             runOnUiThread
                            (new Runnable () {
                                public void run() {
                                           if ( getGameHelper().isSignedIn() ) {
                                                  startActivityForResult (Games.Leaderboards.getLeaderboardIntent(getGameHelper().getApiClient(),getResources().getString(R.string.leaderboard_multiplayer_leaderboard)),0);
                                           }
                                           else {
                                           loginToGoogle();                                       
                                           }
                             }});
        }
        catch(Exception e)
        {             
                           e.printStackTrace();                        
        }
	}
	
	/**
	 * Opens the achievements screen with request code 0 when signed in; otherwise it starts
	 * sign-in, with no pending request kept.
	 */
	void getMyAchievements()
	{
        try
        {
             runOnUiThread
                            (new Runnable () {
                                public void run() {
                                           if ( getGameHelper().isSignedIn() ) {
                                                  startActivityForResult (Games.Achievements.getAchievementsIntent (getGameHelper().getApiClient()),0);
                                           }
                                           else {
                                           loginToGoogle();                                       
                                           }
                             }});
        }
        catch(Exception e)
        {                
                           e.printStackTrace();                        
        }
	}
     
    @Override
     protected void onSetContentView() {
            // Builds the content view by hand: a full-screen FrameLayout holding the render
            // surface, with a banner overlaid at top centre.
            final FrameLayout frameLayout = new FrameLayout(this);
            final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adView.setAdSize(AdSize.BANNER);
            // The transparent background lets the game show around the banner while it has no ad.
            adView.setBackgroundColor(Color.TRANSPARENT);
            // Layout parameters for the AdView.
            final FrameLayout.LayoutParams adViewLayoutParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            this.mRenderSurfaceView = new RenderSurfaceView(this);
            // The surface needs the engine as its renderer. The second argument lets this activity
            // receive the surface callbacks.
            mRenderSurfaceView.setRenderer(mEngine,this);
            final FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
            // Added after the surface view, so the FrameLayout draws the banner above the game.
            frameLayout.addView(adView, adViewLayoutParam);
           
            this.setContentView(frameLayout, frameLayoutLayoutParams);
}
	
	/**
	 * Called on button press. It shows the interstitial only if one has finished loading;
	 * otherwise it does nothing and waits for the load started in onCreate or after the last
	 * close.
	 */
	public void displayInterstitial() {
		  // If Ads are loaded, show Interstitial else show nothing.
	    runOnUiThread(new Runnable() {
	      @Override
		  public void run() {
	        if (interstitial.isLoaded()) {
	          interstitial.show();
	        }
	      }
	    });
	  }
}
