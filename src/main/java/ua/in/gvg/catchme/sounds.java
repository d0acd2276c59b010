/*
 * Plays background music and short sound effects through static state. initSounds must be called
 * first: it stores the Context that playBackMusic passes to MediaPlayer.create, and it builds the
 * SoundPool and sound IDs that every play method uses. getInstance hands out a lazily made
 * singleton, but all the state and methods are static. Random picks the music track and which
 * bonus clip plays.
 */
package ua.in.gvg.catchme;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.Random;

public class sounds {
	private static sounds _instance = null;
	private static MediaPlayer backMusic = null;
	private static SoundPool sp;
	private static Context mContext;

	/**
	 * Sound IDs stay 0 until initSounds replaces them with the values returned by SoundPool.load.
	 */
	private static int soundPush = 0;
	private static int soundMoveButton = 0;
	private static int soundCollide = 0;
	private static int soundGetBall = 0;
	private static int sound12 = 0; 
	private static int sound3 = 0; 
	private static int soundInTornado = 0;
	private static int soundOutTornado = 0;
	private static int soundBonus1 = 0;
	private static int soundBonus2 = 0;
	private static int soundBonus3 = 0;
	private static int soundBonus4 = 0;
	private static int soundTick = 0;
	private static int soundWin = 0;

	private static Random r = new Random();	
	
	private sounds() {}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized sounds getInstance() {
		if(_instance == null)
			_instance = new sounds();
		return _instance;
	}	
	
	public static void playBackMusic() {
		// nextInt(3) returns only 0 to 2, so one of the three tracks is always assigned before
		// setLooping.
		switch (r.nextInt(3)) {
		case 0:
			backMusic = MediaPlayer.create(mContext, R.raw.back1);
			break;
		case 1:
			backMusic = MediaPlayer.create(mContext, R.raw.back2);
			break;
		case 2:
			backMusic = MediaPlayer.create(mContext, R.raw.back3);
			break;
		}
		backMusic.setLooping(true);
		backMusic.start();		
	}
	
	public static void pauseBackMusic() {
		if (backMusic != null) {
			 backMusic.pause();
		}		
	}	
	
	/**
	 * Releases the player and clears the field after stopping, so a later pause or stop does
	 * nothing until playBackMusic makes a new player.
	 */
	public static void stopBackMusic() {
		if (backMusic != null) {
			backMusic.stop();
			backMusic.release();
			backMusic = null;
		}
	}
	
	public static void initSounds(Context c) {
		mContext = c;
		// Up to 20 effects can play at once, on the music stream.
		sp = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		soundPush = sp.load(c, R.raw.click, 1);
		soundMoveButton = sp.load(c, R.raw.movebutton, 1);
		soundCollide = sp.load(c, R.raw.collide, 1);
		soundGetBall = sp.load(c, R.raw.getball, 1);
		sound12 = sp.load(c, R.raw.beep12, 1);
		sound3 = sp.load(c, R.raw.beep3, 1);
		soundInTornado = sp.load(c, R.raw.tornadoin, 1);
		soundOutTornado = sp.load(c, R.raw.tornadoout, 1);
		soundBonus1 = sp.load(c, R.raw.bonus1, 1);
		soundBonus2 = sp.load(c, R.raw.bonus2, 1);
		soundBonus3 = sp.load(c, R.raw.bonus3, 1);
		soundBonus4 = sp.load(c, R.raw.bonus4, 1);
		soundTick = sp.load(c, R.raw.tick, 1);
		soundWin = sp.load(c, R.raw.win, 1);
	}
	
	public static void playPush() {
		// Arguments: full left and right volume, priority 0, loop 0 (play once), rate 1 (normal
		// speed).
		sp.play(soundPush, 1, 1, 0, 0, 1);
	}
	
	public static void playMoveButton() {
		sp.play(soundMoveButton, 1, 1, 0, 0, 1);
	}
	
	public static void playCollide() {
		sp.play(soundCollide, 1, 1, 0, 0, 1);
	}
	public static void playGetBall() {
		sp.play(soundGetBall, 1, 1, 0, 0, 1);
	}
	public static void play12() {
		sp.play(sound12, 1, 1, 0, 0, 1);
	}
	public static void play3() {
		sp.play(sound3, 1, 1, 0, 0, 1);
	}
	public static void playInTornado() {
		sp.play(soundInTornado, 1, 1, 0, 0, 1);
	}
	public static void playOutTornado() {
		sp.play(soundOutTornado, 1, 1, 0, 0, 1);
	}
	public static void playBonus() {
		// nextInt(4) yields 0 to 3, giving each of the four bonus clips an equal chance.
		switch (r.nextInt(4)) {
		case 0:
			sp.play(soundBonus1, 1, 1, 0, 0, 1);
			break;
		case 1:
			sp.play(soundBonus2, 1, 1, 0, 0, 1);
			break;
		case 2:
			sp.play(soundBonus3, 1, 1, 0, 0, 1);
			break;
		case 3:
			sp.play(soundBonus4, 1, 1, 0, 0, 1);
			break;
		default:
			sp.play(soundBonus1, 1, 1, 0, 0, 1);
			break;
		}
		
	}	
	
	public static void playTick() {
		sp.play(soundTick, 1, 1, 0, 0, 1);
	}
	
	public static void playWin() {
		sp.play(soundWin, 1, 1, 0, 0, 1);
	}
}
