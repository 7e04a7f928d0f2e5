/*
 * Keeps the textures of the music player's 3D album carousel in step with the album list: nine
 * cover slots, three title and subtitle pairs, the current song name, the play time, a voice icon,
 * and the sort-mode and no-data labels. One shared instance is created by initMusicTextureHandler,
 * then set up by initMusicTitle and initMusicTexture, which find the scene materials by name.
 * After that, rollLeft, rollRight, updateMusicScreen and the bind methods change what the slots
 * show. The central state is mSourceIndex: slot i shows album mSourceIndex + i, and slot 4 is the
 * centre. Per-slot cover bitmaps are kept after binding so that restoreResources can rebuild every
 * texture after releaseResources has dropped them. Text is rendered into a bitmap with TextBitmap,
 * bound as a texture, and the bitmap is then recycled.
 */
package com.sylerex.music.engine;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLError;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.music.MusicActivity;
import com.sylerex.music.MusicCommondef;
import com.sylerex.music.MusicPosition;
import com.sylerex.music.R;
import com.sylerex.music.Setting;
import com.sylerex.music.Setting.GROUP_METHOD;
import com.sylerex.music.util.BitmapUtils;
import com.sylerex.music.util.Util;
import com.sylerex.util.TextBitmap;
import com.sylerex.util.TextBitmap.Align;
import com.sylerex.util.TextBitmap.SingleLineClip;
import com.sylerex.util.TextBitmap.Style;
import com.sylerex.util.TextBitmap.VAlign;
import com.sylerex.util.TextBitmapParam;

public class MusicTextureHandler {
	private static final String TAG = "MusicTextureHandler";

	/** resource file holding the music player textures */
	private static final String RES_MUSIC_CSC_FILE = "MUSICPLAYER.B3Z";

	/**
	 * The one shared instance. initMusicTextureHandler creates it, and destroyMusicTextureHandler
	 * clears it after destroyMusicTexture has torn its textures down.
	 */
	private static MusicTextureHandler mMusicTextureHandler = null;
	
	/**
	 * Temporary cover for centre slot 4, set by bindNewCoverBitmap. This class owns it until
	 * releaseTempBitmap recycles it, and restoreResources prefers it over the cached slot 4 cover.
	 */
	private Bitmap mTempBitmap = null;
	/** album index of the first cover slot shown in the scene */
	private int mSourceIndex = -4;
	/** use to get title and subtitle information */
	private MusicAlbumManager mAlbumManager = null;
	/** use to get the shell instance and get current resource */
	private MusicActivity mShell = null;
	/** selects the BGL resource file textures are loaded from */
	private ResCombineManager mResCombineManager = null;
	/** get the resource for string */
	private Resources mResource = null;
	/** image showing the current sort mode */
	private BGLImage mSortText = null;
	/** use to show the no data information when in no data enabled */
	private BGLImage mNoDataText = null;
	/** the default information for no data */
	private String mNoDataString = "No Data";
	/**
	 * The left, middle and right title materials show albums mSourceIndex + 3, + 4 and + 5. The
	 * "Sec" materials only borrow the middle textures, in bindSubjectTexture.
	 */
	private BGLMaterial mMiddleTitleTextMat = null;
	private BGLMaterial mRightTitleTextMat = null;
	private BGLMaterial mLeftTitleTextMat = null;
	private BGLMaterial mMiddleSecTitleTextMat = null;
	private BGLMaterial mMiddleSubTitleTextMat = null;
	private BGLMaterial mRightSubTitleTextMat = null;
	private BGLMaterial mLeftSubTitleTextMat = null;
	private BGLMaterial mMiddleSecSubTitleTextMat = null;
	/**
	 * Five play-control button materials, in the order random, replay, next, previous and play.
	 * saveDefaultTexture sets the matching frame value of each to -1.
	 */
	private BGLMaterial[] mBtnMat = null;
	private BGLTexture[] mDefaultBtnTexture = null;
	private int[] mBtnCurrentFrame = null;
	private BGLMaterial mAlbumSongTextMat = null;
	private BGLMaterial mTimeTextMat = null;
	private BGLMaterial mVoiceIconMat = null;
	/**
	 * Per-slot materials of the focused cover objects. Slot i shows album mSourceIndex + i.
	 */
	private BGLMaterial[] mCDObjectMat = null;
	/**
	 * Per slot, the default-cover index used when the slot has no album picture. It moves together
	 * with mCDCoverBitmap on every roll.
	 */
	private int[] mCDCoverDefoIndex = null; 
	/**
	 * Per-slot album pictures, kept after binding so that restoreResources can rebuild the
	 * textures. The array is indexed by slot, not by album, and an entry is recycled when its slot
	 * is overwritten or drops off the end.
	 */
	private Bitmap[] mCDCoverBitmap = null;
	/**
	 * Title bitmaps for slots 3, 4 and 5, stored at entries 0, 1 and 2. They are filled ahead of
	 * time and consumed by bindMusicScreenTexture.
	 */
	private Bitmap[] mTitleBitmap = null;
	private Bitmap[] mSubTitleBitmap = null;
	/**
	 * Three default cover bitmaps, decoded once. bindefoTexture uses entry 0 for any index outside
	 * 0..2.
	 */
	private Bitmap[] mDefoCDCoverBitmap = null;
	/**
	 * Materials of the second set of cover objects. After bindSubjectTexture they show the same
	 * textures as mCDObjectMat.
	 */
	private BGLMaterial[] mAlbumObjectMat = null;
	
	private int mTilteX = 80;
	private int mTilteY = 5;
	private int mTilteIconX = 50;
	private int mTilteIconY = 5;
	private int mScaleTilteTextX = 0x10000; 
	private int mScaleTilteTextY = 0x10000;
	private int mScaleTilteIconX = 0x10000;
	private int mScaleTilteIconY = 0x10000;
	private int mSortTextSacleX = 0x10000;
	private int mSortTextSacleY = 0x10000;	
	/**
	 * Screen positions, fetched from MusicPosition on first use and reused after that.
	 */
	private int mNoDataTextPos[];
	private int mSortTextPosition[];
	
	/**
	 * Voice icon texture names inside the resource file. updateVoiceIcon picks one by an index
	 * from 0 to 3.
	 */
	private String [] mVoiceName = {"bardate2.tga", "bardate2p.tga", "bardate3.tga", "bardate3p.tga"};

	/**
	 * Creates the instance only once; later calls keep the existing one.
	 */
	public static void initMusicTextureHandler() {
		if (null == mMusicTextureHandler) {
			mMusicTextureHandler = new MusicTextureHandler();
		}
	}
	
	/**
	 * Returns null before initMusicTextureHandler has run or after destroyMusicTextureHandler.
	 */
	public static MusicTextureHandler getMusicTextureHandler() {
		return mMusicTextureHandler;
	}

	public static void destroyMusicTextureHandler() {
		if (null != mMusicTextureHandler) {
			mMusicTextureHandler.destroyMusicTexture();		
			mMusicTextureHandler = null;
		}
	}
	
	/**
	 * The constructor is private, so instances come only from initMusicTextureHandler. It takes
	 * the album manager singleton, which every later album lookup goes through.
	 */
	private MusicTextureHandler() {
		mAlbumManager =  MusicAlbumManager.getMusicAlbumManager();
	}
	
	/**
	 * Stores the shell, its resources and the resource manager, then builds the sort label.
	 * getSortText uses mResource for localized labels and falls back to fixed English names while
	 * it is still null.
	 */
	public void initMusicTitle(Activity shell, ResCombineManager resourceManager){
		mShell = (MusicActivity)shell;
		mResCombineManager = resourceManager;
		mResource = mShell.getResources();
		createSortText();
	}
	
	/**
	 * Order matters here. initMember allocates the material arrays that saveDefaultTexture then
	 * fills by name from the scene objects. The default covers and slot arrays are created only
	 * when absent, so a second call keeps the existing bitmaps.
	 */
	public void initMusicTexture(Activity shell, ObjectHandlerStructure objectHandler) {
		mShell = (MusicActivity)shell;
		initMember();
		incIndex(0);
		saveDefaultTexture(objectHandler);
		/** need init the default texture for other subject */
		if (mDefoCDCoverBitmap == null) {
			mDefoCDCoverBitmap = new Bitmap[MusicCommondef.DEFOCOVERS];
			mDefoCDCoverBitmap[0] =	BitmapUtils.decodeResource(R.drawable.cd03_1, shell);
			mDefoCDCoverBitmap[1] =	BitmapUtils.decodeResource(R.drawable.cd03_2, shell);
			mDefoCDCoverBitmap[2] =	BitmapUtils.decodeResource(R.drawable.cd03_3, shell);
		}
		if (mCDCoverBitmap == null) {
			mCDCoverBitmap = new Bitmap[MusicCommondef.CDOBJECTS];
		}
		if (mCDCoverDefoIndex == null) {
			mCDCoverDefoIndex = new int[MusicCommondef.CDOBJECTS];
		}
	}

	/**
	 * Unbinds the materials first, then recycles every cached bitmap and drops all references.
	 * After this the instance needs initMusicTitle and initMusicTexture again before any further
	 * use.
	 */
	public void destroyMusicTexture() {
		if (null != mSortText) {
			mSortText.delete();
			mSortText = null;
		}
		
		if (null != mNoDataText) {
			mNoDataText.delete();
			mNoDataText = null;
		}
		
		if (mCDObjectMat != null) {
			unBindDefaultTexture();
		}
		if (null != mCDCoverBitmap) {
			for (int i = 0; i < MusicCommondef.CDOBJECTS; i++) {
				if (null != mCDCoverBitmap[i]) {
					mCDCoverBitmap[i].recycle();
				}
				mCDCoverDefoIndex[i] = 0;
				mCDCoverBitmap[i] = null;
			}
		}
		
		if (mDefoCDCoverBitmap != null) {
			for (int i = 0; i < MusicCommondef.DEFOCOVERS; i++) {
				if (null != mDefoCDCoverBitmap[i]) {
					mDefoCDCoverBitmap[i].recycle();
				}
				mDefoCDCoverBitmap[i] = null;
			}
		}
		
		if (mTitleBitmap != null) {
			for (int i = 0; i < 3; i++) {
				if (null != mTitleBitmap[i]) {
					mTitleBitmap[i].recycle();
				}
				mTitleBitmap[i] = null;
				if (null != mSubTitleBitmap[i]) {
					mSubTitleBitmap[i].recycle();
				}
				mSubTitleBitmap[i] = null;
			}
		}
		mCurrentSongShorName = null;

		mCDCoverBitmap = null;
		mCDCoverDefoIndex = null;
		mTitleBitmap = null;
		mSubTitleBitmap = null;
		
		mBtnMat = null;
		mDefaultBtnTexture = null;
		mBtnCurrentFrame = null;
		
		mCDObjectMat = null;
		mAlbumObjectMat = null;
		
		mMiddleTitleTextMat = null;
		mRightTitleTextMat = null;
		mLeftTitleTextMat = null;
		mMiddleSecTitleTextMat = null;
		mMiddleSubTitleTextMat = null;
		mRightSubTitleTextMat = null;
		mLeftSubTitleTextMat = null;
		mMiddleSecSubTitleTextMat = null;
		mAlbumSongTextMat = null;
		mTimeTextMat = null;
		mVoiceIconMat = null;
		
		releaseTempBitmap();
		mResCombineManager = null;
		mAlbumManager = null;
		mShell = null;
		mVoiceName = null;
	}
	
	public void setStartIndex(int nIndex) {
		mSourceIndex = nIndex;
	}
	
	public int getStartIndex() {
		return mSourceIndex;
	}
	
	/**
	 * incIndex runs before moveTexture, so the newly loaded end slot is computed from the new
	 * start. Example: mSourceIndex 3 becomes 4, and slot 8 then loads album 12.
	 */
	public void rollLeft(){
		incIndex(1);
		moveTexture(false);
		moveInfoTexture(false);
	}
	
	/**
	 * The mirror of rollLeft. Example: mSourceIndex 3 becomes 2, and slot 0 then loads album 2.
	 */
	public void rollRight(){
		incIndex(-1);
		moveTexture(true);
		moveInfoTexture(true);
	}
	
	/**
	 * Drops the texture bindings and the temporary cover but keeps the per-slot bitmaps, which
	 * restoreResources binds again.
	 */
	public void releaseResources() {
		releaseTempBitmap();
		unBindDefaultTexture();
	}
	
	/**
	 * With no albums, only centre slot 4 is reloaded, through getTextureHandler, which loads the
	 * no-data image. Otherwise each slot is bound from its cached bitmap, from the pending
	 * temporary cover for slot 4, or from its recorded default cover. Texts, labels, shared
	 * subject textures and the song name (keeping the cached short name) follow, and the time is
	 * reset to 00:00.
	 */
	public void restoreResources() {
		if (mCDObjectMat != null) {
			if (mAlbumManager.getAlbumCount() == 0) {
				int i = 4;
				BGLTexture newTx = getTextureHandler(mSourceIndex + i);
				try {
					mCDObjectMat[i].bindTexture(newTx);
			    } catch (BGLError e) {}
			} else {
				for (int i = 0; i < MusicCommondef.CDOBJECTS; i++) {
					if(mCDCoverBitmap[i] != null) {
						if ((i == 4) && (mTempBitmap != null)) {
							bindTexture(mCDObjectMat[i], mTempBitmap);
						} else {
							bindTexture(mCDObjectMat[i], mCDCoverBitmap[i]);	
						}
					} else {
						int index = mCDCoverDefoIndex[i];
						bindefoTexture(mCDObjectMat[i], index);
					}
				}
			}
			
			updateAlbumText();
			updateArtistText();
		}
		
		createSortText();
		createNoDataText(mNoDataString);
		bindSubjectTexture();
		updateAlbumSongTexture(false);
		updateTimeText(0);
	}
	
	/**
	 * Example: an index of -1 or of 3 both bind mDefoCDCoverBitmap[0]; index 2 binds entry 2.
	 */
	private void bindefoTexture(BGLMaterial bglMaterial, int index) {
		if ((index < 0)||(index >= 3)) {
			bindTexture(bglMaterial, mDefoCDCoverBitmap[0]);
		} else {
			bindTexture(bglMaterial, mDefoCDCoverBitmap[index]);
		}
	}
	
	/**
	 * Makes the album objects and the second middle texts show the same textures as the focused
	 * covers and middle texts. A BGLError on one bind is ignored and the loop goes on.
	 */
	public void bindSubjectTexture() {
		for(int i = 0; i < MusicCommondef.CDOBJECTS; i++){
			BGLTexture oldTx = mCDObjectMat[i].getTexture();
			try {
				mAlbumObjectMat[i].bindTexture(oldTx);
			} catch (BGLError e) {				
		    }
		}
		
		BGLTexture oldTx = mMiddleTitleTextMat.getTexture();
		try {			
			mMiddleSecTitleTextMat.bindTexture(oldTx);
	    } catch (BGLError e) {				
	    }
		
		oldTx = mMiddleSubTitleTextMat.getTexture();
		try {
			mMiddleSecSubTitleTextMat.bindTexture(oldTx);
	    } catch (BGLError e) {				
	    }
	}
	
	/**
	 * Clears only the materials that borrow textures, plus the song, time and voice materials. The
	 * first exception stops the remaining clears and is logged.
	 */
	public void unBindSubjectTexture() {
		try {
			for(int i = 0; i < MusicCommondef.CDOBJECTS; i++) {
				bindDefaultTexture(mAlbumObjectMat[i]);
			}		
			bindDefaultTexture(mMiddleSecTitleTextMat);
			bindDefaultTexture(mMiddleSecSubTitleTextMat);
			bindDefaultTexture(mAlbumSongTextMat);
			bindDefaultTexture(mTimeTextMat);	
			bindDefaultTexture(mVoiceIconMat);
		} catch (Exception e) {
			Util.printErrorLog(TAG, e);
		}
	}
	
	public String mCurrentSongShorName;
	/**
	 * Fetches the current song short name again before drawing it.
	 */
	public void updateAlbumSongTexture() {
		updateAlbumSongTexture(true);
	}
	
	/**
	 * With false, the cached short name is reused unless none is cached yet; restoreResources
	 * relies on this. The name is drawn left- and bottom-aligned into a 256x32 bitmap with an
	 * ellipsis when clipped, and the bitmap is recycled once bound.
	 */
	public void updateAlbumSongTexture(boolean updateShortName) {
		String pszAlbumSongText;
		int w = 256;
		int h = 32;
		if(updateShortName || mCurrentSongShorName == null) {
			mCurrentSongShorName = mAlbumManager.getCurrentSongShortName();
		}
		pszAlbumSongText = mCurrentSongShorName;
		
		TextBitmapParam param = new TextBitmapParam(w, h, 19, Style.OUTLINE,
				Align.LEFT, VAlign.BOTTOM, pszAlbumSongText);
		param.setColor(0xFFFFFFFF);
		param.setOutlineColor(0xFF666666);
		param.setLineClip(SingleLineClip.ELLIPSIS);
		Bitmap bitAlbumSongText = TextBitmap.createTextBitmap(param);

		if (mAlbumSongTextMat != null) {
			bindTexture(mAlbumSongTextMat, bitAlbumSongText);
			bitAlbumSongText.recycle();
		}
	}
	
	/**
	 * Shows milliseconds as mm:ss. Adding 100 and dropping the first digit pads each part to two
	 * digits. Example: 125000 gives 2 minutes and 5 seconds, which become "102" and "105" and are
	 * shown as "02:05".
	 */
	public void updateTimeText(int time){
		int mintime = time/1000/60;
		int sectime = time/1000%60;
		
		StringBuffer sb = new StringBuffer();
		sb.append((new Integer(mintime + 100)).toString().substring(1));
		sb.append(":");
		sb.append((new Integer(sectime + 100)).toString().substring(1));
		int w = 64;
	    int h = 32;
	    TextBitmapParam param = new TextBitmapParam(w, h, 24, Style.NORMAL,
				Align.CENTER, VAlign.VCENTER, sb.toString());
	    param.setBlod(false);
	    param.setColor(0xffffffff);
		param.setOutlineColor(0xff000000);
		Bitmap bitTimeText = TextBitmap.createTextBitmap(param);
		
		bindTexture(mTimeTextMat, bitTimeText);
		bitTimeText.recycle();
	}
	
	/**
	 * The resource file is selected only while the texture loads and is deselected on both exit
	 * paths. If loading fails, the icon keeps its old texture.
	 */
	public void updateVoiceIcon(int index) {
		mResCombineManager.selectBglResourceFile(RES_MUSIC_CSC_FILE);
		BGLTexture newTx = null;
		try {
			newTx = new BGLTexture(mVoiceName[index]);
		} catch (BGLError e){
			mResCombineManager.selectBglResourceFile(null);
			return;
		}
		try {
			mVoiceIconMat.bindTexture(newTx);
		} catch (BGLError e){
		}
		mResCombineManager.selectBglResourceFile(null);	
	}
	
	/**
	 * Places the current album, or album 0 if none is current, in slot 4 by setting mSourceIndex
	 * to -4 plus that album. Example: album 7 gives 3. Cached covers are dropped, but nothing is
	 * rebound here.
	 */
	public void resetMusicScreen(boolean bExist) {		
		mSourceIndex = -4;
		incIndex(0);
		
		if (null != mCDCoverBitmap) {
			for (int i = 0; i < MusicCommondef.CDOBJECTS; i++) {
				if (null != mCDCoverBitmap[i]) {
					mCDCoverBitmap[i].recycle();
					mCDCoverBitmap[i] = null;
					mCDCoverDefoIndex[i] = 0;
				}
			}
		}
		int albumNum = mAlbumManager.getAlbumCount();		
		if(albumNum > 0) {
			int AlbumIndex = mAlbumManager.getCurrentAlbum();
			if(AlbumIndex == -1) {
				AlbumIndex = 0;
			}	
			mSourceIndex += AlbumIndex;
			Util.LOG(Log.DEBUG, TAG, "mSourceIndex:" + mSourceIndex + " AlbumIndex:" + AlbumIndex);
		}
	}
	
	/**
	 * Like resetMusicScreen, but it also rebinds. With no albums, only slot 4 (i = 4..4) is
	 * loaded.
	 */
	public void updateMusicScreen() {
		mSourceIndex = -4;
		incIndex(0);
		if (null != mCDCoverBitmap) {
			for (int i = 0; i < MusicCommondef.CDOBJECTS; i++) {
				if (null != mCDCoverBitmap[i]) {
					mCDCoverBitmap[i].recycle();
					mCDCoverBitmap[i] = null;
					mCDCoverDefoIndex[i] = 0;
				}
			}
		}
		// Unbinds everything before reloading, so slots that are not reloaded show no texture.
		// With no albums that means every slot except 4.
		deleteAllTexture();
		
		int albumNum = mAlbumManager.getAlbumCount();
		int index = 0;
		int count = MusicCommondef.CDOBJECTS;
		if(albumNum > 0) {
			int AlbumIndex = mAlbumManager.getCurrentAlbum();
			if(AlbumIndex == -1) {
				AlbumIndex = 0;
			}	
			mSourceIndex += AlbumIndex;
		} else {
			index = 4;
			count = 5;
		}		
		for(int i = index; i < count; i++) {			
			BGLTexture newTx = getTextureHandler(mSourceIndex + i);
			try {
				mCDObjectMat[i].bindTexture(newTx);
		    } catch (BGLError e) {}
		}
		
		updateAlbumText();
		updateArtistText();
		
	}
	
	/**
	 * The index is a slot, and indexes out of range are ignored. Stores the slot's album picture,
	 * which may be null. When there is no picture, it also records the default cover chosen from
	 * the album art id. The arrays are recreated if destroyMusicTexture cleared them.
	 */
	public void getCoverBitmapByRunnable(int index) {
		Bitmap bitTexture = null;
		
		if(index >= 0 && index < MusicCommondef.CDOBJECTS){
			bitTexture = mAlbumManager.getAlbumPicture(mSourceIndex + index);
			if (mCDCoverBitmap == null) {
				mCDCoverBitmap = new Bitmap[MusicCommondef.CDOBJECTS];
			}
			mCDCoverBitmap[index] = bitTexture;
			if (mCDCoverDefoIndex == null) {
				mCDCoverDefoIndex = new int[MusicCommondef.CDOBJECTS];
			}
			if (bitTexture == null) {
				mCDCoverDefoIndex[index] = Util.getDefoIndexByAid(mAlbumManager.getArtAlbumId(mSourceIndex + index));
			}
			
		}
	}
	
	/**
	 * The index must be slot 3, 4 or 5, which maps to entry index - 3. Renders the title the same
	 * way updateAlbumText does, but keeps the bitmap for bindMusicScreenTexture instead of binding
	 * it.
	 */
	public void getAlbumTextBitmapByRunnable(int index) {
		if (mTitleBitmap == null) {
			mTitleBitmap = new Bitmap[3];
		}
		String pszAlbumText = null;
		int w = 512;
		int h = 64;
		pszAlbumText = mAlbumManager.getTitleInfo(mSourceIndex + index);
		TextBitmapParam param = new TextBitmapParam(w, h, 32, Style.OUTLINE,
				Align.CENTER, VAlign.VCENTER, pszAlbumText);
		param.setColor(0xFFFFFFFF);
		param.setOutlineColor(0xFF000000);
		param.setLineClip(SingleLineClip.ELLIPSIS);
		Bitmap bitAlbumText = TextBitmap.createTextBitmap(param);
		mTitleBitmap[index-3] = bitAlbumText;
	}
	
	/**
	 * Same as getAlbumTextBitmapByRunnable, but for the subtitle of slot 3, 4 or 5, stored at
	 * entry index - 3.
	 */
	public void getArtistTextBitmapByRunnable(int index) {
		if (mSubTitleBitmap == null) {
			mSubTitleBitmap = new Bitmap[3];
		}
		String pszArtistText = mAlbumManager.getSubTitleInfo(mSourceIndex + index);
		int w = 512;
		int h = 64;
		TextBitmapParam param = new TextBitmapParam(w, h, 22, Style.NORMAL,
				Align.CENTER, VAlign.TOP, pszArtistText);
		param.setColor(0xFFFF3200);
		param.setOutlineColor(0xFF000000);
		param.setLineClip(SingleLineClip.ELLIPSIS);
	
		Bitmap bitArtistText = TextBitmap.createTextBitmap(param);

		mSubTitleBitmap[index-3] = bitArtistText;
	}
	
	/**
	 * Shows the cover for album id aid on centre slot 4 and its album object, and takes ownership
	 * of bitmap. Without materials the bitmap is recycled at once. Any earlier temporary cover is
	 * recycled first, and a null bitmap shows the default cover chosen from aid.
	 */
	public void bindNewCoverBitmap(Bitmap bitmap, long aid) {
		if (mCDObjectMat == null) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			return;
		}
		releaseTempBitmap();
		mTempBitmap = bitmap;
		int defoDrawable = Util.getDefoIndexByAid(aid);
		if (bitmap != null) {			
			bindTexture(mCDObjectMat[4], bitmap);
			try {
				mAlbumObjectMat[4].bindTexture(mCDObjectMat[4].getTexture());
			} catch (BGLError e) {}
		} else {
			bindefoTexture(mCDObjectMat[4], defoDrawable);
			try {
				mAlbumObjectMat[4].bindTexture(mCDObjectMat[4].getTexture());
			} catch (BGLError e) {}
		}
	}
	
	/**
	 * Returns slot 4 to its cached cover or recorded default cover after recycling the temporary
	 * one. Its album object is made to share the result.
	 */
	public void bindOldCoverBitmap(){
		if (mCDObjectMat != null) {
			releaseTempBitmap();
			if (mCDCoverBitmap[4] != null) {
				bindTexture(mCDObjectMat[4], mCDCoverBitmap[4]);
				try {
					mAlbumObjectMat[4].bindTexture(mCDObjectMat[4].getTexture());
				} catch (BGLError e) {}
			} else {
				int index = mCDCoverDefoIndex[4];
				bindefoTexture(mCDObjectMat[4], index);
				try {
					mAlbumObjectMat[4].bindTexture(mCDObjectMat[4].getTexture());
				} catch (BGLError e) {}
			}
		}
	}
	
	/**
	 * Expects the slot caches and all three title and subtitle bitmaps to be filled, for example
	 * by the ByRunnable methods after resetMusicScreen. The text bitmaps are recycled and their
	 * arrays set to null after binding, so they must be rebuilt before the next call. Cover
	 * bitmaps stay cached.
	 */
	public void bindMusicScreenTexture() {	
		deleteAllTexture();
		if (mAlbumManager.getAlbumCount() == 0) {
			for (int i = 4; i < 5; i++) {
				bindNoDataTexture(i);
			}
		} else {
			for (int i = 0; i < MusicCommondef.CDOBJECTS; i++) {
				if (mCDCoverBitmap[i] != null) {
					BGLTexture newTx = new BGLTexture(mCDCoverBitmap[i]);
					try {
						mCDObjectMat[i].bindTexture(newTx);
					} catch (BGLError e) {}
				} else {
					int index = mCDCoverDefoIndex[i];
					bindefoTexture(mCDObjectMat[i], index);
				}
			}
		}
		bindTexture(mLeftTitleTextMat, mTitleBitmap[0]);
		bindTexture(mMiddleTitleTextMat, mTitleBitmap[1]);
		bindTexture(mRightTitleTextMat, mTitleBitmap[2]);
		for (int i = 0; i < 3; i++) {
			mTitleBitmap[i].recycle(); // recycle bitmap
			mTitleBitmap[i] = null;
		}
		mTitleBitmap = null;
		
		
		bindTexture(mLeftSubTitleTextMat, mSubTitleBitmap[0]);
		bindTexture(mMiddleSubTitleTextMat, mSubTitleBitmap[1]);
		bindTexture(mRightSubTitleTextMat, mSubTitleBitmap[2]);
		for (int i = 0; i < 3; i++) {
			mSubTitleBitmap[i].recycle(); // recycle bitmap
			mSubTitleBitmap[i] = null;
		}
		mSubTitleBitmap = null;
	}
	
	private void UnloadTexture(BGLTexture oldTx) {

	}
	
	/**
	 * Puts default cover 0 on the given slot.
	 */
	public void bindNoDataTexture(int nIndex) {
		mCDObjectMat[nIndex].getTexture();
		bindefoTexture(mCDObjectMat[nIndex], 0);
	}
	
	/**
	 * Deletes the previous image before building a new one for the current sort mode, then places
	 * it at the cached position with the MusicPosition scale.
	 */
	public void updateSortText() {
		if (null != mSortText) {
			mSortText.delete();
			mSortText = null;
		}
		mSortText = getSortText();
		if(mSortTextPosition == null){
			mSortTextPosition = MusicPosition.getSortTextPos();			
		}
		mSortText.setPosition(new BGLFloatVector(mSortTextPosition[0],
				mSortTextPosition[1], 0), 0);
		mSortText.setScale(MusicPosition.getScaleX(), MusicPosition.getScaleY());	
			
	}	
	
	/**
	 * Maps the sort setting to a label. Any mode outside the four cases leaves the text null.
	 */
	private BGLImage getSortText() {
		String sortMode = null;
		GROUP_METHOD eSortMode = Setting.getSetting().getSortMode();
		switch (eSortMode) {
		case REF_ALBUM:
			if(mResource != null) {
				sortMode = mResource.getString(R.string.str_mode_album);							
			} else {
				sortMode = "Album";
			}
			break;
		case REF_ARTIST:
			if(mResource != null) {
				sortMode =	mResource.getString(R.string.str_mode_artist);
			} else {
				sortMode = "Artist";
			}
			break;
		case REF_GENRE:
			if(mResource != null) {				
				sortMode = mResource.getString(R.string.str_mode_genres);
			} else {
				sortMode = "Genre";
			}
			break;
		case REF_LIST:
			if(mResource != null) {
				sortMode = mResource.getString(R.string.str_mode_list);
			} else {
				sortMode = "List";
			}
			break;

		default:
			break;
		}
		
		TextBitmapParam param = new TextBitmapParam(128, 32, 18, Style.NORMAL,
				Align.LEFT, VAlign.VCENTER, sortMode);
		param.setBlod(false);
		param.setColor(0xFFFFFFFF);
		param.setOutlineColor(0xff000000);
		
		return creatTextImageFormBitmap(param);
	}
	
	/**
	 * A null string keeps the previous image and text. Otherwise a bold grey 1024x64 label is
	 * built and placed at the cached position.
	 */
	public void createNoDataText(String nodataString) {
		if (null != nodataString) {
			mNoDataString = nodataString;
			TextBitmapParam param = new TextBitmapParam(1024, 64, 62, Style.NORMAL,
					Align.CENTER, VAlign.VCENTER, mNoDataString);
			param.setBlod(true);
			param.setColor(0xff8c8c8c);// set the text color
			param.setOutlineColor(0xff000000);// set the outline color
			mNoDataText = creatTextImageFormBitmap(param);
			if(mNoDataTextPos == null){
				mNoDataTextPos = MusicPosition.getNoDataTextPos();			
			}
			mNoDataText.setPosition(new BGLFloatVector(mNoDataTextPos[0],
					mNoDataTextPos[1], 0), 0);
			mNoDataText.setScale(MusicPosition.getScaleX(), MusicPosition.getScaleY());			
		}
	}
	
	/**
	 * The bitmap is recycled as soon as the image exists, so only the image is returned.
	 */
	public BGLImage creatTextImageFormBitmap(TextBitmapParam param) {
		Bitmap bitText = TextBitmap.createTextBitmap(param);
		BGLImage image = new BGLImage(bitText);
		bitText.recycle();
		return image;
	}
	
	/**
	 * When no image exists yet, one is built instead, and nothing is drawn on that call.
	 */
	public void drawSortText() {
		if (null != mSortText) {
			mSortText.draw();
		} else {
			updateSortText();			
		}
	}
	
	/**
	 * The strings are compared with ==, so only the same String instance as last time reuses the
	 * image. Any other argument rebuilds the image, and nothing is drawn on that call.
	 */
	public void drawNoDataText(String nodataString) {
		if (null != mNoDataText && mNoDataString == nodataString) {
			mNoDataText.draw();
		} else {
			createNoDataText(nodataString);
		}
	}
	
	/**
	 * Returns null if no image exists yet and nodataString is null, since createNoDataText then
	 * builds nothing.
	 */
	public BGLImage getNoDataText(String nodataString) {
		if (null == mNoDataText || mNoDataString != nodataString) {
			createNoDataText(nodataString);
		}
		return mNoDataText;
	}
	
	/**
	 * Does nothing while no sort image exists.
	 */
	public void setSortTextAlpha(int alpha) {
		if (null != mSortText) {
			mSortText.setAlpha(alpha);
		}
	}
	
	private void createSortText(){
		updateSortText();
	}
	
	/**
	 * Creates placeholder materials and button arrays of five entries. saveDefaultTexture later
	 * replaces these materials and fills the arrays.
	 */
	private void initMember() {
		mMiddleTitleTextMat = new BGLMaterial();
		mRightTitleTextMat = new BGLMaterial();
		mLeftTitleTextMat = new BGLMaterial();
		mMiddleSecTitleTextMat = new BGLMaterial();
		mMiddleSubTitleTextMat = new BGLMaterial();
		mRightSubTitleTextMat = new BGLMaterial();
		mLeftSubTitleTextMat = new BGLMaterial();
		mMiddleSecSubTitleTextMat = new BGLMaterial();
		mBtnMat = new BGLMaterial[5];
		mDefaultBtnTexture = new BGLTexture[5];
		mBtnCurrentFrame = new int[5];
	
		mAlbumSongTextMat = new BGLMaterial();
		mTimeTextMat = new BGLMaterial();
		mVoiceIconMat = new BGLMaterial();

		mCDObjectMat = new BGLMaterial[MusicCommondef.CDOBJECTS];
		
		mAlbumObjectMat = new BGLMaterial[MusicCommondef.CDOBJECTS];
	}

	/**
	 * A value of 0 leaves the start index unchanged.
	 */
	private void incIndex(int inc) {
		mSourceIndex += inc;
	}
	/**
	 * The index is an album index, and the slot written is index - mSourceIndex, so mSourceIndex
	 * must already be up to date. With no albums, the no-data image is loaded and the caches are
	 * left alone. Otherwise the texture comes from the album picture, else from the default cover
	 * for the album id when that is in range, else from default 0. The slot's old bitmap is
	 * recycled and replaced, and the default index is recorded only when there is no picture.
	 */
	private BGLTexture getTextureHandler(int index) {
		BGLTexture newTexture = null;
		
		if(mAlbumManager.getAlbumCount() == 0) {
			mResCombineManager.selectBglResourceFile(RES_MUSIC_CSC_FILE);
			newTexture = new BGLTexture("cd_nodata.jpg");
			mResCombineManager.selectBglResourceFile(null);
		} else {
			Bitmap bitTexture = null;
			
			bitTexture = mAlbumManager.getAlbumPicture(index);
			long aid = mAlbumManager.getAlbumId(index);
			int defoindex = Util.getDefoIndexByAid(aid);
			if (bitTexture != null) {
				newTexture = new BGLTexture(bitTexture);			
			} else if (defoindex >= 0 && defoindex < MusicCommondef.DEFOCOVERS) {
				newTexture = new BGLTexture(mDefoCDCoverBitmap[defoindex]);
			} else {
				newTexture = new BGLTexture(mDefoCDCoverBitmap[0]);
			}		
			
			if (null != mCDCoverBitmap) {
				/** release the cover bitmap previously held in this slot */
				if (null != mCDCoverBitmap[index - mSourceIndex]) {
					mCDCoverBitmap[index - mSourceIndex].recycle();
				}
				mCDCoverBitmap[index - mSourceIndex] = null;
			}
			
			mCDCoverBitmap[index-mSourceIndex] = bitTexture;
			if (bitTexture == null) {
				mCDCoverDefoIndex[index-mSourceIndex] = defoindex;				
			} else {
				mCDCoverDefoIndex[index-mSourceIndex] = 0;
			}
		}
		return newTexture;
	}
	
	/**
	 * Material names match slots by position, from cd02 for slot 0 up to cd10 for slot 8. The same
	 * name is looked up on both cover object sets.
	 */
	private void saveDefaultTexture(ObjectHandlerStructure objectHandler) {
		String[] matNames = {"cd02", "cd03", "cd04", "cd05", "cd06", "cd07", "cd08", "cd09", "cd10"};
		for(int i = 0; i < MusicCommondef.CDOBJECTS; i++) {		
			mCDObjectMat[i] = objectHandler.mFocuseCDbject[i].getMaterialByName(matNames[i]);
			mAlbumObjectMat[i] = objectHandler.mAlbumCDbject[i].getMaterialByName(matNames[i]);
		}
		mMiddleTitleTextMat = objectHandler.mMiddleTitleTextObject.getMaterialByName("text06");
		mLeftTitleTextMat = objectHandler.mLeftTitleTextObject.getMaterialByName("text05");
		mRightTitleTextMat = objectHandler.mRightTitleTextObject.getMaterialByName("text07");
		mMiddleSecTitleTextMat = objectHandler.mMiddleSecTitleTextObject.getMaterialByName("text06");
		mMiddleSubTitleTextMat = objectHandler.mMiddleSubTitleTextObject.getMaterialByName("text06a");
		mLeftSubTitleTextMat = objectHandler.mLeftSubTitleTextObject.getMaterialByName("text05a");
		mRightSubTitleTextMat = objectHandler.mRightSubTitleTextObject.getMaterialByName("text07a");
		mMiddleSecSubTitleTextMat = objectHandler.mMiddleSecSubTitleTextObject.getMaterialByName("text06a");
		
		mBtnMat[0] = objectHandler.mRandomBtn.getMaterialByName("pp01");
		mBtnCurrentFrame[0] = -1;
		mBtnMat[1] = objectHandler.mReplayBtn.getMaterialByName("pp03");
		mBtnCurrentFrame[1] = -1;
		mBtnMat[2] = objectHandler.mNextBtn.getMaterialByName("pp04");
		mBtnCurrentFrame[2] = -1;
		mBtnMat[3] = objectHandler.mPreviousBtn.getMaterialByName("pp02");
		mBtnCurrentFrame[3] = -1;
		mBtnMat[4] = objectHandler.mPlayBtn.getMaterialByName("pp05");
		mBtnCurrentFrame[4] = -1;
		
		mAlbumSongTextMat = objectHandler.mAlbumSongTextObject.getMaterialByName("textT01");
		mTimeTextMat = objectHandler.mTimeText.getMaterialByName("bardate");
		mVoiceIconMat = objectHandler.mVoiceIcon.getMaterialByName("bardate");
	}
	
	/**
	 * Does nothing before initMusicTexture has run or after destroy, while mCDObjectMat is null.
	 */
	private void unBindDefaultTexture() {
		if (mCDObjectMat != null) {
			unBindSubjectTexture();
			deleteAllTexture();
		}
	}
	
	/**
	 * Clears the cover and title materials. The song, time and voice materials are cleared only by
	 * unBindSubjectTexture.
	 */
	private void deleteAllTexture() {
		for(int i = 0; i < MusicCommondef.CDOBJECTS; i++) {
			bindDefaultTexture(mCDObjectMat[i]);
			bindDefaultTexture(mAlbumObjectMat[i]);
		}
		bindDefaultTexture(mMiddleTitleTextMat);
		bindDefaultTexture(mLeftTitleTextMat);
		bindDefaultTexture(mRightTitleTextMat);
		bindDefaultTexture(mMiddleSecTitleTextMat);
		bindDefaultTexture(mMiddleSubTitleTextMat);
		bindDefaultTexture(mLeftSubTitleTextMat);
		bindDefaultTexture(mRightSubTitleTextMat);
		bindDefaultTexture(mMiddleSecSubTitleTextMat);
	}
	
	/**
	 * Binding null clears the material; a BGLError is ignored.
	 */
	private void bindDefaultTexture(BGLMaterial bglmat) {
		try {
			bglmat.bindTexture(null);
	    } catch (BGLError e) {}
	}
	
	/**
	 * Looks up the two slot materials and copies a texture one way between them; errors are
	 * printed.
	 */
	private void swapTexture(int il, int ir, boolean toLeftSwap) {
		BGLMaterial childMatL = mCDObjectMat[il];
		BGLMaterial childMatR = mCDObjectMat[ir];
		
		try {
			swapTexture(childMatL, childMatR, toLeftSwap);
		} catch (BGLError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies rather than swaps. With toLeftSwap, matL takes matR's texture; otherwise matR takes
	 * matL's. The source keeps its own texture, so the caller must overwrite it afterwards.
	 */
	private void swapTexture(BGLMaterial matL, BGLMaterial matR, boolean toLeftSwap) throws BGLError {
		BGLTexture textureL = matL.getTexture();
		BGLTexture textureR = matR.getTexture();
		try {
			if(!toLeftSwap) {
				matR.bindTexture(textureL);
			} else {
				matL.bindTexture(textureR);
			}
		} catch (BGLError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shifts the nine slots one step. Each copy is done from the far end, so every texture and
	 * cached bitmap moves exactly once. The slot that falls off is recycled first, and only the
	 * newly exposed end slot (0 or 8) is reloaded. A pending temporary cover had moved off the
	 * centre to slot 5 or 3, so that slot is rebound to its own cached cover, or its default one.
	 */
	private boolean moveTexture(boolean bRight){
		int index = 0;
		if(bRight){
			if (null != mCDCoverBitmap[8]) {
				mCDCoverBitmap[8].recycle();
				mCDCoverBitmap[8] = null;
				mCDCoverDefoIndex[8] = 0;
			}
			for(int i = 8; i >= 1; i--){
				swapTexture(i-1, i, false);
				mCDCoverBitmap[i] = mCDCoverBitmap[i-1]; 
				mCDCoverDefoIndex[i] = mCDCoverDefoIndex[i-1];
			}
			mCDCoverBitmap[0] = null; 
			mCDCoverDefoIndex[0] = 0;
			index = 5;
			// Runs after incIndex(-1), so slot 0 loads album mSourceIndex, the one just scrolled
			// into view.
			updateTexture(0);
		}
		else{
			if (null != mCDCoverBitmap[0]) {
				mCDCoverBitmap[0].recycle();
				mCDCoverBitmap[0] = null;
				mCDCoverDefoIndex[0] = 0;
			}
			for(int i = 0; i < 8; i++){
				swapTexture(i, i+1, true);
				mCDCoverBitmap[i] = mCDCoverBitmap[i+1];
				mCDCoverDefoIndex[i] = mCDCoverDefoIndex[i+1];
			}
			mCDCoverBitmap[8] = null; 
			mCDCoverDefoIndex[8] = 0;
			
			index = 3;
			updateTexture(8);
		}
		if(releaseTempBitmap()) {	
			mCDObjectMat[index].getTexture();
			if (mCDCoverBitmap[index] != null) {
				bindTexture(mCDObjectMat[index], mCDCoverBitmap[index]);
			} else {
				bindefoTexture(mCDObjectMat[index], mCDCoverDefoIndex[index]);
			}
		}
		return true;
	}
	
	/**
	 * The copies run from the far end. Going right, the right title takes the middle one before
	 * the middle takes the left, so no texture is lost. The left title is then rendered again for
	 * album mSourceIndex + 3; going left, the right one is rendered for + 5.
	 */
	private boolean moveInfoTexture(boolean bRight){
		if (bRight){

			swapTexture(mMiddleTitleTextMat, mRightTitleTextMat, false);
			swapTexture(mMiddleSubTitleTextMat, mRightSubTitleTextMat, false);

			swapTexture(mLeftTitleTextMat, mMiddleTitleTextMat, false);
			swapTexture(mLeftSubTitleTextMat, mMiddleSubTitleTextMat, false);
			updateAlbumText(mSourceIndex + 3, mLeftTitleTextMat, null);
			updateArtistText(mSourceIndex + 3, mLeftSubTitleTextMat, null);

		}else{
			swapTexture(mLeftTitleTextMat, mMiddleTitleTextMat, true);
			swapTexture(mLeftSubTitleTextMat, mMiddleSubTitleTextMat, true);

			swapTexture(mMiddleTitleTextMat, mRightTitleTextMat, true);
			swapTexture(mMiddleSubTitleTextMat, mRightSubTitleTextMat, true);
			updateAlbumText(mSourceIndex + 5, mRightTitleTextMat, null);
			updateArtistText(mSourceIndex + 5, mRightSubTitleTextMat, null);
		}
		return true;
	}
	
	/**
	 * The index is a slot; the album loaded into it is mSourceIndex + index.
	 */
	private void updateTexture(int index){
		int idx = mSourceIndex + index;
		BGLTexture newTx = getTextureHandler(idx);
		try {
			mCDObjectMat[index].bindTexture(newTx);
	    } catch (BGLError e) {}
	}

	/**
	 * Renders the titles for slots 3, 4 and 5 onto the left, middle and right materials.
	 */
	private void updateAlbumText() {		
		updateAlbumText(mSourceIndex + 3, mLeftTitleTextMat, null);
		updateAlbumText(mSourceIndex + 4, mMiddleTitleTextMat, null);
		updateAlbumText(mSourceIndex + 5, mRightTitleTextMat, null);
	}
	
	/**
	 * Renders 32 px white text with a black outline, centred, into a 512x64 bitmap with an
	 * ellipsis when clipped, binds it, and recycles it.
	 */
	private void updateAlbumText(int index, BGLMaterial bglMat, BGLTexture textTexture) {
		
		String pszAlbumText = null;
		int w = 512;
		int h = 64;
		pszAlbumText = mAlbumManager.getTitleInfo(index);

		TextBitmapParam param = new TextBitmapParam(w, h, 32, Style.OUTLINE,
				Align.CENTER, VAlign.VCENTER, pszAlbumText);
		param.setColor(0xFFFFFFFF);
		param.setOutlineColor(0xFF000000);
		param.setLineClip(SingleLineClip.ELLIPSIS);
		
		Bitmap bitAlbumText = TextBitmap.createTextBitmap(param);
		
		bindTexture(bglMat, bitAlbumText);
		bitAlbumText.recycle();
	}
	
	/**
	 * A null bitmap leaves the material unchanged. Each call makes a new BGLTexture, and bind
	 * errors are ignored.
	 */
	private void bindTexture(BGLMaterial bglMat, Bitmap bitmap) {
		if (null != bitmap) {
			BGLTexture texture = new BGLTexture(bitmap);
			try {
				bglMat.bindTexture(texture);
			} catch (BGLError e) {
			}
		}
	}
	
	/**
	 * Renders the subtitles for slots 3, 4 and 5 onto the left, middle and right subtitle
	 * materials.
	 */
	private void updateArtistText(){
		updateArtistText(mSourceIndex + 3, mLeftSubTitleTextMat, null);
		updateArtistText(mSourceIndex + 4, mMiddleSubTitleTextMat, null);
		updateArtistText(mSourceIndex + 5, mRightSubTitleTextMat, null);
	}
	
	/**
	 * Renders 22 px orange-red text, top-aligned, into a 512x64 bitmap with an ellipsis when
	 * clipped, binds it, and recycles it.
	 */
	private void updateArtistText(int index, BGLMaterial bglMat, BGLTexture textTexture){
		
		String pszArtistText = null;
		int w = 512;
		int h = 64;
		
		pszArtistText = mAlbumManager.getSubTitleInfo(index);
		
		
		TextBitmapParam param = new TextBitmapParam(w, h, 22, Style.NORMAL,
				Align.CENTER, VAlign.TOP, pszArtistText);
		param.setColor(0xFFFF3200);
		param.setOutlineColor(0xFF000000);
		param.setLineClip(SingleLineClip.ELLIPSIS);
		
		Bitmap bitArtistText = TextBitmap.createTextBitmap(param);

		bindTexture(bglMat, bitArtistText);
		bitArtistText.recycle();
	}
	
	/**
	 * Colours with zero alpha make the text invisible. One bitmap is bound to all six title and
	 * subtitle materials and then recycled.
	 */
	public void hideText(){
		TextBitmapParam param = new TextBitmapParam(512, 64, 22, Style.NORMAL,
				Align.CENTER, VAlign.TOP, "xxxx");
		param.setColor(0x00000000);
		param.setOutlineColor(0x00000000);
		param.setLineClip(SingleLineClip.ELLIPSIS);
		
		Bitmap bitAlbumText = TextBitmap.createTextBitmap(param);
		bindTexture(mLeftSubTitleTextMat, bitAlbumText);
		bindTexture(mMiddleSubTitleTextMat, bitAlbumText);
		bindTexture(mRightSubTitleTextMat, bitAlbumText);
		bindTexture(mLeftTitleTextMat, bitAlbumText);
		bindTexture(mMiddleTitleTextMat, bitAlbumText);
		bindTexture(mRightTitleTextMat, bitAlbumText);
		if (bitAlbumText != null) {
			bitAlbumText.recycle();
		}
		
	}
	
	/**
	 * Returns true only when a temporary cover existed. moveTexture uses this result to rebind the
	 * slot that cover had moved to.
	 */
	public boolean releaseTempBitmap() {
		if(mTempBitmap != null) {
			mTempBitmap.recycle();
			mTempBitmap = null;
			return true;
		}
		return false;
	}
}
