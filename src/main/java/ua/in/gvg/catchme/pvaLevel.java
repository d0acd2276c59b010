/*
 * Runs a timed round of a top-down chase game: the human steers one of two players with an
 * on-screen stick, the computer steers the other, and whoever holds the ball longer wins.
 * Resources, the field scene, HUD, Box2D world and end screen are built once. startGame then plays
 * a 3-2-1 count, and after it mCountDown ticks the clock every 0.01 s until finalScene shows the
 * result. The contact listener only sets shared flags and lists, which a scene update handler
 * applies after each physics step. ReloadLevel resets that state and calls startGame again.
 */
package ua.in.gvg.catchme;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.camera.hud.controls.AnalogOnScreenControl;
import org.andengine.engine.camera.hud.controls.AnalogOnScreenControl.IAnalogOnScreenControlListener;
import org.andengine.engine.camera.hud.controls.BaseOnScreenControl;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseElasticOut;
import org.andengine.util.modifier.ease.EaseQuartIn;

import ua.in.gvg.catchme.google.service.GBaseGameActivity;

/**
 * AndEngine calls onCreateEngineOptions, onCreateResources, onCreateScene and onPopulateScene in
 * that order. The fields below are shared by those callbacks, the engine and scene update
 * handlers, the Box2D contact listener and the touch handlers of the end screen.
 */
public class pvaLevel extends GBaseGameActivity {
    /**
     * Wrap width for the HUD texts; the result text on the end screen uses 470 instead.
     */
    private static final float AUTOWRAP_WIDTH = 235.0F;
    /**
     * Camera view in scene pixels; the HUD, the mini-map and the end screen are all laid out in
     * this 960 x 540 space.
     */
    private static final int CAMERA_HEIGHT = 540;
    private static final int CAMERA_WIDTH = 960;
    /**
     * Playing field in scene pixels. At the 32 px per Box2D metre this class also uses for the
     * contact flash, it is 93.75 m by 62.5 m, the scale of the metre limits in getAndroidX and
     * getAndroidY.
     */
    private static final int MAP_HEIGHT = 2000;
    private static final int MAP_WIDTH = 3000;

    /**
     * Main 1024 x 1024 atlas; onCreateResources packs each game image into it at a fixed pixel
     * offset, so a new or larger image needs a free area of the atlas.
     */
    private BitmapTextureAtlas mTexture;
    private TextureRegion mBlank10241024TextureRegion;

    /**
     * Second atlas, 256 x 128, holding the stick's base and knob images.
     */
    private BitmapTextureAtlas mOnScreenControlTexture;
    private ITextureRegion mOnScreenControlBaseTextureRegion;
    private ITextureRegion mOnScreenControlKnobTextureRegion;
    private TextureRegion mBlank256128TextureRegion;

    private TextureRegion mBgTextureRegion;
    private TextureRegion mFlashTextureRegion;
    private TextureRegion mExitButtonTextureRegion;
    private TextureRegion mReloadButtonTextureRegion;
    /**
     * Built in onCreateScene; the flash and the two end-screen buttons start at -100,-100 so they
     * are out of view until moved.
     */
    private Sprite mBgPlayerSprite;
    private Sprite mFlashSprite;
    private Sprite mExitButtonSprite;
    private Sprite mReloadButtonSprite;

    private TiledTextureRegion mUpPlayerTextureRegion;
    private TiledTextureRegion mDownPlayerTextureRegion;
    private TiledTextureRegion mBallTextureRegion;
    private TextureRegion mSmallBallTextureRegion;
    private TextureRegion mSmallUpPlayerTextureRegion;
    private TextureRegion mSmallDownPlayerTextureRegion;

    /**
     * Players on the field; once makePhisics links them, their positions come from their Box2D
     * bodies through physics connectors.
     */
    private AnimatedSprite mUpPlayerSprite;
    private AnimatedSprite mDownPlayerSprite;
    /**
     * Mini-map markers on the HUD, moved by correctSmallMap on every scene update.
     */
    private Sprite mSmallBallSprite;
    private Sprite mSmallUpPlayerSprite;
    private Sprite mSmallDownPlayerSprite;

    /**
     * Separate copies of the players and of the time texts, shown only on mFinalScene, so the
     * field sprites are left in place for a reload.
     */
    private AnimatedSprite mFinDownPlayerSprite;
    private AnimatedSprite mFinUpPlayerSprite;
    private Text mFinTextUpPlayerTime;
    private Text mFinTextDownPlayerTime;
    private Scene mFinalScene;
    private AnimatedSprite mBallSprite;
    /**
     * True when the human controls the upper player. Chosen at random in onCreateResources; the
     * camera, the stick and the computer code all use it to pick which body is whose.
     */
    private boolean mIAmUpPlayer = false;
    /**
     * Set by the first ball-to-player contact and cleared only by ReloadLevel; from then on
     * mCountDown credits one hundredth per tick to one holder.
     */
    private boolean mBallIsGrabbed = false;
    /**
     * Which player holds the ball once mBallIsGrabbed is set; preSolve sets it on a grab and flips
     * it on each pass.
     */
    private boolean mUpPlayerHaveBall = false;
    /**
     * Raised in preSolve and cleared by the scene update handler after it has called joinBodies.
     */
    private boolean mJoinBall = false;
    // Bodies to switch off outside the physics step, as mJoinBall defers the ball's joint.
    private final ArrayList<Body> mOffBodies = new ArrayList<Body>();
    /**
     * HUD text for the 3-2-1 count, built with room for one character only.
     */
    private Text m321Text;
    /**
     * Recreated by ReloadLevel, because finalScene drops it when it clears the HUD's child scene.
     */
    private AnalogOnScreenControl analogOnScreenControl;
    private PhysicsWorld mPhysicsWorld;
    private Body mUpPlayerBody;
    private Body mDownPlayerBody;
    private Body mBallBody;
    private int i = 0;
    /**
     * Supplies the obstacle, bonus and tornado sprites, their count maxPrep and the bonuses' home
     * coordinates; it is attached to the field scene in onCreateScene.
     */
    maps mMap;
    private Camera mCamera;
    /**
     * Kinematic bodies for the two bonuses and the tornado; preSolve recognises them by reference.
     */
    private Body mSpeedUpBody;
    private Body mSpeedDownBody;
    private Body mTornadoBody;
    private Scene scene;
    /**
     * Divisor from field pixels to mini-map pixels: 3000 / 12.6 is about 238 and 2000 / 12.6 about
     * 159, the size the field takes on the HUD.
     */
    private float koefSmallMap = 12.6f;
    /**
     * Speed scale in metres per second per unit of stick deflection, shared by the human's and the
     * computer's player. Bonuses multiply it by 2 or by 0.5 and undo that when they end, so with
     * both running it is 20 * 2 / 2 = 20; ReloadLevel puts it back to 20.
     */
    private float kForce = 20;
    /**
     * One kinematic body per obstacle sprite of mMap, maxPrep of them, built in makePhisics.
     */
    private Body[] mPrepBody;
    private HUD hud;
    private Font mFont;
    private Font mBigFont;
    private Font mMiddleFont;

    private Text textCountDown;
    private Text textUpPlayerTime;
    private Text textDownPlayerTime;
    private Text mWinText;
    private Random r;
    /**
     * Reused joint definition; joinBodies initialises it again for each grab or pass.
     */
    private RevoluteJointDef mJoin;
    /**
     * Current ball-to-holder joint, or null before the first grab and after a reload; joinBodies
     * and ReloadLevel destroy it before it is replaced.
     */
    private Joint mJoint;
    private boolean music = false;
    private boolean sound = false;
    /**
     * True while play runs: set when the count ends and when a tornado finishes, cleared by a
     * tornado and by finalScene. The stick listener and the computer timer do nothing while it is
     * false, but the clock keeps running.
     */
    private boolean mStartGame = false;
    /**
     * Set when the clock reaches zero; the next tick of mCountDown then stops its timer and shows
     * the end screen.
     */
    private boolean mEndGame = false;
    /**
     * Pauses the computer and blocks another pass. It is set for 0.6 s after each pass and for the
     * whole of a tornado.
     */
    private boolean mLockPlayer = false;
    /**
     * Latched reversal of the computer's fleeing direction on each axis, set near an edge and
     * cleared back in the middle band; see getAndroidX and getAndroidY.
     */
    private boolean mTurnX = false;
    private boolean mTurnY = false;
    /**
     * True while a bonus icon is pinned to the view; setmCameraPosition then moves the icon along
     * with the camera each frame.
     */
    private boolean mSpeedUpBoost = false;
    private boolean mSpeedDownBoost = false;
    /**
     * Round length in hundredths of a second: 12000 ticks of 0.01 s is 120 s.
     */
    private long mGameTime = 12000;
    /**
     * Holding time of each player in hundredths of a second; finalScene compares the two to pick
     * the winner.
     */
    private long mUpPlayerTime = 0;
    private long mDownPlayerTime = 0;
    private String str;


    /**
     * Games client, fetched from the game helper only when a score is submitted.
     */
    private GoogleApiClient mGoogleApiClient;
    private SharedPreferences getPrefs;
    private SharedPreferences.Editor setPrefs;
    /**
     * Best holding time, in hundredths of a second, kept in preferences under key r; a win that
     * beats it is saved and submitted.
     */
    private int pRecord = 0;

    /**
     * Banner made in onSetContentView, hidden by startGame and shown again by finalScene.
     */
    private AdView adView;
    private InterstitialAd interstitial;

    /**
     * Prepares the interstitial that the end-screen buttons show, and starts its first load here
     * so one can be ready by the end of a round.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the interstitial
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // A shown interstitial is spent: the next one loads when it closes.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    @Override
    public EngineOptions onCreateEngineOptions() {

        // Экран не гаснет во время игры
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Строка запрещает использование системного заголовка в ОС Android.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Reads the display size in pixels. Passing it as the ratio shapes the render view like
        // the display rather than like the 960 x 540 camera.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // задаем точность разрешения, сам размер экрана, ширина и высота
        mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        //LANDSCAPE_SENSOR - ориентация экрана, можно поперек или вертикально. Sensor - с помощю датчика
        return new EngineOptions(true, ScreenOrientation.LANDSCAPE_SENSOR, new RatioResolutionPolicy(metrics.widthPixels, metrics.heightPixels), mCamera);
    }

    @Override
    public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {

        // Regions are cut from the atlas at the given pixel offsets; each image must lie inside
        // the 1024 x 1024 page.
        mTexture = new BitmapTextureAtlas(getTextureManager(), 1024, 1024);
        mBlank10241024TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "gfx/blank10241024.png", 0, 0);
        mBgTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "gfx/bg.png", 2, 2);
        mSmallBallTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "gfx/smallball.png", 964, 2);
        mSmallUpPlayerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "gfx/smallp1.png", 980, 2);
        mSmallDownPlayerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "gfx/smallp2.png", 1000, 2);
        // Tiled regions split their image into 2 columns and 1 row, the two animation frames the
        // players and the ball cycle through.
        mUpPlayerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mTexture, this, "gfx/p1.png", 2, 544, 2, 1);
        mDownPlayerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mTexture, this, "gfx/p2.png", 2, 682, 2, 1);
        mBallTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mTexture, this, "gfx/ball.png", 2, 816, 2, 1);
        mFlashTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "gfx/flash.png", 202, 816);
        mExitButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "gfx/exit.png", 270, 816);
        mReloadButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTexture, this, "gfx/reload.png", 352, 816);

        mOnScreenControlTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 128);
        mBlank256128TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mOnScreenControlTexture, this, "gfx/blank256128.png", 0, 0);
        mOnScreenControlBaseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mOnScreenControlTexture, this, "gfx/onscreen_control_base.png", 0, 0);
        mOnScreenControlKnobTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mOnScreenControlTexture, this, "gfx/onscreen_control_knob.png", 128, 0);

        // The atlases and fonts are loaded to the GPU before the callback reports the resources
        // ready.
        mTexture.load();
        mOnScreenControlTexture.load();
        mMap = new maps(this);
        // Stored settings: music defaults to off, sound to on and the record to 0.
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        music = getPrefs.getBoolean("checkboxM", false);
        sound = getPrefs.getBoolean("checkboxS", true);
        pRecord = getPrefs.getInt("r", 0);
        r = new Random();
        // The side the human plays is drawn once here; ReloadLevel keeps the same choice for later
        // rounds.
        mIAmUpPlayer = r.nextBoolean();

        // One typeface at three sizes: 28 for the clocks, 150 for the 3-2-1 count and 50 for the
        // result, each with its own glyph texture.
        mFont = FontFactory.createFromAsset(getFontManager(), getTextureManager(), 256, 256, getAssets(), "font/BUDMO.TTF", 28, true, android.graphics.Color.WHITE);
        mBigFont = FontFactory.createFromAsset(getFontManager(), getTextureManager(), 256, 256, getAssets(), "font/BUDMO.TTF", 150, true, android.graphics.Color.WHITE);
        mMiddleFont = FontFactory.createFromAsset(getFontManager(), getTextureManager(), 512, 64, getAssets(), "font/BUDMO.TTF", 50, true, android.graphics.Color.WHITE);

        mBigFont.load();
        mMiddleFont.load();
        mFont.load();
        pOnCreateResourcesCallback.onCreateResourcesFinished();
    }

    @Override
    public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
            // Builds the field scene, the HUD and the end scene once; later rounds reuse every
            // object made here.
            scene = new Scene();
            // Black backdrop covering the whole 3000 x 2000 field.
            Rectangle MainRect = new Rectangle(0, 0, MAP_WIDTH, MAP_HEIGHT, mEngine.getVertexBufferObjectManager());
            MainRect.setColor(0f, 0f, 0f);
            mBgPlayerSprite = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, mBgTextureRegion, mEngine.getVertexBufferObjectManager());
            // Mini-map markers get their first real positions from correctSmallMap in startGame,
            // before play starts.
            mSmallBallSprite = new Sprite(820, 83, 10, 10, mSmallBallTextureRegion, mEngine.getVertexBufferObjectManager());
            mSmallUpPlayerSprite = new Sprite(807, 15, 15, 15, mSmallUpPlayerTextureRegion, mEngine.getVertexBufferObjectManager());
            mSmallDownPlayerSprite = new Sprite(807, 157, 15, 15, mSmallDownPlayerTextureRegion, mEngine.getVertexBufferObjectManager());
            mFlashSprite = new Sprite(-100, -100, 66, 66, mFlashTextureRegion, mEngine.getVertexBufferObjectManager());//маленькая вспышка при соударении мячиков
            // Exit button: pressing enlarges it, plays a click and offers an interstitial;
            // releasing closes the activity. Returning true keeps the rest of the touch on this
            // button.
            mExitButtonSprite = new Sprite(-100, -100, 80, 80, mExitButtonTextureRegion, mEngine.getVertexBufferObjectManager()) {
                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    switch (pSceneTouchEvent.getAction()) {
                        case TouchEvent.ACTION_DOWN:
                            mExitButtonSprite.setScale(1.1f);
                            if (sound) sounds.playPush();
                            displayInterstitial();
                            break;
                        case TouchEvent.ACTION_UP:
                            mExitButtonSprite.setScale(1);
                            finish();
                            break;
                    }
                    return true;
                }
            };
            // Reload button: same press behaviour as exit, and releasing starts a new round
            // through ReloadLevel.
            mReloadButtonSprite = new Sprite(-100, -100, 80, 80, mReloadButtonTextureRegion, mEngine.getVertexBufferObjectManager()) {
                @Override
                public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    switch (pSceneTouchEvent.getAction()) {
                        case TouchEvent.ACTION_DOWN:
                            mReloadButtonSprite.setScale(1.1f);
                            if (sound) sounds.playPush();
                            displayInterstitial();
                            break;
                        case TouchEvent.ACTION_UP:
                            mReloadButtonSprite.setScale(1);
                            ReloadLevel();

                            break;
                    }
                    return true;
                }
            };
            hud = new HUD();
            // Start spots in field pixels: upper player near the top middle, lower player near the
            // bottom, ball right of the centre.
            mUpPlayerSprite = new AnimatedSprite(1467, 244, 66, 66, mUpPlayerTextureRegion, mEngine.getVertexBufferObjectManager());
            mDownPlayerSprite = new AnimatedSprite(1467, 1730, 66, 66, mDownPlayerTextureRegion, mEngine.getVertexBufferObjectManager());
            // End-screen copies start off screen; finalScene places them.
            mFinUpPlayerSprite = new AnimatedSprite(-200, 244, 66, 66, mUpPlayerTextureRegion, mEngine.getVertexBufferObjectManager());
            mFinDownPlayerSprite = new AnimatedSprite(-200, -200, 66, 66, mDownPlayerTextureRegion, mEngine.getVertexBufferObjectManager());
            mBallSprite = new AnimatedSprite(2000, 1000, 47, 47, mBallTextureRegion, mEngine.getVertexBufferObjectManager());
            // Clock texts hold at most 8 characters, the length of the minutes:seconds:hundredths
            // strings built with three %2d fields.
            textCountDown = new Text(710, 180, mFont, "00:00:00", 8, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH, HorizontalAlign.CENTER), mEngine.getVertexBufferObjectManager());
            textUpPlayerTime = new Text(700, 220, mFont, "00:00:00", 8, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH, HorizontalAlign.LEFT), mEngine.getVertexBufferObjectManager());
            textDownPlayerTime = new Text(840, 220, mFont, "00:00:00", 8, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH, HorizontalAlign.LEFT), mEngine.getVertexBufferObjectManager());
            mFinTextUpPlayerTime = new Text(-700, 220, mFont, "00:00:00", 8, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH, HorizontalAlign.LEFT), mEngine.getVertexBufferObjectManager());
            mFinTextDownPlayerTime = new Text(-840, 220, mFont, "00:00:00", 8, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH, HorizontalAlign.LEFT), mEngine.getVertexBufferObjectManager());
            // The count text starts far right of the 960-wide HUD until startGame moves it into
            // view.
            m321Text = new Text(2840, 220, mBigFont, "3", 1, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH, HorizontalAlign.LEFT), mEngine.getVertexBufferObjectManager());
            // The result text has room for 9 characters, the length of its longer message.
            mWinText = new Text(2840, 220, mMiddleFont, "YOU LOST!", 9, new TextOptions(AutoWrap.LETTERS, 470, HorizontalAlign.LEFT), mEngine.getVertexBufferObjectManager());
            scene.attachChild(MainRect);
            // makePhisics builds bodies from mMap's sprites and reads maxPrep, so the map is
            // attached and one of its five variants, 0 to 4, chosen first.
            mMap.attachScene(scene, this);
            mMap.mapVariant(r.nextInt(5));
            makePhisics();

            // Attached after the map so the players, the ball and the flash draw over the map
            // objects.
            scene.attachChild(mUpPlayerSprite);
            scene.attachChild(mDownPlayerSprite);
            scene.attachChild(mBallSprite);
            scene.attachChild(mFlashSprite);
            // The backdrop is attached first so the mini-map and the texts draw over it.
            hud.attachChild(mBgPlayerSprite);
            hud.attachChild(mSmallBallSprite);
            hud.attachChild(mSmallUpPlayerSprite);
            hud.attachChild(mSmallDownPlayerSprite);
            hud.attachChild(textCountDown);
            hud.attachChild(textUpPlayerTime);
            hud.attachChild(textDownPlayerTime);
            hud.attachChild(m321Text);
            mCamera.setHUD(hud);


            // Stick in the lower right of the view. Its listener turns knob deflection into the
            // human's velocity only while a round runs.
            analogOnScreenControl = new AnalogOnScreenControl(CAMERA_WIDTH - 1.75f * mOnScreenControlBaseTextureRegion.getWidth(),
                    CAMERA_HEIGHT - 1.25f * mOnScreenControlBaseTextureRegion.getHeight(), mCamera, mOnScreenControlBaseTextureRegion, mOnScreenControlKnobTextureRegion, 0.1f, 200,
                    mEngine.getVertexBufferObjectManager(), new IAnalogOnScreenControlListener() {
                @Override
                public void onControlChange(final BaseOnScreenControl pBaseOnScreenControl, final float pValueX, final float pValueY) {
                    // Ignored during the count, during a tornado and after the end.
                    if (mStartGame && !mEndGame) movePlayer(pValueX, pValueY);
                }

                @Override
                public void onControlClick(final AnalogOnScreenControl pAnalogOnScreenControl) {
                }
            });
            // Half-transparent base, scaled 1.25 times about its local point 0,128 along with the
            // knob; refreshControlKnobPosition puts the knob back on the scaled base.
            analogOnScreenControl.getControlBase().setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            analogOnScreenControl.getControlBase().setAlpha(0.5f);
            analogOnScreenControl.getControlBase().setScaleCenter(0, 128);
            analogOnScreenControl.getControlBase().setScale(1.25f);
            analogOnScreenControl.getControlKnob().setScale(1.25f);
            analogOnScreenControl.refreshControlKnobPosition();
            // Set as the HUD's child scene, so the stick draws over the HUD and gets touches
            // there.
            hud.setChildScene(analogOnScreenControl);


            // The camera follows only the human's player, updated each time that sprite is
            // updated.
            if (mIAmUpPlayer){
                mUpPlayerSprite.registerUpdateHandler(new IUpdateHandler() {
                    @Override
                     public void onUpdate(float pSecondsElapsed) {
                          setmCameraPosition(mUpPlayerSprite.getX(), mUpPlayerSprite.getY());
                     }
                    @Override
                    public void reset() {

                    }
                });
            } else {
                mDownPlayerSprite.registerUpdateHandler(new IUpdateHandler() {
                    @Override
                    public void onUpdate(float pSecondsElapsed) {
                        setmCameraPosition(mDownPlayerSprite.getX(), mDownPlayerSprite.getY());
                    }
                        @Override
                        public void reset() {

                        }
                     });
            }

            // работа с компьютером
            getEngine().registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {
                @Override
                public void onTimePassed(final TimerHandler pTimerHandler) {
                    // The timer would fire only once; setting auto-reset in its callback makes it
                    // repeat every 0.3 s, so the computer re-aims about three times a second.
                    pTimerHandler.setAutoReset(true);
                    // Skipped during the count, after the end, during a tornado and for 0.6 s
                    // after a pass.
                    if (mStartGame && !mEndGame && !mLockPlayer) MoveAndroidPlayer();
                }
            }));
            // работа регулировки маленькой карты
            scene.registerUpdateHandler(new IUpdateHandler() {
                @Override
                public void onUpdate(float pSecondsElapsed) {
                    // Runs after the physics step of each frame, because makePhisics registered
                    // the physics world on the scene before this handler.
                    correctSmallMap();
                    // Bodies are switched off here and not in preSolve, as Box2D does not allow a
                    // body's active state to change during a step. The list is cleared so each
                    // body is handled once.
                    for (Body b : mOffBodies) b.setActive(false);
                    mOffBodies.clear();
                    // Deferred joint work flagged by the contact listener. It runs here, outside
                    // the physics step, and mJoinBall is cleared so each grab or pass rebuilds the joint
                    // only once.
                    if (mJoinBall) {
                        joinBodies(mUpPlayerHaveBall);
                        mJoinBall = false;
                    }
                }

                @Override
                public void reset() {

                }
            });
            // Shared joint definition; joinBodies initialises it against the current holder.
            mJoin = new RevoluteJointDef();
            // End screen: black background, result text, both times, the two player figures and
            // the exit and reload buttons, the buttons being its only touch areas.
            mFinalScene = new Scene();
            mFinalScene.setBackground(new Background(0, 0, 0, 1f));
            mFinalScene.setBackgroundEnabled(true);
            mFinalScene.attachChild(mWinText);
            mFinalScene.attachChild(mFinTextUpPlayerTime);
            mFinalScene.attachChild(mFinTextDownPlayerTime);
            mFinalScene.attachChild(mFinUpPlayerSprite);
            mFinalScene.attachChild(mFinDownPlayerSprite);
            mFinalScene.attachChild(mExitButtonSprite);
            mFinalScene.attachChild(mReloadButtonSprite);
            mFinalScene.registerTouchArea(mExitButtonSprite);
            mFinalScene.registerTouchArea(mReloadButtonSprite);

        // Hands the field scene to the engine; mFinalScene is shown later only through setScene in
        // finalScene.
        pOnCreateSceneCallback.onCreateSceneFinished(scene);

    }


    @Override
    public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
        // The first round starts as soon as the scene is populated.
        startGame();
        pOnPopulateSceneCallback.onPopulateSceneFinished();
    }




    /**
     * Maps field pixels to HUD pixels by dividing by koefSmallMap and shifting to the mini-map
     * origin at 700,5. For the upper player's start at 1467,244 that gives about 816.4,24.4. The
     * ball marker is shifted 1.5 px further on each axis than the player markers.
     */
    private void correctSmallMap() {
       mSmallUpPlayerSprite.setPosition(mUpPlayerSprite.getX() / koefSmallMap + 700, mUpPlayerSprite.getY() / koefSmallMap + 5);
       mSmallDownPlayerSprite.setPosition(mDownPlayerSprite.getX() / koefSmallMap + 700, mDownPlayerSprite.getY() / koefSmallMap + 5);
       mSmallBallSprite.setPosition(701.5f + mBallSprite.getX() / koefSmallMap, 6.5f + mBallSprite.getY() / koefSmallMap);
    }


    /**
     * Starts a round: hides the banner, resets the HUD texts and plays a 3.6 s count of 3, 2, 1.
     * Only when the count ends does it set mStartGame and start mCountDown, so the stick, the
     * computer and the clock stay idle until then.
     */
    private void startGame() {

        // The banner is an Android view, so its visibility is changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.INVISIBLE);
            }
        });
        // Formats hundredths as minutes:seconds:hundredths, each field padded to two places with a
        // space. 12000 gives 2, 0, 0, shown as " 2: 0: 0"; 7543 gives " 1:15:43". mCountDown uses
        // the same formula.
        str = String.format("%2d", mGameTime / 60 / 100 % 60);
        str += ":" + String.format("%2d", mGameTime / 100 % 60);
        str += ":" + String.format("%2d", mGameTime % 100);
        textCountDown.setText(str);
        textCountDown.setColor(Color.WHITE);
        // Same colours finalScene gives the end-screen copies: blue for the upper player, green
        // for the lower one.
        textUpPlayerTime.setColor(0.035f, 0.351f, 0.863f);
        textDownPlayerTime.setColor(0.035f, 0.921f, 0.082f);
        textUpPlayerTime.setPosition(700, 220);
        textDownPlayerTime.setPosition(840, 220);
        // The count moves into view at 330,150 and scales about its left middle.
        m321Text.setPosition(330, 150);
        m321Text.setText("3");
        m321Text.setScaleCenter(0, m321Text.getHeight()/2);
        // Each step scales the digit from 5 down to 0.05 over 1.2 s, plays a sound as it starts
        // and swaps in the next digit as it ends. The end of the last step parks the text off
        // screen and starts play.
        m321Text.registerEntityModifier(new SequenceEntityModifier(
                new ScaleModifier(1.2f, 5, 0.05f, 5, 0.05f, new IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        if (sound) sounds.play12();
                    }
                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        m321Text.setText("2");
                    }
                }),
                new ScaleModifier(1.2f, 5, 0.05f, 5, 0.05f, new IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        if (sound) sounds.play12();
                    }
                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        m321Text.setText("1");
                    }
                }),
                new ScaleModifier(1.2f, 5, 0.05f, 5, 0.05f, new IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        if (sound) sounds.play3();
                        m321Text.setScaleCenter(0, m321Text.getHeight()/2);
                    }
                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        m321Text.setPosition(4330, 250);
                        m321Text.setScale(1);
                        mEndGame = false;
                        mStartGame = true;
                        // The clock starts only here, after the count, so holding time cannot grow
                        // during the count.
                        mCountDown();
                    }
                })
        ));
        // Places the mini-map markers and the camera at once, before the first frame of the count.
        correctSmallMap();
        // Animations cycle the two frames, 350 ms each for the players and 150 ms for the ball.
        mUpPlayerSprite.animate(350);
        mDownPlayerSprite.animate(350);
        mBallSprite.animate(150);
        if (mIAmUpPlayer) setmCameraPosition(mUpPlayerSprite.getX(), mUpPlayerSprite.getY());
        else setmCameraPosition(mDownPlayerSprite.getX(), mDownPlayerSprite.getY());
    }

    /**
     * Builds a zero-gravity Box2D world with four static walls just outside the field, a kinematic
     * body for each obstacle, bonus and tornado sprite, and dynamic bodies for both players and
     * the ball, each tied to its sprite. Bodies take their size and place from the sprites, so
     * those must be positioned first. Registering the world on the scene makes it step once per
     * scene update.
     */
    private void makePhisics() {
        // No gravity, as the field is seen from above; the false argument keeps bodies from
        // sleeping.
        mPhysicsWorld = new PhysicsWorld(new Vector2(0, 0), false);
        // Walls are 2 px thick and lie just outside 0..3000 by 0..2000, so their inner faces are
        // the field's edges.
        Rectangle ground = new Rectangle(-2, MAP_HEIGHT+ 2, MAP_WIDTH + 4, 2, mEngine.getVertexBufferObjectManager());
        Rectangle roof = new Rectangle(-2, -2, MAP_WIDTH + 4, 2, mEngine.getVertexBufferObjectManager());
        Rectangle left = new Rectangle(-2, -2, 2, MAP_HEIGHT + 4, mEngine.getVertexBufferObjectManager());
        Rectangle right = new Rectangle(MAP_WIDTH, -2, 2, MAP_HEIGHT + 4, mEngine.getVertexBufferObjectManager());

        // Walls: no density, bounce 0.5, friction 0.5.
        final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5f, 0.5f);
        PhysicsFactory.createBoxBody(mPhysicsWorld, ground, BodyType.StaticBody, wallFixtureDef);
        PhysicsFactory.createBoxBody(mPhysicsWorld, roof, BodyType.StaticBody, wallFixtureDef);
        PhysicsFactory.createBoxBody(mPhysicsWorld, left, BodyType.StaticBody, wallFixtureDef);
        PhysicsFactory.createBoxBody(mPhysicsWorld, right, BodyType.StaticBody, wallFixtureDef);

        scene.attachChild(ground);
        scene.attachChild(roof);
        scene.attachChild(left);
        scene.attachChild(right);

        // Shared by every moving part: density 10, bounce 0.2, no friction.
        final FixtureDef BALL_FIX = PhysicsFactory.createFixtureDef(10, 0.2f, 0);

        mPrepBody = new Body[mMap.maxPrep];
        // Obstacles are kinematic, so collisions never push them.
        for (i = 0; i < mMap.maxPrep; i++){
            mPrepBody[i] = PhysicsFactory.createCircleBody(mPhysicsWorld, mMap.mPrepSprite[i], BodyType.KinematicBody, BALL_FIX);
            // Each connector copies its body's position to the sprite every step and leaves
            // rotation alone, so no sprite turns.
            mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mMap.mPrepSprite[i], mPrepBody[i], true, false));
        }

        mUpPlayerBody = PhysicsFactory.createCircleBody(mPhysicsWorld, mUpPlayerSprite, BodyType.DynamicBody, BALL_FIX);
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mUpPlayerSprite, mUpPlayerBody, true, false));
        mDownPlayerBody = PhysicsFactory.createCircleBody(mPhysicsWorld, mDownPlayerSprite, BodyType.DynamicBody, BALL_FIX);
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mDownPlayerSprite, mDownPlayerBody, true, false));

        mSpeedUpBody = PhysicsFactory.createCircleBody(mPhysicsWorld, mMap.mSpeedUpSprite, BodyType.KinematicBody, BALL_FIX);
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mMap.mSpeedUpSprite, mSpeedUpBody, true, false));
        mSpeedDownBody = PhysicsFactory.createCircleBody(mPhysicsWorld, mMap.mSpeedDownSprite, BodyType.KinematicBody, BALL_FIX);
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mMap.mSpeedDownSprite, mSpeedDownBody, true, false));
        mTornadoBody = PhysicsFactory.createCircleBody(mPhysicsWorld, mMap.mTornadoSprite, BodyType.KinematicBody, BALL_FIX);
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mMap.mTornadoSprite, mTornadoBody, true, false));

        mBallBody = PhysicsFactory.createCircleBody(mPhysicsWorld, mBallSprite, BodyType.DynamicBody, BALL_FIX);
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mBallSprite, mBallBody, true, false));

        // preSolve tells the ball and the players apart by these tags.
        mBallBody.setUserData("ball");
        mUpPlayerBody.setUserData("player");
        mDownPlayerBody.setUserData("player");


        this.mPhysicsWorld.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {
                // Plays and flashes on every new contact, walls included. The flash goes to the
                // first contact point: metres times 32 gives pixels, and minus 33 centres the 66
                // px flash.
                if (sound) sounds.playCollide();
                float X, Y;
                X = contact.getWorldManifold().getPoints()[0].x;
                Y = contact.getWorldManifold().getPoints()[0].y;
                mFlashSprite.setPosition(X * 32 - 33, Y * 32 - 33);
            }

            @Override
            public void endContact(Contact contact) {
                // Hides the flash as soon as any contact ends.
                mFlashSprite.setPosition(-100, -100);
            }

            // Runs for every touching pair on every step, so each rule below may be hit many times
            // in a row. Bonuses and the tornado guard against that by joining mOffBodies, grabs by
            // mBallIsGrabbed and passes by mLockPlayer.
            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {
                // A body switched off in this step counts no more.
                if (mOffBodies.contains(contact.getFixtureA().getBody()) || mOffBodies.contains(contact.getFixtureB().getBody())) return;
                // Any dynamic body touching a bonus sets it off, the ball included.
                if (contact.getFixtureA().getBody() == mSpeedUpBody || contact.getFixtureB().getBody() == mSpeedUpBody) {
                    LounchBonus(mSpeedUpBody);
                }
                if (contact.getFixtureA().getBody() == mSpeedDownBody || contact.getFixtureB().getBody() == mSpeedDownBody) {
                    LounchBonus(mSpeedDownBody);
                }
                // The tornado reacts only to players. The tag tests compare references, so the
                // tags must be the same string literals set in makePhisics.
                if (contact.getFixtureB().getBody() == mTornadoBody && contact.getFixtureA().getBody().getUserData() == "player") {
                    runTornado(contact.getFixtureA().getBody());
                }
                if (contact.getFixtureA().getBody() == mTornadoBody && contact.getFixtureB().getBody().getUserData() == "player") {
                    runTornado(contact.getFixtureB().getBody());
                }
                // First contact between the ball and either player grabs it. Once joined, the ball
                // and its holder do not collide, and touching the other player does nothing, so
                // after the first grab only a pass moves the ball.
                if (!mBallIsGrabbed &&
                        (contact.getFixtureA().getBody().getUserData() == "ball" && contact.getFixtureB().getBody().getUserData() == "player"
                                || contact.getFixtureB().getBody().getUserData() == "ball" && contact.getFixtureA().getBody().getUserData() == "player")) {
                    mBallIsGrabbed = true;
                    if (contact.getFixtureA().getBody() == mUpPlayerBody || contact.getFixtureB().getBody() == mUpPlayerBody) {
                        mUpPlayerHaveBall = true;
                    } else if (contact.getFixtureA().getBody() == mDownPlayerBody || contact.getFixtureB().getBody() == mDownPlayerBody) {
                        mUpPlayerHaveBall = false;
                    }
                    // Box2D forbids creating or destroying joints while the world is stepping, and
                    // preSolve runs inside the step. So the grab only raises mJoinBall here. The scene
                    // update handler calls joinBodies outside the step.
                    mJoinBall = true;
                }
                // A pass: when the two players touch while the ball is held, the holder flips and
                // mLockPlayer blocks more flips for 0.6 s, as the bodies stay in contact over
                // several steps.
                if (!mLockPlayer && mBallIsGrabbed
                        && contact.getFixtureA().getBody().getUserData() == "player" && contact.getFixtureB().getBody().getUserData() == "player") {
                    mUpPlayerHaveBall = !mUpPlayerHaveBall;
                    mJoinBall = true;
                    mLockPlayer = true;
                    LockTimeHandler();
                }
            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {
            }
        });
        scene.registerUpdateHandler(mPhysicsWorld);
    }

    /**
     * Resets the round for the reload button. Bonuses go home and become active again with kForce
     * at 20, a new stick is made, the joint is removed, bodies are placed and stopped, the times
     * are cleared and the HUD and field scene come back; startGame then runs the count again.
     */
    private void ReloadLevel() {
       // Clearing the modifiers cancels any bonus still running, so its end listener cannot change
       // kForce after the reset below.
       mMap.mSpeedUpSprite.clearEntityModifiers();
       mMap.mSpeedDownSprite.clearEntityModifiers();

       mMap.mSpeedDownSprite.setPosition(mMap.mSpeedDownX, mMap.mSpeedDownY);
       kForce = 20;
       mMap.mSpeedDownSprite.setScale(1f);
       mSpeedDownBody.setActive(true);
       mSpeedDownBoost = false;

       mMap.mSpeedUpSprite.setPosition(mMap.mSpeedUpX, mMap.mSpeedUpY);
       mMap.mSpeedUpSprite.setScale(1f);
       mSpeedUpBody.setActive(true);
       mSpeedUpBoost = false;

        // finalScene dropped the old stick, so a new one is built with the settings and listener
        // used in onCreateScene.
        analogOnScreenControl = new AnalogOnScreenControl(CAMERA_WIDTH - 1.75f * mOnScreenControlBaseTextureRegion.getWidth(),
                CAMERA_HEIGHT - 1.25f * mOnScreenControlBaseTextureRegion.getHeight(), mCamera, mOnScreenControlBaseTextureRegion, mOnScreenControlKnobTextureRegion, 0.1f, 200,
                mEngine.getVertexBufferObjectManager(), new IAnalogOnScreenControlListener() {
            @Override
            public void onControlChange(final BaseOnScreenControl pBaseOnScreenControl, final float pValueX, final float pValueY) {
                if (mStartGame && !mEndGame) movePlayer(pValueX, pValueY);
            }
            @Override
            public void onControlClick(final AnalogOnScreenControl pAnalogOnScreenControl) {
            }
        });
        analogOnScreenControl.getControlBase().setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        analogOnScreenControl.getControlBase().setAlpha(0.5f);
        analogOnScreenControl.getControlBase().setScaleCenter(0, 128);
        analogOnScreenControl.getControlBase().setScale(1.25f);
        analogOnScreenControl.getControlKnob().setScale(1.25f);
        analogOnScreenControl.refreshControlKnobPosition();
        hud.setChildScene(analogOnScreenControl);

        // The next grab creates a new joint, and mJoint must not keep pointing at a destroyed one.
        if (mJoint != null) mPhysicsWorld.destroyJoint(mJoint);
        mJoint = null;
        // The body transforms below decide where these end up, as the connectors copy body
        // positions to sprites. setTransform takes metres for the body centre: 45,7 is 1440,224
        // px.
        mUpPlayerSprite.setPosition(1467, 244);
        mDownPlayerSprite.setPosition(1467, 1730);
        mBallSprite.setPosition(2000, 1000);
        mCamera.setHUD(hud);
        mEngine.setScene(scene);
        mGameTime = 12000;
        mUpPlayerTime = 0;
        mDownPlayerTime = 0;
        // With mBallIsGrabbed false, no time is counted until a new grab; the old holder flag
        // stays until that grab sets it again.
        mBallIsGrabbed = false;
        mUpPlayerBody.setLinearVelocity(0, 0);
        mDownPlayerBody.setLinearVelocity(0, 0);
        mBallBody.setLinearVelocity(0, 0);
        mUpPlayerBody.setTransform(45, 7, 0);
        mDownPlayerBody.setTransform(45, 54, 0);
        mBallBody.setTransform(62, 31, 0);
        // mStartGame stays false from finalScene until startGame's count ends.
        mEndGame = false;
        startGame();

    }

    /**
     * Ends a round. It shows the banner, removes the stick and stops input, picks the result from
     * the human's side and stores a new record. Then it shows mFinalScene with the winner bouncing
     * and the loser squashing.
     */
    private void finalScene() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        if (sound) sounds.playWin();
        // Removing the HUD's child scene takes the stick away; ReloadLevel builds a new one.
        hud.clearChildScene();
        analogOnScreenControl = null;
        mEndGame = true;
        mFinUpPlayerSprite.animate(150);
        mFinDownPlayerSprite.animate(150);
        mFinUpPlayerSprite.setScale(1);
        mFinDownPlayerSprite.setScale(1);
        mFinTextUpPlayerTime.setColor(0.035f, 0.351f, 0.863f);
        mFinTextDownPlayerTime.setColor(0.035f, 0.921f, 0.082f);
        mJoinBall = false;
        mStartGame = false;
        mExitButtonSprite.setPosition(270, 400);
        mReloadButtonSprite.setPosition(610, 400);
        mFinUpPlayerSprite.clearEntityModifiers();
        mFinDownPlayerSprite.clearEntityModifiers();
        // Strict comparisons: equal times show YOU LOST! to either side and save no record.
        if (mIAmUpPlayer) {
            mWinText.setText(mUpPlayerTime > mDownPlayerTime ? "YOU WIN!" : "YOU LOST!");
            // A record is kept only on a win that beats the stored best, for example a win with
            // 4512 hundredths against a stored 3000.
            if (mUpPlayerTime > mDownPlayerTime && mUpPlayerTime > pRecord) {
                confirmMyScores(mUpPlayerTime);
            }
        } else {
            mWinText.setText(mUpPlayerTime < mDownPlayerTime ? "YOU WIN!" : "YOU LOST!");
            if (mUpPlayerTime < mDownPlayerTime && mDownPlayerTime > pRecord) {
                confirmMyScores(mDownPlayerTime);
            }
        }

        // The end screen shows the final values of the HUD clocks.
        mFinTextUpPlayerTime.setText(textUpPlayerTime.getText());
        mFinTextDownPlayerTime.setText(textDownPlayerTime.getText());
        mWinText.setPosition(320, 200);
        // Centres the camera on the 960 x 540 layout and removes the HUD, so mFinalScene shows in
        // screen coordinates.
        mCamera.setCenter(480, 270);
        mCamera.setHUD(null);

        // The winner's row sits higher, with the figure at y 180 and its time at y 280; the
        // loser's are at 300 and 320. A tie goes to the else branch, which ranks the lower player
        // first.
        if (mUpPlayerTime > mDownPlayerTime){
            mFinTextUpPlayerTime.setPosition(400,280);
            mFinTextDownPlayerTime.setPosition(400,320);
            mFinUpPlayerSprite.setPosition(80, 180);
            mFinDownPlayerSprite.setPosition(80, 300);
            // The winner drops 100 px with an elastic ease over 1 s and rises back in 0.8 s, 200
            // times over.
            mFinUpPlayerSprite.registerEntityModifier(
                new LoopEntityModifier(
                        new SequenceEntityModifier(
                                new MoveModifier(1f, mFinUpPlayerSprite.getX(), mFinUpPlayerSprite.getX(), mFinUpPlayerSprite.getY(), mFinUpPlayerSprite.getY() + 100, EaseElasticOut.getInstance()),
                                new MoveModifier(0.8f, mFinUpPlayerSprite.getX(), mFinUpPlayerSprite.getX(), mFinUpPlayerSprite.getY() + 100, mFinUpPlayerSprite.getY(), EaseQuartIn.getInstance())
                        ), 200
                ));
            // The loser squashes to 40% of its height about its bottom centre, 33,66 of the 66 px
            // sprite, on the same 1.8 s rhythm.
            mFinDownPlayerSprite.setScaleCenter(33, 66);
             mFinDownPlayerSprite.registerEntityModifier(
                new LoopEntityModifier(
                        new SequenceEntityModifier(
                                new ScaleModifier(1f, 1, 1, 1, 0.4f, EaseElasticOut.getInstance()),
                                new ScaleModifier(0.8f, 1, 1, 0.4f, 1, EaseQuartIn.getInstance())
                        ), 200
                ));
            }
        else {
            mFinTextUpPlayerTime.setPosition(400,320);
            mFinTextDownPlayerTime.setPosition(400,280);
            mFinDownPlayerSprite.setPosition(80, 180);
            mFinUpPlayerSprite.setPosition(80, 300);
            mFinDownPlayerSprite.registerEntityModifier(
                    new LoopEntityModifier(
                            new SequenceEntityModifier(
                                    new MoveModifier(1f, mFinDownPlayerSprite.getX(), mFinDownPlayerSprite.getX(), mFinDownPlayerSprite.getY(), mFinDownPlayerSprite.getY() + 100, EaseElasticOut.getInstance()),
                                    new MoveModifier(0.8f, mFinDownPlayerSprite.getX(), mFinDownPlayerSprite.getX(), mFinDownPlayerSprite.getY() + 100, mFinDownPlayerSprite.getY(), EaseQuartIn.getInstance())
                            ), 200
                    ));
            mFinUpPlayerSprite.setScaleCenter(33, 66);
            mFinUpPlayerSprite.registerEntityModifier(
                    new LoopEntityModifier(
                            new SequenceEntityModifier(
                                    new ScaleModifier(1f, 1, 1, 1, 0.4f, EaseElasticOut.getInstance()),
                                    new ScaleModifier(0.8f, 1, 1, 0.4f, 1, EaseQuartIn.getInstance())
                            ), 200
                    ));
        }
        // While mFinalScene is the engine's scene, the field scene and its physics world stop
        // updating; timers registered on the engine keep running.
        mEngine.setScene(mFinalScene);


    }
    /**
     * Stores the new best with commit, which writes before it returns. It submits the best to the
     * leaderboard only when the player is signed in, so offline wins are stored but not sent.
     */
    private void confirmMyScores(long pScores) {
        pRecord = (int)pScores;
        setPrefs = getPrefs.edit();
        setPrefs.putInt("r", pRecord);
        setPrefs.commit();

        if (getGameHelper().isSignedIn()) {
            mGoogleApiClient = getGameHelper().getApiClient();
            Games.Leaderboards.submitScore(
                    mGoogleApiClient,
                    getResources().getString(R.string.leaderboard_single_player_leaderboard),
                    pRecord);
        }
    }
    /**
     * Handles a player touching the tornado. The tornado body is queued to be switched off, play
     * pauses and both players stop. The touched player shrinks over 1 s, is moved to a random
     * spot, waits 0.5 s and grows back over 0.6 s; then play and the tornado resume. If that
     * player holds the ball, the ball sprite shrinks and grows on nearly the same timing.
     */
    private void runTornado(Body mPlayerBody) {
        mStartGame = false;
        mLockPlayer = true;
        mOffBodies.add(mTornadoBody);
        mUpPlayerBody.setLinearVelocity(0, 0);
        mDownPlayerBody.setLinearVelocity(0, 0);
        if (mPlayerBody == mUpPlayerBody) {
            // Clearing first cancels any earlier sequence still on this sprite before the new one
            // starts.
            mUpPlayerSprite.clearEntityModifiers();
            mUpPlayerSprite.registerEntityModifier(
                    new SequenceEntityModifier(
                            new ScaleModifier(1, 1, 0.05f, 1, 0.05f, new IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                    if (sound) sounds.playInTornado();
                                }
                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    // Random spot in whole metres: nextInt of 3000 - 66 = 2934
                                    // gives 0..2933 px, and dividing by 32 in integer arithmetic
                                    // gives 0..91 m; the height gives 0..60 m. setTransform places
                                    // the body centre there.
                                    mUpPlayerBody.setTransform(r.nextInt((int) (MAP_WIDTH - mUpPlayerSprite.getWidth())) / 32, r.nextInt((int) (MAP_HEIGHT - mUpPlayerSprite.getHeight())) / 32, 0);
                                }
                            }), new DelayModifier(0.5F), new ScaleModifier(0.6F, 0.05f, 1, 0.05f, 1, new IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                            if (sound) sounds.playOutTornado();
                        }
                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            // Play and the tornado resume only when the grow-back finishes.
                            mLockPlayer = false;
                            mStartGame = true;
                            mTornadoBody.setActive(true);
                        }
                    }))
            );
            // The ball sprite follows its holder: 0.99 s down, 0.5 s pause, 0.6 s up.
            if (mBallIsGrabbed && mUpPlayerHaveBall) {
               mBallSprite.clearEntityModifiers();
               mBallSprite.registerEntityModifier(
                     new SequenceEntityModifier(
                     new ScaleModifier(0.99F, 1, 0.05f, 1, 0.05f), new DelayModifier(0.5F), new ScaleModifier(0.6F, 0.05f, 1, 0.05f, 1))
               );
            }
        } else {
            // Same sequence for the lower player.
            mDownPlayerSprite.clearEntityModifiers();
            mDownPlayerSprite.registerEntityModifier(
                    new SequenceEntityModifier(
                            new ScaleModifier(1, 1, 0.05f, 1, 0.05f, new IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                    if (sound) sounds.playInTornado();
                                }
                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    mDownPlayerBody.setTransform(r.nextInt((int) (MAP_WIDTH - mDownPlayerSprite.getWidth())) / 32, r.nextInt((int) (MAP_HEIGHT - mDownPlayerSprite.getHeight())) / 32, 0);
                                }
                            }), new DelayModifier(0.5F), new ScaleModifier(0.6F, 0.05f, 1, 0.05f, 1, new IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                            if (sound) sounds.playOutTornado();
                        }
                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            mLockPlayer = false;
                            mStartGame = true;
                            mTornadoBody.setActive(true);
                        }
                    }))
            );
            // The ball shrinks with the lower player only when that player holds it.
            if (mBallIsGrabbed && !mUpPlayerHaveBall) {
                mBallSprite.clearEntityModifiers();
                mBallSprite.registerEntityModifier(
                        new SequenceEntityModifier(
                                new ScaleModifier(0.99F, 1, 0.05f, 1, 0.05f), new DelayModifier(0.5f), new ScaleModifier(0.6F, 0.05f, 1, 0.05f, 1))
                );
            }
        }
    }

    /**
     * Applies a bonus. Speed-up doubles kForce and slow-down halves it, for about 20.9 s in all.
     * The icon flies toward the view centre while growing threefold, then shrinks back while
     * moving to a corner of the view, and pulses twenty times for 1 s each, pinned to the camera.
     * Then it shrinks away and is reset, with kForce undone and its body active again. Its body
     * joins mOffBodies at once, so it is switched off after this step.
     */
    private void LounchBonus(Body mBodyBonus) {
        if (sound) sounds.playBonus();
        if (mBodyBonus == mSpeedUpBody) {
            mOffBodies.add(mSpeedUpBody);
            // Doubles speed for both the human and the computer, since they share kForce: 20
            // becomes 40.
            kForce *= 2;
           mMap.mSpeedUpSprite.clearEntityModifiers();
           mMap.mSpeedUpSprite.registerEntityModifier(
                    new SequenceEntityModifier(
                            new ParallelEntityModifier(
                                    new MoveModifier(0.2f, mMap.mSpeedUpSprite.getX() - 120, mCamera.getCenterX(), mMap.mSpeedUpSprite.getY(), mCamera.getCenterY(), EaseQuartIn.getInstance()),
                                    new ScaleModifier(0.2f, 1, 3, 1, 3)
                            ),
                            new ParallelEntityModifier(
                                    new ScaleModifier(0.2f, 3, 1, 3, 1),
                                    new MoveModifier(0.2f, mCamera.getCenterX() - 120, mCamera.getCenterX() - 470, mCamera.getCenterY(), mCamera.getCenterY() - 260, new IEntityModifierListener() {
                                        @Override
                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
                                        @Override
                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                            mSpeedUpBoost = true;
                                        }
                                    }, EaseQuartIn.getInstance()
                            )),
                            new LoopEntityModifier(
                                    new ScaleModifier(1F, 0.8F, 1.1F, 0.8F, 1.1F, new IEntityModifierListener() {
                                        @Override
                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                            if (sound) sounds.playTick();
                                        }
                                        @Override
                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                        }
                                    }, EaseElasticOut.getInstance()), 20
                            ),
                            new ScaleModifier(0.5f, 1, 0.1f, 1, 0.1f, new IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                   mMap.mSpeedUpSprite.setPosition(mMap.mSpeedUpX, mMap.mSpeedUpY);
                                    // Undoes the doubling; dividing rather than setting 20 keeps a
                                    // slow-down that is still running in effect.
                                    kForce /= 2;
                                   mMap.mSpeedUpSprite.setScale(1f);
                                    mSpeedUpBody.setActive(true);
                                    mSpeedUpBoost = false;
                                }

                            })
                    )
            );
        }
        else {
            mOffBodies.add(mSpeedDownBody);
            // Halves speed for both players: 20 becomes 10.
            kForce /= 2;
           mMap.mSpeedDownSprite.clearEntityModifiers();
           mMap.mSpeedDownSprite.registerEntityModifier(
                    new SequenceEntityModifier(
                            new ParallelEntityModifier(
                                    new MoveModifier(0.2f, mMap.mSpeedDownSprite.getX() - 120, mCamera.getCenterX(), mMap.mSpeedDownSprite.getY(), mCamera.getCenterY(), EaseQuartIn.getInstance()),
                                    new ScaleModifier(0.2f, 1, 3, 1, 3)
                            ),
                            new ParallelEntityModifier(
                                    new ScaleModifier(0.2f, 3, 1, 3, 1),
                                    new MoveModifier(0.2f, mCamera.getCenterX() - 120, mCamera.getCenterX() - 470, mCamera.getCenterY(), mCamera.getCenterY() + 195, new IEntityModifierListener() {
                                        @Override
                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
                                        @Override
                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                            mSpeedDownBoost = true;
                                        }
                                    }, EaseQuartIn.getInstance()
                                    )),
                            new LoopEntityModifier(
                                    new ScaleModifier(1F, 0.8F, 1.1F, 0.8F, 1.1F, new IEntityModifierListener() {
                                        @Override
                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                        }
                                        @Override
                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                            if (sound) sounds.playTick();
                                        }
                                    }, EaseElasticOut.getInstance()), 20
                            ),
                            new ScaleModifier(0.5f, 1, 0.1f, 1, 0.1f, new IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                   mMap.mSpeedDownSprite.setPosition(mMap.mSpeedDownX, mMap.mSpeedDownY);
                                    // Undoes the halving, leaving any running speed-up in effect.
                                    kForce *= 2;
                                   mMap.mSpeedDownSprite.setScale(1f);
                                    mSpeedDownBody.setActive(true);
                                    mSpeedDownBoost = false;
                                }

                            })
                    )
            );
        }
    }

    /**
     * Starts the round clock: a 0.01 s timer that takes one hundredth from mGameTime on each tick.
     * Once the ball is grabbed it also adds one to the holder's time, and it rewrites the three
     * HUD clocks. When the clock reaches 0, the next tick stops the timer and shows the end
     * screen.
     */
    private void mCountDown() {

        getEngine().registerUpdateHandler(new TimerHandler(0.01f, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                // Setting auto-reset in the callback makes the timer repeat on every tick.
                pTimerHandler.setAutoReset(true);
                if (!mEndGame) {
                    mGameTime--;
                    if (mBallIsGrabbed) {
                        // One hundredth goes to whoever holds the ball; before the first grab
                        // neither time grows.
                        if (mUpPlayerHaveBall) mUpPlayerTime++;
                        else mDownPlayerTime++;
                    }
                    // Zero sets mEndGame, so the next tick takes the else branch.
                    if (mGameTime <= 0) mEndGame = true;
                    str = String.format("%2d", mGameTime / 60 / 100 % 60);
                    str += ":" + String.format("%2d", mGameTime / 100 % 60);
                    str += ":" + String.format("%2d", mGameTime % 100);
                    textCountDown.setText(str);

                    str = String.format("%2d", mUpPlayerTime / 60 / 100 % 60);
                    str += ":" + String.format("%2d", mUpPlayerTime / 100 % 60);
                    str += ":" + String.format("%2d", mUpPlayerTime % 100);
                    textUpPlayerTime.setText(str);

                    str = String.format("%2d", mDownPlayerTime / 60 / 100 % 60);
                    str += ":" + String.format("%2d", mDownPlayerTime / 100 % 60);
                    str += ":" + String.format("%2d", mDownPlayerTime % 100);
                    textDownPlayerTime.setText(str);
                } else {
                    // Stops the repeat so finalScene runs once per round; the next round's count
                    // starts a fresh timer.
                    pTimerHandler.setAutoReset(false);
                    mEndGame = true;
                    finalScene();
                }
            }
        }));

    }
    /**
     * Attaches the ball to its holder, where mUp true means the upper player. Any old joint is
     * destroyed and the ball is moved onto the holder's centre. A revolute joint is pinned there
     * with collideConnected false, so the overlapping pair do not collide.
     */
    private void joinBodies(boolean mUp){
        if (sound) sounds.playGetBall();
        // Destroying first keeps at most one joint, so after a pass the ball is tied only to the
        // new holder.
        if (this.mJoint != null) mPhysicsWorld.destroyJoint(this.mJoint);

        if (mUp) {
            mBallBody.setTransform(mUpPlayerBody.getWorldCenter(),0);
            this.mJoin.initialize(this.mBallBody, this.mUpPlayerBody, this.mUpPlayerBody.getWorldCenter());
        } else {
            mBallBody.setTransform(mDownPlayerBody.getWorldCenter(),0);
            this.mJoin.initialize(this.mBallBody, this.mDownPlayerBody, this.mDownPlayerBody.getWorldCenter());
        }
        this.mJoin.collideConnected = false;
        this.mJoint = mPhysicsWorld.createJoint(this.mJoin);
    }

    /**
     * Sets the human's velocity straight from the stick: each axis is kForce times the knob value.
     * Full right at kForce 20 gives 20,0 m/s and a centred knob gives 0,0. Because velocity is set
     * rather than force applied, the player stops as soon as the knob is centred.
     */
    private void movePlayer(float pValueX, float pValueY) {
        if (mIAmUpPlayer) {
            // Each vector taken from the pool is recycled right after use.
            final Vector2 velocity = Vector2Pool.obtain(kForce * pValueX, kForce * pValueY);
            this.mUpPlayerBody.setLinearVelocity(velocity);
            Vector2Pool.recycle(velocity);
        } else {
            final Vector2 velocity = Vector2Pool.obtain(kForce * pValueX, kForce * pValueY);
            this.mDownPlayerBody.setLinearVelocity(velocity);
            Vector2Pool.recycle(velocity);
        }
    }

    /**
     * Centres the camera 140 px right of the followed sprite's left edge, clamped to x 475..2795
     * and y 270..1735. A sprite at 1467,244 gives a centre of 1607,270, with y raised to its
     * minimum. At the x minimum the view's left edge is at -5 px; at the y maximum its bottom is
     * at 2005 px.
     */
    private void setmCameraPosition(float XX, float YY) {
        if ((XX + 140)<CAMERA_WIDTH/2-5) this.mCamera.setCenter(CAMERA_WIDTH/2-5, (YY<CAMERA_HEIGHT/2)? CAMERA_HEIGHT/2 : ((YY > (MAP_HEIGHT - CAMERA_HEIGHT/2 + 5))? (MAP_HEIGHT - CAMERA_HEIGHT/2 + 5) : YY));
        else if ((XX+140)>2795) this.mCamera.setCenter(2795, (YY<CAMERA_HEIGHT/2)? CAMERA_HEIGHT/2 : ((YY > (MAP_HEIGHT - CAMERA_HEIGHT/2 + 5))? (MAP_HEIGHT - CAMERA_HEIGHT/2 + 5) : YY));
        else this.mCamera.setCenter((XX+140), (YY<CAMERA_HEIGHT/2)? CAMERA_HEIGHT/2 : ((YY > (MAP_HEIGHT - CAMERA_HEIGHT/2 + 5))? (MAP_HEIGHT - CAMERA_HEIGHT/2 + 5) : YY));
        // The follow handler calls this each frame, so pinned bonus icons move after the camera
        // has moved.
        if (mSpeedUpBoost) mMap.mSpeedUpSprite.setPosition(mCamera.getCenterX() - 470, mCamera.getCenterY() - 260);
        if (mSpeedDownBoost) mMap.mSpeedDownSprite.setPosition(mCamera.getCenterX() - 470, mCamera.getCenterY() + 195);
    }

    /**
     * Steers the computer's player every 0.3 s. While the ball is free or the human holds it,
     * velocity is the ball centre minus its own centre times kForce * 0.15; a ball 20 m to the
     * right at kForce 20 gives 60 m/s to the right. While the computer holds the ball, it flees
     * with ±5 per axis from getAndroidX and getAndroidY, 15 m/s per axis at kForce 20.
     */
    private void MoveAndroidPlayer() {
        Vector2 velocity;
        float pValueX, pValueY,  kkForce;
        pValueX= mBallBody.getWorldCenter().x;
        pValueY= mBallBody.getWorldCenter().y;
        // Derived from the shared kForce, so bonuses picked up by either side change the
        // computer's speed too.
        kkForce = kForce*0.15f;
        if (!mBallIsGrabbed) {
            // The computer is the upper player exactly when the human is not.
            if (!mIAmUpPlayer) {
                pValueX -= mUpPlayerBody.getWorldCenter().x;
                pValueY -= mUpPlayerBody.getWorldCenter().y;
                velocity = Vector2Pool.obtain(pValueX * kkForce, pValueY * kkForce);
                this.mUpPlayerBody.setLinearVelocity(velocity);
            } else {
                pValueX -= mDownPlayerBody.getWorldCenter().x;
                pValueY -= mDownPlayerBody.getWorldCenter().y;
                velocity = Vector2Pool.obtain(pValueX * kkForce, pValueY * kkForce);
                this.mDownPlayerBody.setLinearVelocity(velocity);
            }
        } else {
            if (!mIAmUpPlayer) {
                if (mUpPlayerHaveBall) {
                    pValueX = getAndroidX(mUpPlayerHaveBall);
                    pValueY = getAndroidY(mUpPlayerHaveBall, pValueX);
                    velocity = Vector2Pool.obtain(pValueX * kkForce, pValueY * kkForce);
                    this.mUpPlayerBody.setLinearVelocity(velocity);
                } else {
                    pValueX -= mUpPlayerBody.getWorldCenter().x;
                    pValueY -= mUpPlayerBody.getWorldCenter().y;
                    velocity = Vector2Pool.obtain(pValueX * kkForce, pValueY * kkForce);
                    this.mUpPlayerBody.setLinearVelocity(velocity);
                }
            } else {
                if (!mUpPlayerHaveBall) {
                    pValueX = getAndroidX(mUpPlayerHaveBall);
                    pValueY = getAndroidY(mUpPlayerHaveBall, pValueX);
                    velocity = Vector2Pool.obtain(pValueX * kkForce, pValueY * kkForce);
                    this.mDownPlayerBody.setLinearVelocity(velocity);
                } else {
                    pValueX -= mDownPlayerBody.getWorldCenter().x;
                    pValueY -= mDownPlayerBody.getWorldCenter().y;
                    velocity = Vector2Pool.obtain(pValueX * kkForce, pValueY * kkForce);
                    this.mDownPlayerBody.setLinearVelocity(velocity);
                }
            }
        }
        // velocity is set on every path above, so this one recycle covers them all.
        Vector2Pool.recycle(velocity);
    }

    /**
     * Returns the fleeing x direction, ±5, for the player holding the ball (mUpHaveBall names the
     * holder). It moves away from the chaser, but reverses once the holder is within 10 m of the x
     * edges (the map is about 94 m wide). It keeps that reversal until it is back in the 30..60 m
     * middle. It also flips when the chaser is near an edge.
     */
    private float getAndroidX(boolean mUpHaveBall) {
        float xx;
        if (!mUpHaveBall) {
            // Back in the 30..60 m middle band the latch clears.
            if (mDownPlayerBody.getWorldCenter().x > 30 && mDownPlayerBody.getWorldCenter().x < 60) mTurnX = false;
            // Here the lower player holds the ball. With the upper player at x 20 and the lower at
            // 40, 20 - 40 < 0 gives +5, moving right and away.
            xx = mUpPlayerBody.getWorldCenter().x - mDownPlayerBody.getWorldCenter().x < 0 ? 5 : -5;
            if (mDownPlayerBody.getWorldCenter().x < 10 || mDownPlayerBody.getWorldCenter().x > 80) mTurnX = true;
            if (mTurnX) xx = -xx;
            // A chaser near an edge flips the result once more, so with both the latch and this
            // test set, the base direction comes back.
            if (mUpPlayerBody.getWorldCenter().x < 10 || mUpPlayerBody.getWorldCenter().x > 80) xx = -xx;
        } else {
            if (mUpPlayerBody.getWorldCenter().x > 30 && mUpPlayerBody.getWorldCenter().x < 60) mTurnX = false;
            xx = mDownPlayerBody.getWorldCenter().x - mUpPlayerBody.getWorldCenter().x < 0 ? 5 : -5;
            if (mUpPlayerBody.getWorldCenter().x < 10 || mUpPlayerBody.getWorldCenter().x > 80) mTurnX = true;
            if (mTurnX) xx = -xx;
            if (mDownPlayerBody.getWorldCenter().x < 10 || mDownPlayerBody.getWorldCenter().x > 80) xx = -xx;
        }
        return xx;
    }

    /**
     * The y version of getAndroidX on the 62.5 m height. The holder flees ±5 from the chaser and
     * latches a reversal in mTurnY below 10 m or above 50 m, clearing it between 20 and 40 m. The
     * result flips once more when the chaser is below 10 m or above 50 m.
     */
    private float getAndroidY(boolean mUpHaveBall, float xx) {
        float yy;
        if (!mUpHaveBall) {
            if (mDownPlayerBody.getWorldCenter().y > 20 && mDownPlayerBody.getWorldCenter().y < 40) mTurnY = false;
            // Lower player holds: with the upper player at y 30 and the lower at 25, 30 - 25 is
            // not below 0, so -5 moves it up and away.
            yy = mUpPlayerBody.getWorldCenter().y - mDownPlayerBody.getWorldCenter().y < 0? 5 : -5;
            if (mDownPlayerBody.getWorldCenter().y < 10 || mDownPlayerBody.getWorldCenter().y > 50) mTurnY = true;
            if (mTurnY) yy = -yy;
            if (mUpPlayerBody.getWorldCenter().y < 10 || mUpPlayerBody.getWorldCenter().y > 50) yy = -yy;
        } else {
            if (mUpPlayerBody.getWorldCenter().y > 20 && mUpPlayerBody.getWorldCenter().y < 40) mTurnY = false;
            yy = mDownPlayerBody.getWorldCenter().y - mUpPlayerBody.getWorldCenter().y< 0? 5 : -5;
            if (mUpPlayerBody.getWorldCenter().y < 10 || mUpPlayerBody.getWorldCenter().y > 50) mTurnY = true;
            // The latch and the chaser-edge test each negate, so when both apply the base
            // direction comes back.
            if (mTurnY) yy = -yy;
            if (mDownPlayerBody.getWorldCenter().y < 10 || mDownPlayerBody.getWorldCenter().y > 50) yy = -yy;
        }
        return yy;
    }


    /**
     * One-shot 0.6 s timer that ends the pass lock and unregisters itself; each pass starts its
     * own timer.
     */
    private void LockTimeHandler() {
        getEngine().registerUpdateHandler(new TimerHandler(0.6f, new ITimerCallback() {
            public void onTimePassed(final TimerHandler pTimerHandler) {
                mLockPlayer = false;
                getEngine().unregisterUpdateHandler(pTimerHandler);
            }
        }));
    }


    @Override
    public void onPauseGame() {
        // Background music stops on pause; on resume it restarts only if the music setting is on.
        sounds.stopBackMusic();
        super.onPauseGame();
    }
    @Override
    public void onResumeGame() {
        if (music) sounds.playBackMusic();
        // The base class resume is called only once mEngine exists.
        if (this.mEngine != null) super.onResumeGame();
    }

    @Override
    protected void onDestroy() {
        // The banner is released before the activity goes away.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    /**
     * Replaces the engine's default content view with a FrameLayout that holds the render surface
     * and a banner, and requests the banner's first ad.
     */
    @Override
    protected void onSetContentView(){

        final FrameLayout frameLayout = new FrameLayout(this);
        final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        this.adView = new AdView(this);
        this.adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        this.adView.setAdSize(AdSize.BANNER);
        this.adView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        final FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The render view and banner share a FrameLayout. The banner sits on top, centred at the
        // top edge, and startGame and finalScene toggle its visibility.
        this.mRenderSurfaceView = new RenderSurfaceView(this);
        mRenderSurfaceView.setRenderer(mEngine,this);
        final FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        // Added first, so the banner added next draws above the game.
        frameLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
        frameLayout.addView(this.adView, adViewLayoutParams);

        this.setContentView(frameLayout, frameLayoutLayoutParams);
    }
    /**
     * Posts to the UI thread, where ad objects are driven, and shows the interstitial only if one
     * has finished loading; otherwise the press shows nothing.
     */
    public void displayInterstitial() {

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
