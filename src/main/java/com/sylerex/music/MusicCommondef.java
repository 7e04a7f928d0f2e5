/*
 * Shared constants for the music player: frame indices that mark the start and end of animation
 * segments, segment play times in milliseconds, and a few counts and refresh intervals. Later
 * frame ranges are built by adding offsets to earlier ones, so one base value moves a whole chain.
 * Trailing comments show the computed frame numbers.
 */
package com.sylerex.music;

public class MusicCommondef {
	public static final String PACKAGE_NAME = "com.sylerex.music";
	public static final String B3Z_NAME = "MUSICPLAYER.B3Z";
	
	public static final int MUSIC_PLAYER_START = 0;

	//////////////////////////////////////////////////
	// album player mode animation
	//////////////////////////////////////////////////
	public static final int ALBUM_PLAYER_START = 0;
	/**
	 * Base of the derived chain: the album list, back activation and focus ranges below are all
	 * offsets from this frame, so changing it shifts all of them, while the literal ROLL_* and
	 * ENTER_ALBUM_* frames stay where they are.
	 */
	public static final int ALBUM_PLAYER_STOP  = 78;
	
	// animation
	public static final int ANIMATION_ENTER_PLAYTIME = 2000; 			// ms
	public static final int ANIMATION_EXIT_PLAYTIME  = 2000;			// ms
	public static final int ANIMATION_ROLL_PLAYTIME  = 800;				// ms
	public static final int ANIMATION_ROLL_PLAYTIME_2  = 500;			// ms
	
	public static final int ANIMATION_LIST_PLAYTIME  = 500;				// ms
	public static final int ANIMATION_ROLL_PLAYTIME_3  = 300;			// ms
	
	// option player frame index
	public static final int ROLL_STOP = 50;
	public static final int ROLL_RIGHT_START = 55;
	public static final int ROLL_RIGHT_MIDDLE = 71;
	public static final int ROLL_RIGHT_END = 86;

	public static final int ROLL_LEFT_START = 90;
    public static final int ROLL_LEFT_MIDDLE = 106;
    public static final int ROLL_LEFT_END = 121;

    public static final int ENTER_ALBUM_START = 125;
    public static final int ENTER_ALBUM_END   = 138;
    
    //////////////////////////////////////////////////
 	// album list mode animation
 	//////////////////////////////////////////////////
    public static final int ALBUM_LIST_START = ALBUM_PLAYER_STOP + 7;		// 85
    public static final int ALBUM_LIST_END   = ALBUM_LIST_START + 10;		// 95
    
    //////////////////////////////////////////////////
 	// all function button activate
 	//////////////////////////////////////////////////
    public static final int BACK_ACTIVATE_START = ALBUM_LIST_END +50;		// 145
    public static final int BACK_ACTIVATE_END   = BACK_ACTIVATE_START + 27;	// 172
    
    //////////////////////////////////////////////////
 	// button focus and enter
 	//////////////////////////////////////////////////
    public static final int FOCUS_LIST_START = BACK_ACTIVATE_END + 3;   // 175
    public static final int FOCUS_LIST_END   = FOCUS_LIST_START + 10;   // 185
    
    //////////////////////////////////////////////////
 	// icon enter animation
 	//////////////////////////////////////////////////
    public static final int ICON_ENTER_START = 0;
    public static final int ICON_THROB_START = ICON_ENTER_START + 25;	// 25
    public static final int ICON_THROB_END = ICON_THROB_START + 40;		// 65
    
    /**
     * About 30 meter refreshes per second (1000 / 33 ≈ 30.3).
     */
    public static final int PEAKMETER_DELAYTIME = 33;     // ms
    public static final int PEAKMETER_VERTBANDS = 30;
    public static final int DEFOCOVERS = 3;
    public static final int CDOBJECTS = 9;
    public static final int CURRENTTIME_DELAYTIME = 1000;
    
    public static final long ANIMATION_ENTERALBUM_PLAYTIME = 500L; // ms
}
