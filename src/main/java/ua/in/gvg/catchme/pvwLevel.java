/*
 * Runs a two-player online chase on a 3000 by 2000 pixel Box2D field, where each player scores the
 * time they hold the ball. Sign-in and auto-matching lead from a status scene to onRoomConnected,
 * which calls startGame. There the up player picks the map variant and builds the physics world,
 * and the down player builds the same world when that choice arrives as message type 2. Each
 * device simulates its own world; the sends in this class carry joystick values, the map variant,
 * tornado destinations and replay requests through the shared mMessege buffer. Contact callbacks
 * only set flags, which the scene update handler acts on outside the physics step. A 0.01 s timer
 * counts the round down and adds possession time, and finalScene shows the result and waits for
 * both players to ask for a replay before ReloadLevel restarts.
 */
package ua.in.gvg.catchme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES20;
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
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.camera.hud.controls.AnalogOnScreenControl;
import org.andengine.engine.camera.hud.controls.BaseOnScreenControl;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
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
 * Both players run this activity. mIAmUpPlayer picks which body the local joystick drives; the
 * other body is moved by incoming messages.
 */
public class pvwLevel extends GBaseGameActivity implements RoomUpdateListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * The camera shows a 960 by 540 window onto the much larger map, and setmCameraPosition clamps
     * that window inside the field.
     */
    private static final int CAMERA_HEIGHT = 540;
    private static final int CAMERA_WIDTH = 960;
    /**
     * Field size in pixels. makePhisics walls off exactly this rectangle, and the tornado picks
     * its destinations inside it.
     */
    private static final int MAP_WIDTH=3000;
    private static final int MAP_HEIGHT=2000;
    private static final float AUTOWRAP_WIDTH = 235f;
    private Camera mCamera;
    private InterstitialAd interstitial;
    private AdView adView;
    private BitmapTextureAtlas mTexture;
    private TextureRegion mBlank10241024TextureRegion;
    private TextureRegion mBlank256128TextureRegion;
    private TextureRegion mBgTextureRegion;
    private TextureRegion mSmallBallTextureRegion;
    private TextureRegion mSmallUpPlayerTextureRegion;
    private TextureRegion mSmallDownPlayerTextureRegion;
    private TextureRegion mFlashTextureRegion;
    private TextureRegion mExitButtonTextureRegion;
    private TextureRegion mReloadButtonTextureRegion;
    private TiledTextureRegion mUpPlayerTextureRegion;
    private TiledTextureRegion mDownPlayerTextureRegion;
    private TiledTextureRegion mBallTextureRegion;
    private BitmapTextureAtlas mOnScreenControlTexture;
    private ITextureRegion mOnScreenControlBaseTextureRegion;
    private ITextureRegion mOnScreenControlKnobTextureRegion;
    private PhysicsWorld mPhysicsWorld;
    private Scene scene,mFinalScene,mMessegeScene;
    private HUD hud;
    private AnalogOnScreenControl analogOnScreenControl;
    private RevoluteJointDef mJoin;
    private Joint mJoint;
    private AnimatedSprite mUpPlayerSprite;
    private AnimatedSprite mDownPlayerSprite;
    private AnimatedSprite mFinUpPlayerSprite;
    private AnimatedSprite mFinDownPlayerSprite;
    private Sprite mSmallUpPlayerSprite;
    private Sprite mSmallDownPlayerSprite;
    private Body mUpPlayerBody;
    private Body mDownPlayerBody;
    private Body mPrepBody[];
    private Body mSpeedUpBody;
    private Body mSpeedDownBody;
    private Body mTornadoBody;
    private AnimatedSprite mBallSprite;
    private Sprite mSmallBallSprite;
    private Sprite mBgPlayerSprite;
    private Sprite mFlashSprite;
    private Sprite mExitButtonSprite;
    private Sprite mReloadButtonSprite;
    private Sprite mReconnectButtonSprite;
    private Sprite mOpponentLeftButtonSprite;
    private Body mBallBody;
    private Text textCountDown;
    private Text textUpPlayerTime;
    private Text textDownPlayerTime;
    private Text mFinTextUpPlayerTime;
    private Text mFinTextDownPlayerTime;
    private Text m321Text;
    private Text mWinText;
    private Text mMessegeText;
    private Font mFont;
    private Font mMiddleFont;
    private Font mBigFont;
    private Font mMessegeFont;
    private String timeText;
    private GoogleApiClient mGoogleApiClient;
    /**
     * mBallIsGrabbed turns true on the first ball contact and stays true until ReloadLevel.
     * mUpPlayerHaveBall says which side holds the ball, and so whose time grows in mCountDown.
     * mJoinBall asks the scene update handler to rebuild the joint.
     */
    private boolean mIAmUpPlayer=false, mBallIsGrabbed=false, mUpPlayerHaveBall=false, mJoinBall=false;
    // Bodies to switch off outside the physics step, as mJoinBall defers the ball's joint.
    private final ArrayList<Body> mOffBodies = new ArrayList<Body>();
    /**
     * Shared loop index, used by makePhisics while creating the obstacle bodies.
     */
    private int i=0;
    private Random random;
    maps mMap;

    /**
     * Exclusive role bit for auto-matching, set in startQuickGame from the side this device drew.
     */
    private long mRole;
    private SharedPreferences getPrefs;
    private SharedPreferences.Editor setPrefs;

    /**
     * Running total loaded from and saved to the "rg" preference; confirmMyScores adds to it and
     * submits it to the leaderboard.
     */
    private int pRecord=0;

    /**
     * Minimap divisor: the 3000 pixel map width becomes about 238 HUD pixels, and a player at x
     * 1467 is drawn at 700 + 116.4 = 816.4.
     */
    private float koefSmallMap=12.6f;
    /**
     * Multiplier from knob value to player velocity. A knob at 0.5 gives 10 units per second at
     * the base 20, 20 with the speed-up bonus and 5 with the slow-down bonus.
     */
    private float kForce=20;

    /**
     * mNeedReplay marks that this player pressed reload, and opponentNeedReplay that a type 6
     * message arrived; the final scene restarts only when both are set.
     */
    private boolean opponentNeedReplay =false, mNeedReplay = false;
    private boolean music = false, sound = false;


    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_INVITATION_INBOX = 10001;
    static final int RC_WAITING_ROOM = 10002;
    /**
     * Set in onConnectedToRoom and onRoomConnected. Every send targets mParticipantId in mRoomId,
     * so these must be filled before startGame or movePlayer sends anything.
     */
    private String mRoomId, mMyId, mParticipantId;
    final static int MIN_PLAYERS = 2;
    /**
     * Reused for every outgoing message: byte 0 holds the type and bytes 1 to 8 the payload, so
     * each send starts from whatever the previous one left. The receiver drops anything shorter
     * than 9 bytes.
     */
    private byte[] mMessege=new byte[10];

    private static final int RC_SIGN_IN = 9001;

    /**
     * mStartGame gates joystick input and is cleared during a tornado. mEndGame stops the
     * countdown. mLockPlayer blocks ball passing for a while after each join and during a tornado.
     * The boost flags keep the bonus icons pinned to the view.
     */
    private boolean mStartGame = false, mEndGame=false, mLockPlayer=false, mTurnX=false, mTurnY=false, mSpeedUpBoost=false, mSpeedDownBoost=false;
    /**
     * All three count ticks of 0.01 s, so 12000 is a 120 second round; the player times are each
     * side's accumulated possession.
     */
    private long mGameTime=12000, mUpPlayerTime=0, mDownPlayerTime=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = new InterstitialAd(this);
        // Insert the Ad Unit ID
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

        AdRequest adRequesti = new AdRequest.Builder().build();

        interstitial.loadAd(adRequesti);
    }

    @Override
    public EngineOptions onCreateEngineOptions() {
        // Keeps the screen on and removes the title bar before the engine builds its view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // RatioResolutionPolicy is given the device's own pixel size, so the surface fills the
        // screen while the camera always covers 960 by 540 scene units and is scaled to fit.
        mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        return new EngineOptions(true, ScreenOrientation.LANDSCAPE_SENSOR, new RatioResolutionPolicy(dm.widthPixels, dm.heightPixels), mCamera);
    }

    public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback)throws Exception {
        // Packs every image into one 1024 by 1024 atlas at fixed offsets, for example bg at (2,2)
        // and the small icons from x 964 on. Regions must not overlap, so moving or resizing an
        // asset means checking its neighbours.
        this.mTexture = new BitmapTextureAtlas(this.getTextureManager(), 1024, 1024);
        this.mBlank10241024TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/blank10241024.png", 0, 0);
        this.mBgTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/bg.png", 2, 2);
        this.mSmallBallTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/smallball.png", 964, 2);
        this.mSmallUpPlayerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/smallp1.png", 980, 2);
        this.mSmallDownPlayerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/smallp2.png", 1000, 2);

        // Tiled regions are split into two columns and one row, giving the two frames that
        // animate() cycles in startGame and finalScene.
        this.mUpPlayerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mTexture, this, "gfx/p1.png", 2, 544, 2 , 1);
        this.mDownPlayerTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mTexture, this, "gfx/p2.png", 2, 682, 2, 1);
        this.mBallTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mTexture, this, "gfx/ball.png", 2, 816, 2 , 1);

        this.mFlashTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/flash.png", 202, 816);
        this.mExitButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/exit.png", 270, 816);
        this.mReloadButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTexture, this, "gfx/reload.png", 352, 816);
        // The joystick uses its own 256 by 128 atlas, with the base at x 0 and the knob at x 128.
        this.mOnScreenControlTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 128);
        this.mBlank256128TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mOnScreenControlTexture, this, "gfx/blank256128.png", 0, 0);
        this.mOnScreenControlBaseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mOnScreenControlTexture, this, "gfx/onscreen_control_base.png", 0, 0);
        this.mOnScreenControlKnobTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mOnScreenControlTexture, this, "gfx/onscreen_control_knob.png", 128, 0);
        this.mTexture.load();
        this.mOnScreenControlTexture.load();
        mMap=new maps(this);
        // Music defaults to off, sound to on, and the stored record to 0 when it was never saved.
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        music = getPrefs.getBoolean("checkboxM", false);
        sound = getPrefs.getBoolean("checkboxS", true);
        pRecord =getPrefs.getInt("rg",0);

        random = new Random();
        // Each device draws its side at random; the role bits in startQuickGame then match it only
        // with a device that drew the other side.
        mIAmUpPlayer=random.nextBoolean();

        // Four sizes of the same font: 28 for timers, 150 for the 3-2-1 digits, 50 for the result
        // line and 40 for status messages.
        mFont = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(), 256, 256, this.getAssets(), "font/BUDMO.TTF", 28, true, org.andengine.util.color.Color.WHITE_ABGR_PACKED_INT);
        mBigFont = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(), 256, 256, this.getAssets(), "font/BUDMO.TTF", 150, true, org.andengine.util.color.Color.WHITE_ABGR_PACKED_INT);
        mMiddleFont = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(), 512, 64, this.getAssets(), "font/BUDMO.TTF", 50, true, org.andengine.util.color.Color.WHITE_ABGR_PACKED_INT);
        mMessegeFont = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(), 512, 128, this.getAssets(), "font/BUDMO.TTF", 40, true, org.andengine.util.color.Color.WHITE_ABGR_PACKED_INT);
        this.mBigFont.load();
        this.mMiddleFont.load();
        this.mMessegeFont.load();
        this.mFont.load();
        pOnCreateResourcesCallback.onCreateResourcesFinished();
    }

    public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {

        // The game scene holds the black field, map content, players, ball and flash. The HUD on
        // the camera holds the side panel, minimap and timers, which stay fixed while the camera
        // follows a player.
        scene = new Scene();
        Rectangle MainRect = new Rectangle(0, 0, MAP_WIDTH, MAP_HEIGHT, mEngine.getVertexBufferObjectManager());
        MainRect.setColor(0, 0, 0);
        mBgPlayerSprite= new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, this.mBgTextureRegion, this.mEngine.getVertexBufferObjectManager());

        mSmallBallSprite = new Sprite(820, 83, 10, 10, this.mSmallBallTextureRegion, this.mEngine.getVertexBufferObjectManager());
        mSmallUpPlayerSprite = new Sprite(807, 15, 15, 15, this.mSmallUpPlayerTextureRegion, this.mEngine.getVertexBufferObjectManager());
        mSmallDownPlayerSprite = new Sprite(807, 157, 15, 15, this.mSmallDownPlayerTextureRegion, this.mEngine.getVertexBufferObjectManager());
        // Sprites created at -100 or similar negative coordinates stay hidden off screen until the
        // code moves them into view.
        mFlashSprite =new Sprite(-100, -100, 66, 66, this.mFlashTextureRegion, this.mEngine.getVertexBufferObjectManager());
        // Exit button on the final scene: pressing shows the interstitial if it has loaded, and
        // releasing closes the activity.
        mExitButtonSprite = new Sprite(-100, -100, 80, 80, this.mExitButtonTextureRegion, this.mEngine.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        mExitButtonSprite.setScale(1.1f);
                        if(sound) {
                            sounds.playPush();
                        }
                        displayInterstitial();
                        break;
                    case TouchEvent.ACTION_UP:
                        mExitButtonSprite.setScale(1.0f);
                        finish();
                        break;
                }
                return true;

            }
        };
        // Reload button: on release it marks this side ready, hides the final times and sends type
        // 6. The final scene handler restarts only once the opponent's type 6 has also arrived.
        mReloadButtonSprite = new Sprite(-100, -100, 80, 80, this.mReloadButtonTextureRegion, this.mEngine.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        mReloadButtonSprite.setScale(1.1f);
                        if(sound) {
                            sounds.playPush();
                        }
                        break;
                    case TouchEvent.ACTION_UP:
                        mReloadButtonSprite.setScale(1.0f);
                        mWinText.setText("< WAIT >");
                        mFinTextUpPlayerTime.setPosition(-400, 280);
                        mFinTextDownPlayerTime.setPosition(-400, 320);
                        mNeedReplay = true;
                        mMessege[0]=6;
                        // The message carries only its type byte; the payload bytes are whatever
                        // the last send left.
                        Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, mMessege, mRoomId, mParticipantId);

                        break;
                }
                return true;
            }
        };

        // Moved into view by loginToGoogle while sign-in has not succeeded. Releasing hides it
        // again and retries sign-in and matching.
        mReconnectButtonSprite = new Sprite(-100, -100, 80, 80, this.mReloadButtonTextureRegion, this.mEngine.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        mReconnectButtonSprite.setScale(1.1f);
                        if(sound) {
                            sounds.playPush();
                        }
                        break;
                    case TouchEvent.ACTION_UP:
                        mReconnectButtonSprite.setScale(1.0f);
                        mReconnectButtonSprite.setPosition(-400, -300);
                        loginToGoogle();
                        break;
                }
                return true;
            }
        };
        // Shown when the opponent leaves. On release, a player who is ahead on time is credited
        // through confirmMyScores before the activity closes, using the same winner rule as
        // finalScene.
        mOpponentLeftButtonSprite = new Sprite(-100, -100, 80, 80, this.mExitButtonTextureRegion, this.mEngine.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        mOpponentLeftButtonSprite.setScale(1.1f);
                        if (sound) {
                            sounds.playPush();
                        }
                        displayInterstitial();
                        break;
                    case TouchEvent.ACTION_UP:
                        mOpponentLeftButtonSprite.setScale(1.0f);

                        if(mIAmUpPlayer && mUpPlayerTime>mDownPlayerTime) {
                            confirmMyScores(mUpPlayerTime);
                        }else if(!mIAmUpPlayer && mUpPlayerTime<mDownPlayerTime) {
                            confirmMyScores(mDownPlayerTime);
                        }

                        finish();
                        break;
                }
                return true;
            }
        };

        hud = new HUD();
        // Start spots in pixels, the up player near the top centre and the down player near the
        // bottom; ReloadLevel moves the sprites back to these same values.
        mUpPlayerSprite =new AnimatedSprite(1467, 244, 66, 66, this.mUpPlayerTextureRegion, this.mEngine.getVertexBufferObjectManager());
        mDownPlayerSprite =new AnimatedSprite(1467, 1730, 66, 66, this.mDownPlayerTextureRegion, this.mEngine.getVertexBufferObjectManager());

        mFinUpPlayerSprite =new AnimatedSprite(-200, 244, 66, 66, this.mUpPlayerTextureRegion, this.mEngine.getVertexBufferObjectManager());
        mFinDownPlayerSprite =new AnimatedSprite(-200, -200, 66, 66, this.mDownPlayerTextureRegion, this.mEngine.getVertexBufferObjectManager());

        // The ball is drawn 8 pixels wider than its 39 pixel art, and the circle body that
        // makePhisics builds from this sprite takes that 47 pixel size.
        mBallSprite =new AnimatedSprite(2000, 1000, 39+8, 39+8, this.mBallTextureRegion, this.mEngine.getVertexBufferObjectManager());

        // Each Text reserves room for 8 characters, enough for the "mm:ss:cc" strings built in
        // startGame and mCountDown.
        textCountDown=new Text(710, 180, mFont, "00:00:00", 8, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH, HorizontalAlign.CENTER), this.mEngine.getVertexBufferObjectManager());
        textUpPlayerTime=new Text(700, 220, mFont, "00:00:00", 8, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH, HorizontalAlign.LEFT), this.mEngine.getVertexBufferObjectManager());
        textDownPlayerTime=new Text(840, 220, mFont, "00:00:00", 8, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH, HorizontalAlign.LEFT), this.mEngine.getVertexBufferObjectManager());
        mFinTextUpPlayerTime=new Text(-700, 220, mFont, "00:00:00", 8, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH, HorizontalAlign.LEFT), this.mEngine.getVertexBufferObjectManager());
        mFinTextDownPlayerTime=new Text(-840, 220, mFont, "00:00:00", 8, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH, HorizontalAlign.LEFT), this.mEngine.getVertexBufferObjectManager());
        // Capacity is fixed at creation: 1 character for the countdown digit, 9 for "YOU LOST!" or
        // "YOU WIN!" and 30 for status messages.
        m321Text=new Text(2840, 220, mBigFont, "3", 1, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH, HorizontalAlign.LEFT), this.mEngine.getVertexBufferObjectManager());
        mWinText=new Text(2840, 220, mMiddleFont, "YOU LOST!", 9, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH*2, HorizontalAlign.LEFT), this.mEngine.getVertexBufferObjectManager());
        mMessegeText=new Text(2840, 220, mMessegeFont, "...LOADING...", 30, new TextOptions(AutoWrap.LETTERS, AUTOWRAP_WIDTH*4, HorizontalAlign.CENTER), this.mEngine.getVertexBufferObjectManager());

        scene.attachChild(MainRect);
        // mMap adds its own sprites here, including the obstacle, bonus and tornado sprites that
        // makePhisics later turns into bodies.
        mMap.attachScene(scene,this);
        scene.attachChild(mUpPlayerSprite);
        scene.attachChild(mDownPlayerSprite);
        scene.attachChild(mBallSprite);
        scene.attachChild(mFlashSprite);
        hud.attachChild(mBgPlayerSprite);
        hud.attachChild(mSmallBallSprite);
        hud.attachChild(mSmallUpPlayerSprite);
        hud.attachChild(mSmallDownPlayerSprite);
        hud.attachChild(textCountDown);
        hud.attachChild(textUpPlayerTime);
        hud.attachChild(textDownPlayerTime);
        hud.attachChild(m321Text);

        // The HUD is taken off by setting it to null on the status and final scenes, and is put
        // back here, in onRoomConnected and in ReloadLevel.
        mCamera.setHUD(hud);

        // The control reports the knob every 0.1 s and treats touches under 200 ms as clicks;
        // changes move the player only while a round is running. finalScene and loadMessegeScene
        // drop it, so ReloadLevel and onRoomConnected build it again with the same settings.
        this.analogOnScreenControl = new AnalogOnScreenControl(CAMERA_WIDTH - 1.75f * this.mOnScreenControlBaseTextureRegion.getWidth(), CAMERA_HEIGHT - 1.25f * this.mOnScreenControlBaseTextureRegion.getHeight(), this.mCamera, this.mOnScreenControlBaseTextureRegion, this.mOnScreenControlKnobTextureRegion, 0.1f, 200, this.mEngine.getVertexBufferObjectManager(), new AnalogOnScreenControl.IAnalogOnScreenControlListener(){@Override public void onControlChange(final BaseOnScreenControl pBaseOnScreenControl, final float pValueX, final float pValueY){
                if(mStartGame && !mEndGame) {movePlayer(pValueX, pValueY);
                }
        }
            @Override
            public void onControlClick(final AnalogOnScreenControl pAnalogOnScreenControl){
            }});
        this.analogOnScreenControl.getControlBase().setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        this.analogOnScreenControl.getControlBase().setAlpha(0.5f);
        // Scaling by 1.25 about the base's bottom-left corner (0,128) grows the pad up and to the
        // right from where it is placed.
        this.analogOnScreenControl.getControlBase().setScaleCenter(0, 128);
        this.analogOnScreenControl.getControlBase().setScale(1.25f);
        this.analogOnScreenControl.getControlKnob().setScale(1.25f);
        this.analogOnScreenControl.refreshControlKnobPosition();
        hud.setChildScene(analogOnScreenControl);

        // Runs on each scene update: it refreshes the minimap, switches off the bodies queued by
        // contact callbacks and performs any deferred ball join.
        scene.registerUpdateHandler(new IUpdateHandler() {
            public void onUpdate(final float pSecondsElapsed) {
                correctSmallMap();
                // Bodies are switched off here rather than in preSolve, where the world cannot be
                // changed. Clearing the list afterwards lets preSolve act on those bodies again
                // once they are reactivated.
                for (Body b : mOffBodies) {b.setActive(false);}
                mOffBodies.clear();
                // join the ball to its holder once, then lock re-joining for a short time
                if (mJoinBall && !mLockPlayer) {
                    mJoinBall = false;
                    mLockPlayer=true;
                    // mUpPlayerHaveBall was set in preSolve and picks which player the joint binds
                    // to. The lock set just above blocks a pass back until LockTimeHandler clears
                    // it 0.6 s later.
                    joinBodies(mUpPlayerHaveBall);
                    LockTimeHandler();
                }
            }
            public void reset() {
            }
        });


        // One joint definition is reused; joinBodies initialises it again for each new holder.
        mJoin = new RevoluteJointDef();


        // The final scene shows the result, both times, the animated player sprites and the exit
        // and reload buttons. Only the buttons are registered as touch areas, so only they receive
        // touches.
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

        // Status scene used before a match and after the opponent leaves; loadMessegeScene sets
        // its background colour per side.
        mMessegeScene = new Scene();
        mMessegeScene.setBackground(new Background(0, 0, 0, 1f));

        mMessegeScene.attachChild(mMessegeText);
        mMessegeScene.attachChild(mReconnectButtonSprite);
        mMessegeScene.attachChild(mOpponentLeftButtonSprite);

        mMessegeScene.registerTouchArea(mReconnectButtonSprite);
        mMessegeScene.registerTouchArea(mOpponentLeftButtonSprite);

        pOnCreateSceneCallback.onCreateSceneFinished(this.scene);
    }

    /**
     * The status scene replaces the game scene straight away and login starts matching; the game
     * scene comes back in onRoomConnected.
     */
    public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback)throws Exception {
        loadMessegeScene();
        loginToGoogle();
        pOnPopulateSceneCallback.onPopulateSceneFinished();
    }

    /**
     * Maps field positions onto the minimap at HUD x 700, y 5 by dividing by koefSmallMap; the
     * ball gets an extra 1.5 and 1.5 on top. Example: the down player at (1467,1730) appears at
     * (816.4,142.3).
     */
    private void correctSmallMap(){
        mSmallUpPlayerSprite.setPosition(700+mUpPlayerSprite.getX()/koefSmallMap,5+mUpPlayerSprite.getY()/koefSmallMap);
        mSmallDownPlayerSprite.setPosition(700+mDownPlayerSprite.getX()/koefSmallMap,5+mDownPlayerSprite.getY()/koefSmallMap);
        mSmallBallSprite.setPosition(700+1.5f+mBallSprite.getX()/koefSmallMap,6.5f+mBallSprite.getY()/koefSmallMap);
    }

    /**
     * Prepares a round: it hides the banner, lets the up player choose the map on a first start,
     * makes the camera follow the local player and resets the HUD timers. It then plays the 3-2-1
     * countdown, whose end enables input and starts mCountDown.
     */
    private void startGame(){

        // The banner is an Android view, so its visibility is changed on the UI thread wherever
        // startGame is called from.
        runOnUiThread(new Runnable() {
            public void run () {
                adView.setVisibility(View.INVISIBLE);
            }
        });

        // Only the up player picks one of five variants and builds its world here; the down player
        // builds the same world when the type 2 message arrives. On a replay both worlds already
        // exist, so this step is skipped.
        if(mIAmUpPlayer){
            if(!mNeedReplay) {
                int mv = random.nextInt(5);
                mMap.mapVariant(mv);
                mMessege[0]=2;
                // The variant, 0 to 4, fits in one byte, and the receiver reads it back from b[1].
                mMessege[1]=(byte)mv;
                Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, mMessege, mRoomId, mParticipantId);

                makePhisics();
            }
            // Clearing first means replays leave only one camera-follow handler on the sprite.
            mUpPlayerSprite.clearUpdateHandlers();
            mUpPlayerSprite.registerUpdateHandler(new IUpdateHandler()
            {
                @Override
                public void onUpdate(final float pSecondsElapsed)
                {
                    setmCameraPosition(mUpPlayerSprite.getX(), mUpPlayerSprite.getY());
                }

                @Override
                public void reset() {}
            });
        }else {
            mDownPlayerSprite.clearUpdateHandlers();
            mDownPlayerSprite.registerUpdateHandler(new IUpdateHandler() {
                @Override
                public void onUpdate(final float pSecondsElapsed) {
                        setmCameraPosition(mDownPlayerSprite.getX(), mDownPlayerSprite.getY());
                }
                @Override
                public void reset() {}
            });
        }
        if(mNeedReplay) {
            mNeedReplay = false;
        }

        // Formats hundredths of a second as minutes, seconds and hundredths with %2d, which pads
        // with spaces: 12000 gives 2, 0 and 0, shown as " 2: 0: 0".
        timeText=String.format("%2d", (mGameTime/6000)%60)+":"+String.format("%2d", (mGameTime/100)%60)+":"+String.format("%2d", mGameTime%100);
        textCountDown.setText(timeText);
        textCountDown.setColor(Color.WHITE);
        textUpPlayerTime.setColor(0.035f, 0.351f, 0.863f);
        textDownPlayerTime.setColor(0.035f, 0.921f, 0.082f);
        textUpPlayerTime.setPosition(700, 220);
        textDownPlayerTime.setPosition(840, 220);
        // Brings the digit on screen; after the countdown it is parked far off at x 4330.
        m321Text.setPosition(330, 150);
        m321Text.setText("3");
        m321Text.setScaleCenter(0, m321Text.getHeight()/2);
        // Three 1.2 s steps shrink the digit from scale 5 to 0.05 while showing 3, 2 and 1, so
        // input starts about 3.6 s after this call. The last step ends the countdown by enabling
        // play and starting the round timer.
        m321Text.registerEntityModifier(new SequenceEntityModifier(
                new ScaleModifier(1.2f, 5, 0.05f, 5, 0.05f, new IEntityModifier.IEntityModifierListener() {@Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem){
                if(sound) {
                    sounds.play12();
                }
            }
            @Override
            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem){m321Text.setText("2");

            }}),
                new ScaleModifier(1.2f, 5, 0.05f, 5, 0.05f, new IEntityModifier.IEntityModifierListener() {@Override
                public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem){
                    if(sound) {
                        sounds.play12();
                    }
                }
                @Override
                public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem){m321Text.setText("1");

                }}),
                new ScaleModifier(1.2f, 5, 0.05f, 5, 0.05f, new IEntityModifier.IEntityModifierListener() {@Override
                public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem){
                    if(sound) {
                        sounds.play3();
                    }
                    m321Text.setScaleCenter(0, m321Text.getHeight()/2);
                }
                @Override
                public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem){m321Text.setPosition(4330, 250);
                    m321Text.setScale(1);
                    // mEndGame is reset here as well, so the round timer always starts with play
                    // enabled.
                    mEndGame=false;
                    mStartGame=true;
                    mCountDown();
                }})));

                correctSmallMap();

        // Starts the two-frame animations, at 350 ms per frame for the players and 150 ms for the
        // ball.
        mUpPlayerSprite.animate(350);
        mDownPlayerSprite.animate(350);
        mBallSprite.animate(150);

        // Centres the camera at once rather than waiting for the follow handler's first update.
        if(mIAmUpPlayer) {
            setmCameraPosition(mUpPlayerSprite.getX(), mUpPlayerSprite.getY());
        }else {
            setmCameraPosition(mDownPlayerSprite.getX(), mDownPlayerSprite.getY());
        }
    }
    /**
     * Builds a zero-gravity world and walls the field with four static 2 pixel strips just outside
     * it. Obstacles, bonuses and the tornado get kinematic circle bodies; players and ball get
     * dynamic ones. Each connector copies body position, but not rotation, to its sprite. This
     * must run once on each device before any of these bodies is used.
     */
    private void makePhisics(){
        mPhysicsWorld = new PhysicsWorld(new Vector2(0, 0), false);

        // The walls sit 2 pixels beyond each edge; for example, the ground spans x -2 to 3002 at y
        // 2002, so no gap is left at the corners.
        Rectangle ground =new Rectangle(-2, MAP_HEIGHT+2, (MAP_WIDTH+4), 2 ,  this.mEngine.getVertexBufferObjectManager());
        Rectangle roof = new Rectangle(-2, -2, (MAP_WIDTH+4), 2,  this.mEngine.getVertexBufferObjectManager());
        Rectangle left = new Rectangle(-2, -2, 2, (MAP_HEIGHT+4),  this.mEngine.getVertexBufferObjectManager());
        Rectangle right = new Rectangle(MAP_WIDTH, -2, 2, (MAP_HEIGHT+4), this.mEngine.getVertexBufferObjectManager());
        // Walls have no density, 0.5 elasticity and 0.5 friction; the moving bodies below use
        // density 10, elasticity 0.2 and no friction.
        final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5f, 0.5f);

        PhysicsFactory.createBoxBody(this.mPhysicsWorld, ground, BodyDef.BodyType.StaticBody, wallFixtureDef);
        PhysicsFactory.createBoxBody(this.mPhysicsWorld, roof, BodyDef.BodyType.StaticBody, wallFixtureDef);
        PhysicsFactory.createBoxBody(this.mPhysicsWorld, left, BodyDef.BodyType.StaticBody, wallFixtureDef);
        PhysicsFactory.createBoxBody(this.mPhysicsWorld, right, BodyDef.BodyType.StaticBody, wallFixtureDef);

        this.scene.attachChild(ground);
        this.scene.attachChild(roof);
        this.scene.attachChild(left);
        this.scene.attachChild(right);

        final FixtureDef BALL_FIX = PhysicsFactory.createFixtureDef(10, 0.2f, 0f);
        // The array size and the obstacle sprites come from mMap, after mapVariant has been called
        // for this round's layout.
        mPrepBody= new Body[mMap.maxPrep];
        for(i = 0; i < mMap.maxPrep; i ++) {
            mPrepBody[i]= PhysicsFactory.createCircleBody(this.mPhysicsWorld, mMap.mPrepSprite[i], BodyDef.BodyType.KinematicBody, BALL_FIX);
            mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mMap.mPrepSprite[i], mPrepBody[i], true, false));
        }


        mUpPlayerBody= PhysicsFactory.createCircleBody(this.mPhysicsWorld, mUpPlayerSprite, BodyDef.BodyType.DynamicBody, BALL_FIX);
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mUpPlayerSprite, mUpPlayerBody, true, false));
        mDownPlayerBody= PhysicsFactory.createCircleBody(this.mPhysicsWorld, mDownPlayerSprite, BodyDef.BodyType.DynamicBody, BALL_FIX);
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mDownPlayerSprite, mDownPlayerBody, true, false));

        mSpeedUpBody = PhysicsFactory.createCircleBody(this.mPhysicsWorld, mMap.mSpeedUpSprite, BodyDef.BodyType.KinematicBody, BALL_FIX);
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mMap.mSpeedUpSprite, mSpeedUpBody, true, false));

        mSpeedDownBody = PhysicsFactory.createCircleBody(this.mPhysicsWorld, mMap.mSpeedDownSprite, BodyDef.BodyType.KinematicBody, BALL_FIX);
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mMap.mSpeedDownSprite, mSpeedDownBody, true, false));

        mTornadoBody = PhysicsFactory.createCircleBody(this.mPhysicsWorld, mMap.mTornadoSprite, BodyDef.BodyType.KinematicBody, BALL_FIX);
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mMap.mTornadoSprite, mTornadoBody, true, false));

        mBallBody= PhysicsFactory.createCircleBody(this.mPhysicsWorld, mBallSprite, BodyDef.BodyType.DynamicBody, BALL_FIX);
        mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mBallSprite, mBallBody, true, false));

        // These tags are what the contact listener tests to tell the ball and the players apart
        // from walls and other bodies.
        mBallBody.setUserData("ball");
        mUpPlayerBody.setUserData("player");
        mDownPlayerBody.setUserData("player");

        mPhysicsWorld.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {
                // Each new contact plays a sound and moves the 66 pixel flash so its centre sits
                // on the first contact point. World units times 32 give pixels, the same ratio the
                // tornado code divides by.
                if(sound) {
                    sounds.playCollide();
                }
                mFlashSprite.setPosition(contact.getWorldManifold().getPoints()[0].x * 32 - 33, contact.getWorldManifold().getPoints()[0].y * 32 - 33);
            }

            @Override
            public void endContact(Contact contact) {
                // Ending any contact hides the flash, even if another contact is still going on.
                mFlashSprite.setPosition(-100,-100);
            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {
                // A body switched off in this step counts no more.
                if (mOffBodies.contains(contact.getFixtureA().getBody()) || mOffBodies.contains(contact.getFixtureB().getBody())) return;
                // Any dynamic body, the ball as well as a player, can set off a bonus, since
                // kinematic bonus bodies collide only with dynamic ones.
                if(contact.getFixtureA().getBody()==mSpeedUpBody || contact.getFixtureB().getBody()==mSpeedUpBody) {
                    LounchBonus(mSpeedUpBody);
                }

                if(contact.getFixtureA().getBody()==mSpeedDownBody || contact.getFixtureB().getBody()==mSpeedDownBody) {
                    LounchBonus(mSpeedDownBody);
                }
                // The tornado and the player may arrive in either fixture order, so this block and
                // the next mirror each other.
                if(contact.getFixtureB().getBody()==mTornadoBody && contact.getFixtureA().getBody().getUserData()=="player"){

                    // Destination in world units: a random pixel value below 3000 minus the player
                    // width, divided by 32. At most that is 2933 pixels, giving 91; integer
                    // division drops the remainder.
                    int toX=random.nextInt((int)(MAP_WIDTH-mUpPlayerSprite.getWidth()))/32;
                    int toY=random.nextInt(((int)(MAP_HEIGHT-mUpPlayerSprite.getHeight())))/32;

                    // Only the device whose own player hit the tornado picks the jump and tells
                    // the other device, which replays it in case 3 with the same numbers, so both
                    // worlds move the player to one spot.
                    if(contact.getFixtureA().getBody()==mDownPlayerBody && !mIAmUpPlayer || contact.getFixtureA().getBody()==mUpPlayerBody && mIAmUpPlayer) {
                        runTornado(contact.getFixtureA().getBody(), toX, toY);
                        mMessege[0]=3;

                        // toX goes into bytes 1 to 4 and toY into bytes 5 to 8, highest byte
                        // first, so 91 becomes 0, 0, 0, 91.
                        mMessege[4] = (byte) (toX & 0xff);
                        mMessege[3] = (byte) ((toX >> 8) & 0xff);
                        mMessege[2] = (byte) ((toX >> 16) & 0xff);
                        mMessege[1] = (byte) ((toX >> 24) & 0xff);

                        mMessege[8] = (byte) (toY & 0xff);
                        mMessege[7] = (byte) ((toY >> 8) & 0xff);
                        mMessege[6] = (byte) ((toY >> 16) & 0xff);
                        mMessege[5] = (byte) ((toY >> 24) & 0xff);

                        Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, mMessege, mRoomId, mParticipantId);
                    }
                }

                if(contact.getFixtureA().getBody()==mTornadoBody && contact.getFixtureB().getBody().getUserData()=="player"){
                    int toX=random.nextInt((int)(MAP_WIDTH-mUpPlayerSprite.getWidth()))/32;
                    int toY=random.nextInt(((int)(MAP_HEIGHT-mUpPlayerSprite.getHeight())))/32;

                    if(contact.getFixtureB().getBody()==mDownPlayerBody && !mIAmUpPlayer || contact.getFixtureB().getBody()==mUpPlayerBody && mIAmUpPlayer) {
                        runTornado(contact.getFixtureB().getBody(), toX, toY);
                        mMessege[0]=3;

                        mMessege[4] = (byte) (toX & 0xff);
                        mMessege[3] = (byte) ((toX >> 8) & 0xff);
                        mMessege[2] = (byte) ((toX >> 16) & 0xff);
                        mMessege[1] = (byte) ((toX >> 24) & 0xff);

                        mMessege[8] = (byte) (toY & 0xff);
                        mMessege[7] = (byte) ((toY >> 8) & 0xff);
                        mMessege[6] = (byte) ((toY >> 16) & 0xff);
                        mMessege[5] = (byte) ((toY >> 24) & 0xff);

                        Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, mMessege, mRoomId, mParticipantId);
                    }
                }
                // The first player to touch the free ball grabs it. joinBodies cannot run inside
                // the physics step, so it is deferred through mJoinBall to the scene update handler.
                if (!mBallIsGrabbed && ((contact.getFixtureA().getBody().getUserData() == "ball" && contact.getFixtureB().getBody().getUserData() == "player") || (contact.getFixtureB().getBody().getUserData() == "ball" && contact.getFixtureA().getBody().getUserData() == "player"))) {
                    mBallIsGrabbed = true;
                    // Only a ball-to-player contact reaches this point, so the player body on
                    // either side of it decides the holder.
                    if (contact.getFixtureA().getBody() == mUpPlayerBody || contact.getFixtureB().getBody() == mUpPlayerBody) {
                        mUpPlayerHaveBall = true;
                    } else if (contact.getFixtureA().getBody() == mDownPlayerBody || contact.getFixtureB().getBody() == mDownPlayerBody) {
                        mUpPlayerHaveBall = false;
                    }

                    mJoinBall = true;
                }
                // players colliding pass the ball to the other one
                if (!mLockPlayer && mBallIsGrabbed && (contact.getFixtureA().getBody().getUserData() == "player" && contact.getFixtureB().getBody().getUserData() == "player")) {
                   // This runs only while no lock is active, and the join it triggers sets the
                   // lock, so a long contact flips possession at most once per 0.6 s.
                   mUpPlayerHaveBall=!mUpPlayerHaveBall;
                    mJoinBall = true;
                }
            }
            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {
            }
        });

        // Registering the world with the scene makes it step on each scene update.
        scene.registerUpdateHandler(mPhysicsWorld);
    }
    /**
     * Resets a finished round for a replay without rebuilding the world. Bonuses, speed, controls,
     * joint, positions, times and velocities go back to their start values, then startGame runs
     * the countdown again.
     */
    private void ReloadLevel(){
        // Clearing the bonus modifiers stops their finish listeners, which would otherwise halve
        // or double kForce after it has been reset to 20.
        mMap.mSpeedUpSprite.clearEntityModifiers();
        mMap.mSpeedDownSprite.clearEntityModifiers();
        mMap.mSpeedDownSprite.setPosition(mMap.mSpeedDownX, mMap.mSpeedDownY);

        kForce=20;

        mMap.mSpeedDownSprite.setScale(1.0f);
        mSpeedDownBody.setActive(true);
        mSpeedDownBoost = false;
        mMap.mSpeedUpSprite.setPosition(mMap.mSpeedUpX, mMap.mSpeedUpY);
        mMap.mSpeedUpSprite.setScale(1.0f);
        mSpeedUpBody.setActive(true);
        mSpeedUpBoost = false;
        // finalScene dropped the previous control, so a new one is built with the same settings as
        // in onCreateScene.
        this.analogOnScreenControl = new AnalogOnScreenControl(CAMERA_WIDTH - 1.75f * this.mOnScreenControlBaseTextureRegion.getWidth(), CAMERA_HEIGHT - 1.25f * this.mOnScreenControlBaseTextureRegion.getHeight(), this.mCamera, this.mOnScreenControlBaseTextureRegion, this.mOnScreenControlKnobTextureRegion, 0.1f, 200, this.mEngine.getVertexBufferObjectManager(), new AnalogOnScreenControl.IAnalogOnScreenControlListener(){@Override public void onControlChange(final BaseOnScreenControl pBaseOnScreenControl, final float pValueX, final float pValueY){
                if(mStartGame && !mEndGame) {movePlayer(pValueX, pValueY);
                }
        }
            @Override
        public void onControlClick(final AnalogOnScreenControl pAnalogOnScreenControl){
    }});
        this.analogOnScreenControl.getControlBase().setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        this.analogOnScreenControl.getControlBase().setAlpha(0.5f);
        this.analogOnScreenControl.getControlBase().setScaleCenter(0, 128);
        this.analogOnScreenControl.getControlBase().setScale(1.25f);
        this.analogOnScreenControl.getControlKnob().setScale(1.25f);
        this.analogOnScreenControl.refreshControlKnobPosition();
        hud.setChildScene(analogOnScreenControl);
        // Without this, a held ball would stay jointed to its last holder into the new round.
        if(mJoint!=null) {mPhysicsWorld.destroyJoint(mJoint);}
        mJoint=null;
        // The connectors copy body positions onto the sprites, so the bodies are also moved with
        // setTransform below; at 32 pixels per unit, (45,7) is about (1440,224).
        mUpPlayerSprite.setPosition(1467, 244);
        mDownPlayerSprite.setPosition(1467, 1730);
        mBallSprite.setPosition(2000, 1000);
        mCamera.setHUD(hud);
        mEngine.setScene(scene);
        mGameTime=12000;
        mUpPlayerTime=0;
        mDownPlayerTime=0;
        // The ball is free again, so no possession time counts until a player touches it.
        mBallIsGrabbed=false;

        mUpPlayerBody.setLinearVelocity(0,0);
        mDownPlayerBody.setLinearVelocity(0,0);
        mBallBody.setLinearVelocity(0,0);
        mUpPlayerBody.setTransform(45,7,0);
        mDownPlayerBody.setTransform(45,54,0);
        mBallBody.setTransform(62,31,0);
        mEndGame=false;
        startGame();
    }
    /**
     * Ends a round: it shows the banner, removes the joystick and HUD, decides the winner and
     * credits the local winner. It lays out both times with the leader on top and animated, then
     * switches to mFinalScene, whose handler waits for two replay requests.
     */
    private void finalScene(){

        runOnUiThread(new Runnable() {
            public void run () {
                adView.setVisibility(View.VISIBLE);
            }
        });
        if(sound) {sounds.playWin();}
        hud.clearChildScene();
        analogOnScreenControl = null;
        mEndGame=true;

        mFinUpPlayerSprite.animate(150);
        mFinDownPlayerSprite.animate(150);
        mFinUpPlayerSprite.setScale(1.0f);
        mFinDownPlayerSprite.setScale(1.0f);

        mFinTextUpPlayerTime.setColor(0.035f, 0.351f, 0.863f);
        mFinTextDownPlayerTime.setColor(0.035f, 0.921f, 0.082f);
        mJoinBall = false;
        mStartGame=false;
        mExitButtonSprite.setPosition(270,400);
        mReloadButtonSprite.setPosition(610,400);
        mFinUpPlayerSprite.clearEntityModifiers();
        mFinDownPlayerSprite.clearEntityModifiers();
        // A tie counts as a loss on both sides, because each side wins only with strictly more
        // time.
        if(mIAmUpPlayer){mWinText.setText((mUpPlayerTime>mDownPlayerTime)?"YOU WIN!":"YOU LOST!");
            if(mUpPlayerTime>mDownPlayerTime){
                confirmMyScores(mUpPlayerTime);
            }
        }else {mWinText.setText((mUpPlayerTime<mDownPlayerTime)?"YOU WIN!":"YOU LOST!");
            if(mUpPlayerTime<mDownPlayerTime) {
                confirmMyScores(mDownPlayerTime);
            }
        }
        // The final labels copy the HUD strings as mCountDown last set them.
        mFinTextUpPlayerTime.setText(textUpPlayerTime.getText());
        mFinTextDownPlayerTime.setText(textDownPlayerTime.getText());
        mWinText.setPosition(320, 200);
        mCamera.setCenter(CAMERA_WIDTH/2, CAMERA_HEIGHT/2);
        mCamera.setHUD(null);
        // The leading side gets the upper row (sprite at y 180, text at y 280) and the bouncing
        // animation; a tie puts the down player on top.
        if(mUpPlayerTime>mDownPlayerTime) {
            mFinTextUpPlayerTime.setPosition(400, 280);
            mFinTextDownPlayerTime.setPosition(400, 320);
            mFinUpPlayerSprite.setPosition(80,180);
            mFinDownPlayerSprite.setPosition(80,300);

            // Moves the sprite 100 pixels down in 1 s with an elastic ease and back up in 0.8 s,
            // repeated 200 times.
            mFinUpPlayerSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                    new MoveModifier(1f, mFinUpPlayerSprite.getX(), mFinUpPlayerSprite.getX(), mFinUpPlayerSprite.getY(), mFinUpPlayerSprite.getY() + 100, EaseElasticOut.getInstance()),
                    new MoveModifier(0.8f, mFinUpPlayerSprite.getX(), mFinUpPlayerSprite.getX(), mFinUpPlayerSprite.getY() + 100, mFinUpPlayerSprite.getY(), EaseQuartIn.getInstance())
            ),200));

            // Scaling about (33,66), the bottom centre of a 66 pixel sprite, squashes the loser
            // vertically to 0.4 while its base stays in place.
            mFinDownPlayerSprite.setScaleCenter(33, 66);
            mFinDownPlayerSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                    new ScaleModifier(1, 1, 1, 1, 0.4f, EaseElasticOut.getInstance()),
                    new ScaleModifier(0.8f, 1, 1, 0.4f, 1, EaseQuartIn.getInstance())
            ),200));

        }else {
            mFinTextUpPlayerTime.setPosition(400, 320);
            mFinTextDownPlayerTime.setPosition(400, 280);
            mFinDownPlayerSprite.setPosition(80,180);
            mFinUpPlayerSprite.setPosition(80,300);

            mFinDownPlayerSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                    new MoveModifier(1f, mFinDownPlayerSprite.getX(), mFinDownPlayerSprite.getX(), mFinDownPlayerSprite.getY(), mFinDownPlayerSprite.getY() + 100, EaseElasticOut.getInstance()),
                    new MoveModifier(0.8f, mFinDownPlayerSprite.getX(), mFinDownPlayerSprite.getX(), mFinDownPlayerSprite.getY() + 100, mFinDownPlayerSprite.getY(), EaseQuartIn.getInstance())
            ),200));

            mFinUpPlayerSprite.setScaleCenter(33, 66);
            mFinUpPlayerSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                    new ScaleModifier(1, 1, 1, 1, 0.4f, EaseElasticOut.getInstance()),
                    new ScaleModifier(0.8f, 1, 1, 0.4f, 1, EaseQuartIn.getInstance())
            ),200));
        }

        // Removes any handler left from the previous round, so only one checks the replay flags.
        mFinalScene.clearUpdateHandlers();
        mFinalScene.registerUpdateHandler(new IUpdateHandler() {
            public void onUpdate(final float v) {
                // Only opponentNeedReplay is cleared here; mNeedReplay is cleared by startGame,
                // which ReloadLevel calls.
                if(mNeedReplay && opponentNeedReplay){
                    opponentNeedReplay =false;
                    ReloadLevel();
                }
            }
            @Override
            public void reset() {}
        });


        mEngine.setScene(mFinalScene);
    }

    /**
     * Adds the round's possession time to the saved total and, when signed in, bumps each wins
     * achievement by one and submits the total. The cast binds to score before the division, so
     * 4567 ticks add 45.
     */
    private void confirmMyScores(long score){

        pRecord+=(int) score/100;
        setPrefs = getPrefs.edit();
        setPrefs.putInt("rg", pRecord);
        // commit writes synchronously, so the total is stored before the finish() that may follow.
        setPrefs.commit();

        if (getGameHelper().isSignedIn()) {
            // The client is taken afresh from the helper before these calls.
            mGoogleApiClient = getGameHelper().getApiClient();
            Games.Achievements.increment(mGoogleApiClient, getResources().getString(R.string.achievement_5_wins), 1);
            Games.Achievements.increment(mGoogleApiClient, getResources().getString(R.string.achievement_50_wins), 1);
            Games.Achievements.increment(mGoogleApiClient, getResources().getString(R.string.achievement_100_wins), 1);
            Games.Achievements.increment(mGoogleApiClient, getResources().getString(R.string.achievement_200_wins), 1);
            Games.Achievements.increment(mGoogleApiClient, getResources().getString(R.string.achievement_500_wins), 1);
            Games.Leaderboards.submitScore(mGoogleApiClient, getResources().getString(R.string.leaderboard_multiplayer_leaderboard), pRecord);
        }
    }

    /**
     * Sends a player through the tornado: input pauses, the tornado is queued to switch off and
     * both players stop. The player shrinks over 1 s, jumps to (ToX,ToY) in world units, waits 0.5
     * s and grows back over 0.6 s, after which input and the tornado return. Runs for the local
     * player from preSolve and for the opponent from message type 3.
     */
    private void runTornado(Body mPlayerBody, final int ToX, final int ToY){
        mStartGame=false;
        mLockPlayer=true;
        mOffBodies.add(mTornadoBody);
        // Both players stop, not only the one that hit the tornado.
        mUpPlayerBody.setLinearVelocity(0,0);
        mDownPlayerBody.setLinearVelocity(0,0);

        if(mPlayerBody==mUpPlayerBody){
            mUpPlayerSprite.clearEntityModifiers();
            mUpPlayerSprite.registerEntityModifier(new SequenceEntityModifier(
                    new ScaleModifier(1, 1, 0.05f, 1, 0.05f, new IEntityModifier.IEntityModifierListener() {@Override
                public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                    if(sound) {
                        sounds.playInTornado();
                    }
                }
                    @Override
                    public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
                        // The jump happens while the sprite is at its smallest.
                        mUpPlayerBody.setTransform(ToX, ToY, 0);
                    }
                }),
                    new DelayModifier(0.5f),
                    new ScaleModifier(0.6f, 0.05f, 1, 0.05f, 1, new IEntityModifier.IEntityModifierListener() {@Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                        if(sound) {
                            sounds.playOutTornado();
                        }
                    }
                        @Override
                        public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
                            mLockPlayer=false;
                            mStartGame=true;
                            mTornadoBody.setActive(true);
                        }
                    })));
                    // If this player holds the ball, the ball shrinks and grows in step, its first
                    // stage ending 0.01 s sooner.
                    if(mBallIsGrabbed && mUpPlayerHaveBall) {
                        mBallSprite.clearEntityModifiers();
                        mBallSprite.registerEntityModifier(new SequenceEntityModifier(
                            new ScaleModifier(0.99f, 1, 0.05f, 1, 0.05f),
                            new DelayModifier(0.5f),
                            new ScaleModifier(0.6f, 0.05f, 1, 0.05f, 1)));
                    }
        }else {
            mDownPlayerSprite.clearEntityModifiers();
            mDownPlayerSprite.registerEntityModifier(new SequenceEntityModifier(
                    new ScaleModifier(1, 1, 0.05f, 1, 0.05f, new IEntityModifier.IEntityModifierListener() {@Override
                public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem){
                    if(sound) {
                        sounds.playInTornado();
                    }
                }
                    @Override
                    public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem){
                        mDownPlayerBody.setTransform(ToX, ToY, 0);
                    }
                }),
                    new DelayModifier(0.5f),
                    new ScaleModifier(0.6f, 0.05f, 1, 0.05f, 1, new IEntityModifier.IEntityModifierListener() {@Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem){
                        if(sound) {
                            sounds.playOutTornado();
                        }
                    }
                        @Override
                        public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem){
                            mLockPlayer=false;
                            mStartGame=true;

                            mTornadoBody.setActive(true);

                        }})));
                    if(mBallIsGrabbed && !mUpPlayerHaveBall) {
                        mBallSprite.clearEntityModifiers();
                        mBallSprite.registerEntityModifier(new SequenceEntityModifier(
                            new ScaleModifier(0.99f, 1, 0.05f, 1, 0.05f),
                            new DelayModifier(0.5f),
                            new ScaleModifier(0.6f, 0.05f, 1, 0.05f, 1)));
                    }
        }
    }

    /**
     * Applies a bonus for about 20.9 s: the icon body is queued to switch off, and kForce doubles
     * for speed-up or halves for slow-down. The icon flies to the view centre, then to its slot at
     * the side of the view, ticks 20 times and shrinks; its finish listener then undoes the change
     * and reactivates the body.
     */
    private void LounchBonus(Body mBodyBonus){
        if(sound) {
            sounds.playBonus();
        }
        if(mBodyBonus==mSpeedUpBody){
            mOffBodies.add(mSpeedUpBody);
            // Speed effects multiply, so both bonuses at once leave kForce at 20, and each restore
            // divides out only its own factor.
            kForce*=2;
            mMap.mSpeedUpSprite.clearEntityModifiers();

            // Movement targets use the camera centre at launch. Once mSpeedUpBoost is set,
            // setmCameraPosition keeps the icon 470 left of and 260 above the centre.
            mMap.mSpeedUpSprite.registerEntityModifier( new SequenceEntityModifier(
                    new ParallelEntityModifier(
                            new MoveModifier(0.2f, mMap.mSpeedUpSprite.getX() - 120, mCamera.getCenterX(), mMap.mSpeedUpSprite.getY(),
                                    mCamera.getCenterY(), EaseQuartIn.getInstance()),
                            new ScaleModifier(0.2f, 1, 3, 1, 3)
                    ),
                    new ParallelEntityModifier(
                            new ScaleModifier(0.2f, 3, 1, 3, 1),
                            new MoveModifier(0.2f,  mCamera.getCenterX()-120, mCamera.getCenterX()-470, mCamera.getCenterY(),
                                    mCamera.getCenterY()-260, new IEntityModifier.IEntityModifierListener() {@Override
                            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem){
                    }
                        @Override
                        public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem){
                            mSpeedUpBoost=true;
                        }}, EaseQuartIn.getInstance())
                    ),
                    new LoopEntityModifier(new ScaleModifier(1, 0.8f, 1.1f, 0.8f, 1.1f, new IEntityModifier.IEntityModifierListener() {@Override
                public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem){
                        if(sound) {
                            sounds.playTick();
                        }
            }
                @Override
                public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem){
                }}, EaseElasticOut.getInstance()), 20),
                    new ScaleModifier(0.5f, 1, 0.1f, 1, 0.1f, new IEntityModifier.IEntityModifierListener() {@Override
                public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem){
                }
                    @Override
                    public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem){
                        mMap.mSpeedUpSprite.setPosition(mMap.mSpeedUpX, mMap.mSpeedUpY);
                        kForce/=2;
                        mMap.mSpeedUpSprite.setScale(1.0f);
                        mSpeedUpBody.setActive(true);
                        mSpeedUpBoost=false;
                    }
                }))
            );
        }else {
            // Slow-down mirrors speed-up, but parks its icon 195 below the camera centre instead.
            mOffBodies.add(mSpeedDownBody);
            kForce/=2;
            mMap.mSpeedDownSprite.clearEntityModifiers();

            mMap.mSpeedDownSprite.registerEntityModifier( new SequenceEntityModifier(
                    new ParallelEntityModifier(
                            new MoveModifier(0.2f, mMap.mSpeedDownSprite.getX() - 120, mCamera.getCenterX(), mMap.mSpeedDownSprite.getY(),
                                    mCamera.getCenterY(), EaseQuartIn.getInstance()),
                            new ScaleModifier(0.2f, 1, 3, 1, 3)
                    ),
                    new ParallelEntityModifier(
                            new ScaleModifier(0.2f, 3, 1, 3, 1),
                            new MoveModifier(0.2f,  mCamera.getCenterX()-120, mCamera.getCenterX()-470, mCamera.getCenterY(),
                                    mCamera.getCenterY()+195, new IEntityModifier.IEntityModifierListener() {@Override
                            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem){
                    }
                        @Override
                        public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem){
                            mSpeedDownBoost=true;
                        }}, EaseQuartIn.getInstance())
                    ),
                    new LoopEntityModifier(new ScaleModifier(1, 0.8f, 1.1f, 0.8f, 1.1f, new IEntityModifier.IEntityModifierListener() {@Override
                public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem){
                }
                @Override
                public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
                    if(sound) {
                        sounds.playTick();
                    }
                }}, EaseElasticOut.getInstance()), 20),
                    new ScaleModifier(0.5f, 1, 0.1f, 1, 0.1f, new IEntityModifier.IEntityModifierListener() {@Override
                public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem){
                }
                    @Override
                    public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem){
                        mMap.mSpeedDownSprite.setPosition(mMap.mSpeedDownX, mMap.mSpeedDownY);
                        kForce*=2;
                        mMap.mSpeedDownSprite.setScale(1.0f);
                        mSpeedDownBody.setActive(true);
                        mSpeedDownBoost=false;
                    }
                }))
            );
        }
    }

    /**
     * Registers a 0.01 s engine timer. While the round runs, each tick takes one off the clock,
     * adds one to the holder's time and refreshes the three HUD labels. The tick after mEndGame is
     * set stops the timer and opens the final scene.
     */
    private void mCountDown() {getEngine().registerUpdateHandler(
            new TimerHandler(0.01f, new ITimerCallback() {
                @Override
                public void onTimePassed(final TimerHandler pTimerHandler){pTimerHandler.setAutoReset(true);
                    if(!mEndGame) {
                        mGameTime--;
                        if(mBallIsGrabbed){
                            if(mUpPlayerHaveBall) {
                                mUpPlayerTime++;
                            }else{
                                mDownPlayerTime++;
                            }
                        }
                        // Reaching 0 only sets the flag; finalScene runs on the following tick,
                        // 0.01 s later.
                        if(mGameTime<=0) {
                            mEndGame = true;
                        }
                        timeText=String.format("%2d", (mGameTime/6000)%60)+":"+String.format("%2d", (mGameTime/100)%60)+":"+String.format("%2d", mGameTime%100);
                        textCountDown.setText(timeText);

                        timeText=String.format("%2d", (mUpPlayerTime/6000)%60)+":"+String.format("%2d", (mUpPlayerTime/100)%60)+":"+String.format("%2d", mUpPlayerTime%100);
                        textUpPlayerTime.setText(timeText);

                        timeText=String.format("%2d", (mDownPlayerTime/6000)%60)+":"+String.format("%2d", (mDownPlayerTime/100)%60)+":"+String.format("%2d", mDownPlayerTime%100);
                        textDownPlayerTime.setText(timeText);
                    }else{
                        pTimerHandler.setAutoReset(false);
                        mEndGame=true;
                        finalScene();
                    }

                }
            }));
    }

    /**
     * Binds the ball to a player: any old joint is destroyed, the ball is moved onto the player's
     * centre and a revolute joint pins the two there. collideConnected false keeps the ball and
     * its holder from colliding with each other. Called from the scene update handler, outside the
     * physics step.
     */
    private void joinBodies(boolean mUp) {
        if(sound) {
            sounds.playGetBall();
        }
         if(mJoint!=null) {mPhysicsWorld.destroyJoint(mJoint);}

        if(mUp) {
            mBallBody.setTransform(mUpPlayerBody.getWorldCenter(), 0);
            mJoin.initialize(mBallBody, mUpPlayerBody, mUpPlayerBody.getWorldCenter());
        }else{
            mBallBody.setTransform(mDownPlayerBody.getWorldCenter(), 0);
            mJoin.initialize(mBallBody, mDownPlayerBody, mDownPlayerBody.getWorldCenter());
        }
        mJoin.collideConnected = false;
        mJoint=mPhysicsWorld.createJoint(mJoin);
    }

    /**
     * Sends the knob values to the opponent as type 1, then sets the local player's velocity to
     * kForce times those values. Each float is written big-endian, so 0.5f becomes 0x3F, 0x00,
     * 0x00, 0x00, and onRealTimeMessageReceived reads it back in the same order.
     */
    private void movePlayer(float pValueX, float pValueY){

        mMessege[0]=1;
        byte[] bb = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putFloat(pValueX).array();
        mMessege[1]=bb[0];
        mMessege[2]=bb[1];
        mMessege[3]=bb[2];
        mMessege[4]=bb[3];

        bb = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putFloat(pValueY).array();
        mMessege[5]=bb[0];
        mMessege[6]=bb[1];
        mMessege[7]=bb[2];
        mMessege[8]=bb[3];

        Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, mMessege, mRoomId, mParticipantId);

        if (mIAmUpPlayer) {
            Vector2 velocity = Vector2Pool.obtain(kForce * pValueX, kForce * pValueY);
            this.mUpPlayerBody.setLinearVelocity(velocity);
            Vector2Pool.recycle(velocity);
        } else {
            Vector2 velocity = Vector2Pool.obtain(kForce * pValueX, kForce * pValueY);
            this.mDownPlayerBody.setLinearVelocity(velocity);
            Vector2Pool.recycle(velocity);
        }
    }

    /**
     * Centres the camera 140 pixels to the right of the followed sprite's corner, clamped so the
     * view stays on the field, and keeps active bonus icons pinned to the view. Example: a sprite
     * at x 100 gives 240, which is raised to 475.
     */
    private void setmCameraPosition(final float pX, final float pY) {
        float targetX = pX+140;

        if (targetX < 475) {
            targetX = 475;
        } else if (targetX > 2795) {
            targetX = 2795;
        }

        // Y is clamped between 270 and 1735, keeping the 540 pixel tall view inside the 2000 pixel
        // field.
        float targetY = pY;
        if (targetY < (CAMERA_HEIGHT/2)) {
            targetY = CAMERA_HEIGHT/2;
        } else if (targetY > MAP_HEIGHT-265) {
            targetY = MAP_HEIGHT-265;
        }

        mCamera.setCenter(targetX, targetY);

        if(mSpeedUpBoost){
            mMap.mSpeedUpSprite.setPosition(mCamera.getCenterX()-120-350, mCamera.getCenterY()-260);
        }

        if(mSpeedDownBoost){
            mMap.mSpeedDownSprite.setPosition(mCamera.getCenterX()-120-350, mCamera.getCenterY()+195);
        }

    }

    /**
     * Mirror of movePlayer for received input: it moves whichever body this device does not
     * control, scaled by this device's own kForce.
     */
    private void MoveOpponentPlayer(float pValueX, float pValueY){
        if (!mIAmUpPlayer) {

            Vector2 velocity = Vector2Pool.obtain(kForce * pValueX, kForce * pValueY);
            this.mUpPlayerBody.setLinearVelocity(velocity);
            Vector2Pool.recycle(velocity);
        } else {
            Vector2 velocity = Vector2Pool.obtain(kForce * pValueX, kForce * pValueY);
            this.mDownPlayerBody.setLinearVelocity(velocity);
            Vector2Pool.recycle(velocity);
        }
    }

    /**
     * Clears mLockPlayer 0.6 s after a ball join and unregisters its own timer, so each join
     * leaves behind no lasting handler.
     */
    private void LockTimeHandler() {getEngine().registerUpdateHandler(
            new TimerHandler(0.6f, new ITimerCallback() {
                @Override
                public void onTimePassed(final TimerHandler pTimerHandler){
                    mLockPlayer=false;
                    getEngine().unregisterUpdateHandler(pTimerHandler);
                }
            }));
    }

    @Override
    public void onPauseGame() {
        // Background music stops while the game is paused.
        sounds.stopBackMusic();
        super.onPauseGame();
    }

    @Override
    public void onResumeGame() {
        // The engine may not exist yet on the first resume, and the super call is skipped in that
        // case.
        if(music){sounds.playBackMusic();}
        if(mEngine!=null) {
            super.onResumeGame();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is released before the activity is destroyed.
        if(adView!=null) {adView.destroy();}
        super.onDestroy();
    }

    @Override
    protected void onSetContentView(){

        final FrameLayout frameLayout = new FrameLayout(this);
        final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        // --- adView ---
        this.adView = new AdView(this);
        this.adView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
        this.adView.setAdSize(AdSize.BANNER);
        this.adView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        final FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);

        // --- renderSurfaceView ---
        this.mRenderSurfaceView = new RenderSurfaceView(this);
        mRenderSurfaceView.setRenderer(mEngine, this);
        final FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        frameLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
        frameLayout.addView(this.adView, adViewLayoutParams);

        this.setContentView(frameLayout, frameLayoutLayoutParams);
    }

    /**
     * Shows the interstitial only if it has finished loading; otherwise nothing appears.
     */
    public void displayInterstitial() {
        runOnUiThread(new Runnable() {
            public void run () {
                if (interstitial.isLoaded()) {
                    interstitial.show();               // Display the Ad
                }
            }
        });
    }

   /**
    * Switches to the status scene: the banner is shown, the background is tinted by side to match
    * the timer colours, the joystick and HUD are removed, and the camera is recentred so the text
    * at (0,300) is in view.
    */
   private void loadMessegeScene(){
       runOnUiThread(new Runnable() {
           public void run () {
               adView.setVisibility(View.VISIBLE);
           }
       });

       if(mIAmUpPlayer){
           mMessegeScene.setBackground(new Background(0, 0.363f, 0.587f, 1f));
       }else{
           mMessegeScene.setBackground(new Background(0, 0.485f, 0.282f, 1f));
       }

       hud.clearChildScene();
       analogOnScreenControl = null;
       mCamera.setCenter(CAMERA_WIDTH / 2, CAMERA_HEIGHT / 2);
       mCamera.setHUD(null);
       mEngine.setScene(mMessegeScene);
       mMessegeText.setPosition(0, 300);
   }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    @Override
    public void onConnected(Bundle arg0) {
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * The ID found here is what onRoomConnected uses to tell the opponent's ID apart from this
     * player's own.
     */
    @Override
    public void onConnectedToRoom(Room room) {mMessegeText.setText("LOADING DATA");
        // get my participant ID
        mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
    }

    @Override
    public void onP2PConnected(String s) {
        // The peer link is up; the game itself starts from onRoomConnected.
        mMessegeText.setText("GET READY");
    }

    @Override
    public void onP2PDisconnected(String s) {

        // Losing the direct link is handled the same way as the opponent leaving.
        loadMessegeScene();
        mMessegeText.setText("OPPONENT LEFT THE GAME");
        mOpponentLeftButtonSprite.setPosition(440,410);
    }

    @Override
    public void onPeerDeclined(Room room, List<String> arg1) {
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> arg1) {
    }

    @Override
    public void onPeerJoined(Room room, List<String> arg1) {
    }

    // Called when we are notified that someone just left our room.
    @Override
    public void onPeerLeft(Room room, List<String> peersWhoLeft) {
        // Shows the leave notice and the exit button, which credits this player if they were
        // ahead.
        loadMessegeScene();
        mMessegeText.setText("OPPONENT LEFT THE GAME");
        mOpponentLeftButtonSprite.setPosition(440,410);
    }

    @Override
    public void onPeersConnected(Room room, List<String> arg1) {
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> arg1) {
    }

    @Override
    public void onRoomAutoMatching(Room room) {

    }

    @Override
    public void onRoomConnecting(Room room) {

    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {

        // Type byte first, then eight payload bytes; anything shorter than 9 bytes is dropped,
        // since the cases read as far as b[8].
        byte[] b = realTimeMessage.getMessageData();
        if (b == null || b.length < 9) {
            return;
        }
        byte[] bb=new byte[4];
        //0:: ReloadLevel
        //1:: MoveOpponentPlayer
        //2:: mapVariant and physics
        //3:: runTornado
        //4:: up player position
        //5:: down player position
        //6:: opponent wants a replay

        switch (b[0]){
            case 0:
                ReloadLevel();
                break;
            case 1:
                bb[0]=b[1];
                bb[1]=b[2];
                bb[2]=b[3];
                bb[3]=b[4];
                // ByteBuffer.wrap reads big-endian by default, matching the order movePlayer
                // writes.
                ByteBuffer buffer = ByteBuffer.wrap(bb);

                float opponentValueX = buffer.getFloat();

                bb[0]=b[5];
                bb[1]=b[6];
                bb[2]=b[7];
                bb[3]=b[8];
                float opponentValueY = ByteBuffer.wrap(bb).getFloat();
                MoveOpponentPlayer(opponentValueX, opponentValueY);

                break;
            case 2:
                // The receiving device builds its world only now, with the variant the up player
                // chose, before any bonus or tornado contact can fire.
                mMap.mapVariant(b[1]);
                makePhisics();
                break;
            case 3:
                // A tornado message always refers to the sender's player, which here is the body
                // this device does not control. The bytes are reassembled highest first, so 0, 0,
                // 0, 91 gives 91.
                runTornado(mIAmUpPlayer?mDownPlayerBody:mUpPlayerBody,(b[4] & 0xff)+((b[3] & 0xff)<<8)+((b[2] & 0xff)<<16)+((b[1] & 0xff)<<24),(b[8]&0xff)+((b[7]&0xff)<<8)+((b[6]&0xff)<<16)+((b[5]&0xff)<<24));
                break;
            case 4:
                bb[0]=b[1];
                bb[1]=b[2];
                bb[2]=b[3];
                bb[3]=b[4];
                buffer= ByteBuffer.wrap(bb);

                float changeXUpPlayer = buffer.getFloat();

                bb[0]=b[5];
                bb[1]=b[6];
                bb[2]=b[7];
                bb[3]=b[8];
                float changeYUpPlayer = ByteBuffer.wrap(bb).getFloat();

                // Places the body directly, in world units.
                mUpPlayerBody.setTransform(changeXUpPlayer,changeYUpPlayer,0);
                break;
            case 5:
                bb[0]=b[1];
                bb[1]=b[2];
                bb[2]=b[3];
                bb[3]=b[4];
                buffer= ByteBuffer.wrap(bb);

                float changeXDownPlayer = buffer.getFloat();

                bb[0]=b[5];
                bb[1]=b[6];
                bb[2]=b[7];
                bb[3]=b[8];
                float changeYDownPlayer = ByteBuffer.wrap(bb).getFloat();
                mDownPlayerBody.setTransform(changeXDownPlayer,changeYDownPlayer,0);
                break;
            case 6:
                // Only sets the flag; the final scene handler restarts once this side has also
                // asked.
                opponentNeedReplay=true;
                break;
            default:

        }
    }

    public void onJoinedRoom(int statusCode, Room room) {
    }

    @Override
    public void onLeftRoom(int statusCode, String s) {

    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {mMessegeText.setText("LOADING DATA");
        mRoomId = room.getRoomId();
        for (Participant p : room.getParticipants()) {
            if (!p.getParticipantId().equals(mMyId)) {
                mParticipantId = p.getParticipantId();
            }
        }

        mMessege[0]=0;
        this.analogOnScreenControl = new AnalogOnScreenControl(CAMERA_WIDTH - 1.75f * this.mOnScreenControlBaseTextureRegion.getWidth(), CAMERA_HEIGHT - 1.25f * this.mOnScreenControlBaseTextureRegion.getHeight(), this.mCamera, this.mOnScreenControlBaseTextureRegion, this.mOnScreenControlKnobTextureRegion, 0.1f, 200, this.mEngine.getVertexBufferObjectManager(), new AnalogOnScreenControl.IAnalogOnScreenControlListener(){@Override public void onControlChange(final BaseOnScreenControl pBaseOnScreenControl, final float pValueX, final float pValueY){
                if(mStartGame && !mEndGame) {movePlayer(pValueX, pValueY);
                }
        }
            @Override public void onControlClick(final AnalogOnScreenControl pAnalogOnScreenControl){}});

        this.analogOnScreenControl.getControlBase().setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        this.analogOnScreenControl.getControlBase().setAlpha(0.5f);
        this.analogOnScreenControl.getControlBase().setScaleCenter(0, 128);
        this.analogOnScreenControl.getControlBase().setScale(1.25f);
        this.analogOnScreenControl.getControlKnob().setScale(1.25f);
        this.analogOnScreenControl.refreshControlKnobPosition();
        hud.setChildScene(this.analogOnScreenControl);

        mCamera.setHUD(hud);
        mEngine.setScene(scene);

        startGame();
    }


    @Override
    public void onRoomCreated(int statusCode, Room room) {
        // The room exists, but auto-matching may still be looking for the other player.
        mMessegeText.setText(" SEARCHING FOR OPPONENT");
        }

    // Start a two-player auto-matched game.
    private void startQuickGame() {
        // auto-match criteria to invite one opponent, with a role bit so both players do not get the same side

        if (getGameHelper().isSignedIn()) {

            mMessegeText.setText("CONNECTING TO THE SERVER");

            if (mIAmUpPlayer) {
                mRole = 1L;

            } else {
                mRole = 4L;
            }

        // Auto-match asks for exactly one opponent, MIN_PLAYERS less this player. Roles 1
        // and 4 share no bits, so only an up player and a down player are matched.
        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_PLAYERS - 1, MIN_PLAYERS - 1, mRole);

        // RoomConfig.builder(this) makes this activity the room update listener, so onRoomCreated
        // and onRoomConnected are delivered here.
        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
        roomConfigBuilder.setMessageReceivedListener(this); roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        Games.RealTimeMultiplayer.create(mGoogleApiClient, roomConfigBuilder.build());
    }else{
            // Without sign-in no room is created; the reconnect button shown by loginToGoogle lets
            // the player try again.
            mMessegeText.setText("Connection failed.\nTry to reload");
        }
    }

    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        switch (requestCode) {
            case RC_SIGN_IN:
                if (responseCode == RESULT_OK) {
                    mGoogleApiClient.connect();
                }
                break;
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }


    /**
     * On the UI thread, starts sign-in if needed and shows the reconnect button while still not
     * signed in. It then takes the helper's client and tries to start matching; startQuickGame
     * reports failure itself when not signed in.
     */
    void loginToGoogle() {
        try
        {
            runOnUiThread(new Runnable() {
                public void run() {
                    if(!getGameHelper().isSignedIn()){
                        getGameHelper().beginUserInitiatedSignIn();
                    }
                    if(!getGameHelper().isSignedIn()){
                    mReconnectButtonSprite.setPosition(440,410);

                    }

                    mGoogleApiClient = getGameHelper().getApiClient();

                    startQuickGame();
                }
            });

        }
        catch (Exception e)
        {
            // Errors are only printed, and the status text stays as it was.
            e.printStackTrace();
        }
    }
}
