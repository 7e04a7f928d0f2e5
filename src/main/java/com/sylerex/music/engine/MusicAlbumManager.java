/*
 * Singleton that holds a MediaStore cursor over one kind of group (albums, artists, genres or
 * playlists, chosen by the sort mode in Setting), the adapter that reads those rows, the index of
 * the current group and current song, and the cached song ids and short names for that group.
 * updateMediaData rebuilds the cursor and adapter, then picks the start group. It uses the song
 * the playback service reports, or else the middle row. Each time the current group changes,
 * updateAlbumSongList reloads the song lists, saves the group id in Setting and notifies the
 * song-count callback. Most getters move the one shared cursor before reading it, and rebuild
 * everything first when the cursor or adapter is null. initMusicAlbumManager must run before
 * getMusicAlbumManager returns an instance, and the Context from setShellHandler is what every
 * query receives.
 */
package com.sylerex.music.engine;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import com.sylerex.music.Setting;
import com.sylerex.music.landview.AbCDCursorAdapter;
import com.sylerex.music.landview.AlbumCDCursorAdapter;
import com.sylerex.music.landview.ArtistCDCursorAdapter;
import com.sylerex.music.landview.GenreCDCursorAdapter;
import com.sylerex.music.landview.PlaylistCDCursorAdapter;
import com.sylerex.music.util.MusicUtils;
import com.sylerex.music.util.Util;

public class MusicAlbumManager {
	
	private static final String TAG = "MusicAlbumManager";

	/**
	 * Rows of the current group kind. Almost every method repositions it, so any caller reading it
	 * must move it to the wanted row first.
	 */
	public Cursor mCursor;
	private Context mContext;
	
	private static MusicAlbumManager mMusicAlbumManager = null;
	private Setting mSetting = null;
	/**
	 * Created in the same switch branch as mCursor and closed with it; when either is null,
	 * methods rebuild both through updateMediaData.
	 */
	private AbCDCursorAdapter mCDAdapter;
	
	/**
	 * Number of rows in mCursor, and 0 after resetToDefaultData; it bounds every index check on
	 * groups.
	 */
	private int mAlbumCount = 0;
	private int mSongCount = 0;
	/**
	 * Song ids of the group at mCurrentAlbum, set only by updateAlbumSongList; mSongNameList is
	 * refreshed from the same row at the same time.
	 */
	private long[] mSongList = null;
	private String[] mSongNameList = null;
	private int mCurrentAlbum = 0;
	private int mCurrentSong = 0;
	/**
	 * Id of the group row last loaded by updateAlbumSongList, read from the id column matching the
	 * sort mode.
	 */
	private long mCurrentAlbumTypeId;
	private IOSongListCallBack mSongListCallBack;

	private MusicAlbumManager() {
		// construct the object.
		mSetting = Setting.getSetting();	
	}
	
	/**
	 * Not synchronized; calling it again keeps the existing instance.
	 */
	public static void initMusicAlbumManager() {
		if (mMusicAlbumManager==null) {
			mMusicAlbumManager = new MusicAlbumManager();
		}
	}
	
	/**
	 * Returns null before initMusicAlbumManager and after destroyMusicAlbumManager.
	 */
	public static MusicAlbumManager getMusicAlbumManager() {	
		return mMusicAlbumManager;
	}
	
	/**
	 * Releases the cursor, adapter and caches before dropping the static reference, so the next
	 * init builds a fresh instance.
	 */
	public static void destroyMusicAlbumManager() {
		if (mMusicAlbumManager!=null) {
			mMusicAlbumManager.releaseMusicAlbumManager();
			mMusicAlbumManager = null;
		}
	}
	
	public void setShellHandler(Activity context) {
		synchronized(context) {
			mContext = context;
		}
	}
	
	/**
	 * Closes the cursor and adapter, and drops the cached lists, Setting and Context.
	 */
	private void releaseMusicAlbumManager() {
		closeCursorAndAdapter();
		mSongList = null;
		mSongNameList= null;
		mSetting = null;
		mContext = null;
	}
	
	/**
	 * Only clears mIsPrepared and returns true; no media data is loaded here.
	 */
	public boolean prepareMediaData() {
		boolean retVal = true;
		Log.d(TAG, "prepareMediaDtae >> GROUP");
		mIsPrepared = false;
		return retVal;
	}
	
	private boolean mIsPrepared = false;
	public boolean isPrepared() {
		return mIsPrepared;
	}
	
	/**
	 * Nulling both fields after closing lets the lost-cursor checks elsewhere trigger a rebuild
	 * instead of using closed objects.
	 */
	private void closeCursorAndAdapter() {
		if(mCursor !=null){
		   mCursor.close();
		   mCursor=null;
		}
		if(mCDAdapter != null){
			mCDAdapter.destory();
			mCDAdapter=null;
		}
	}
	
	/**
	 * With changeAlbumIndex true the playback service is not consulted and the middle group with
	 * its first song is always chosen. If the sort mode matches no case, mCursor stays null after
	 * closing and the counts and indices keep their old values.
	 */
	public void updateMediaData(boolean changeAlbumIndex) {
		closeCursorAndAdapter();
		mSetting = Setting.getSetting();
		switch(mSetting.getSortMode()) {
			case REF_ALBUM:
				mCursor = MetaStoreCursorHelper.getAlbumCursor(mContext, null, null, null);
				mCDAdapter = new AlbumCDCursorAdapter(mCursor);
				break;
			case REF_GENRE:
				mCursor = MetaStoreCursorHelper.getGenreCursor(mContext, null, null, null);
				mCDAdapter = new GenreCDCursorAdapter(mCursor);
				break;
			case REF_LIST:
				mCursor = MetaStoreCursorHelper.getPlaylistCursor(mContext, null, null, null);
				mCDAdapter = new PlaylistCDCursorAdapter(mCursor);
				break;
			case REF_ARTIST:
				mCursor = MetaStoreCursorHelper.getArtistCursor(mContext, null, null, null);
				mCDAdapter = new ArtistCDCursorAdapter(mCursor);
				break;
		}
		if (mCursor != null) {
			mAlbumCount = mCursor.getCount();
			if (mAlbumCount > 0) {
				boolean isPlaylistExist = false;
				// The sync may itself switch the sort mode to album and replace mCursor and
				// mAlbumCount.
				if (!changeAlbumIndex) {
					isPlaylistExist = syncMusicPlaybackService();
				}
				// On success the sync has already set mCurrentAlbum and mCurrentSong and loaded
				// that group's song list.
				if (isPlaylistExist && !changeAlbumIndex) {
					// Having playlist.
					// No need to synchronize.
				}
				else {
					// Not in the playlist: start from the middle album.
					mCurrentAlbum = mAlbumCount/2+mAlbumCount%2-1;
					// mCurrentAlbum now holds the middle row: 5 rows give 5/2+1-1 = 2, and 4 rows
					// give 2+0-1 = 1. Any exception from loading its songs is only logged.
					try {
						updateAlbumSongList();
					} catch (Exception e) {
						Util.printErrorLog(TAG, e);
					}
					// Set after the load, because updateAlbumSongList does not touch mCurrentSong.
					mCurrentSong = 0;
				}
				Util.LOG(3, TAG, "updateMediaData >> mCurrentAlbum:"+mCurrentAlbum+" mCurrentSong:"+mCurrentSong);
			}
			else {
				// An empty cursor clears the counts and lists but stays open with its adapter.
				resetToDefaultData();
			}
		}
	}
	
	/**
	 * Reloads only while sorting by playlist, for example after playlists change. The old cursor
	 * and adapter are closed before they are replaced. The group is re-selected from the saved
	 * play album id. If that id is gone, the middle group is taken, as in updateMediaData.
	 */
	public void updateListMediaData(){
		if(mSetting.getSortMode() == Setting.GROUP_METHOD.REF_LIST) {
			closeCursorAndAdapter();
			mCursor = MetaStoreCursorHelper.getPlaylistCursor(mContext, null, null, null);
			mCDAdapter = new PlaylistCDCursorAdapter(mCursor);
		}else{
			return;
		}
		if (mCursor == null) {
			resetToDefaultData();
		}else{
    		mAlbumCount = mCursor.getCount();		
			if (mAlbumCount > 0) {
				// This id was written by updateAlbumSongList, so the same playlist is found by id
				// even if its row position changed.
				long playAlbumId = mSetting.getPlayAlbumId();
				int idx = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
				mCurrentAlbum = getIndexbyId(playAlbumId,idx);
				if (mCurrentAlbum == -1) {
					mCurrentAlbum = mAlbumCount/2+mAlbumCount%2-1;
				}
				try {
					updateAlbumSongList();
				} catch (Exception e) {
					Util.printErrorLog(TAG, e);
				}
				// The song index restarts at 0 even when the same playlist is selected again.
				mCurrentSong = 0;
				Util.LOG(3, TAG, "updateMediaData >> mCurrentAlbum:"+mCurrentAlbum+" mCurrentSong:"+mCurrentSong);
			} else {
				resetToDefaultData();
			}
		}
	}
	
	/**
	 * Returns true when the service reports a current song (id other than -1) whose group is
	 * found, even if the song is not. It returns false when no group row holds it, so the caller
	 * starts from the middle group.
	 */
	private boolean syncMusicPlaybackService() {
		long songID = -1;
		long albumId = 0;
		long artistId = 0;
		int idx = 0;
		
		boolean retVal = true;
		MusicMediaManager mediaManager = MusicMediaManager.getMusicMediaManager();
		// -1 means the service has no current song; then the indices are left alone and false is
		// returned.
		songID = mediaManager.syncMusicPlaybackService();
		if (songID!=-1) {
			mSetting = Setting.getSetting();
			switch (mSetting.getSortMode()) {
				case REF_ALBUM:
					albumId = mediaManager.getAlbumId();
					idx = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
					// getIndexbyId gives -1 when the album is not among the rows; that -1 is
					// checked below.
					mCurrentAlbum = getIndexbyId(albumId,idx);
					// setSongIndex loads this group's songs and returns the song's position, so a
					// song missing from the group leaves mCurrentSong at -1.
					mCurrentSong=setSongIndex(songID);
					break;
				case REF_ARTIST:
					artistId = mediaManager.getArtistId();
					idx = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
					mCurrentAlbum = getIndexbyId(artistId,idx);
					mCurrentSong=setSongIndex(songID);	
					break;
				case REF_GENRE:
				case REF_LIST:
					// Only genre and playlist groups need a linear search, because the service
					// reports an album id and an artist id but not the genre or playlist. If no
					// group holds the song, the sort mode is switched to album below, and the
					// album rows replace the genre or playlist rows.
					if(setIndexbyloop(songID)){
						break;
					}
					// Stores album mode in Setting, so every later call here reads album columns
					// from the new cursor.
					mSetting.setSortMode(Setting.GROUP_METHOD.REF_ALBUM);	
					closeCursorAndAdapter();
					mCursor = MetaStoreCursorHelper.getAlbumCursor(mContext, null, null, null);
					mCDAdapter = new AlbumCDCursorAdapter(mCursor);
					// Counted again because the rows were replaced after the caller read the old
					// count.
					mAlbumCount = mCursor.getCount();
					albumId = mediaManager.getAlbumId();
					idx = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
					mCurrentAlbum = getIndexbyId(albumId,idx);
					mCurrentSong=setSongIndex(songID);
					break;
			}			
			// Only the getIndexbyId paths can leave -1; a successful linear search always gives a
			// row index.
			if (mCurrentAlbum == -1) {
				retVal = false;
			}
		}
		else {
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Walks the rows from the first, keeping mCurrentAlbum equal to the cursor position, because
	 * setSongIndex reloads songs at mCurrentAlbum. Example: a song in the third group stops with
	 * mCurrentAlbum 2 and mCurrentSong at its index. Each group visited costs one song-list query,
	 * a Setting write and a callback. On a miss, mCurrentAlbum resets to 0 and false is returned.
	 */
	private boolean setIndexbyloop(long songID){
		boolean retval=true;
		mCurrentAlbum=0;
		mCursor.moveToFirst();
		while(!mCursor.isAfterLast()){
			int i=setSongIndex(songID);
			if(i!=-1){
				mCurrentSong=i;
				break;
			}
			mCursor.moveToNext();
			mCurrentAlbum++;
		}
		if(mCursor.isAfterLast()){
			mCurrentAlbum = 0;
			retval = false; 
		}
		return retval;
	}
	
	/**
	 * Reloads the list for mCurrentAlbum, then scans it linearly. It returns -1 when the list is
	 * null or lacks the id, and changes mCurrentSong only on a match.
	 */
	private int setSongIndex(long songID) {
		try {
			updateAlbumSongList();
		} catch (Exception e) {
			Util.printErrorLog(TAG, e);
		}
		int i=0;
		int songIndexInAlbum=-1;
		if(mSongList!=null){
			for ( i=0; i< mSongList.length;i++) {	
				if (songID==mSongList[i]) {	
					mCurrentSong=i;
					songIndexInAlbum = i;
					break;
				}
			}
		}
		return songIndexInAlbum;
	}

	/**
	 * Scans from the first row comparing column idx with Id. It returns the row position or -1,
	 * which includes the empty cursor, and leaves the cursor on the match or after the last row.
	 */
	private int getIndexbyId(long Id,int idx) {
		int NumOfSection = 0;
		boolean done = false;
		mCursor.moveToFirst();		
		while (!mCursor.isAfterLast()) {
			if (mCursor.getLong(idx)==Id) {
				done = true;
				break;
			}
			mCursor.moveToNext();
			NumOfSection++;
		} 
		if (!done) NumOfSection=-1;
		return NumOfSection;
	}
	
	/**
	 * A lost cursor or adapter is rebuilt first. That rebuild can reach this method again through
	 * the service sync, which stops because both fields are set by then. Exceptions, such as a
	 * missing id column, go to the caller.
	 */
	private void updateAlbumSongList() throws Exception {
		if (mCursor==null || mCDAdapter==null) {
			updateMediaData(false);
		}
		if (mCursor!=null) {
			// An index outside the rows leaves the cursor off any row, so reading the id fails and
			// the exception reaches the caller.
			mCursor.moveToPosition(mCurrentAlbum);
			switch(mSetting.getSortMode()) {
				case REF_ALBUM:
					int albumIdIndex = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
					mCurrentAlbumTypeId = mCursor.getLong(albumIdIndex);
					mSongList = MusicUtils.getSongListForAlbum(mContext, mCurrentAlbumTypeId);
					break;
				case REF_ARTIST:
					int artistIdIndex = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
					mCurrentAlbumTypeId = mCursor.getLong(artistIdIndex);
					mSongList = MusicUtils.getSongListForArtist(mContext, mCurrentAlbumTypeId);
					break;
				case REF_GENRE:
					int genreIdIndex = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
					mCurrentAlbumTypeId = mCursor.getLong(genreIdIndex);
					mSongList = MusicUtils.getSongListForGenre(mContext, mCurrentAlbumTypeId);
					break;
				case REF_LIST:
					int playlistIdIndex = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
					mCurrentAlbumTypeId = mCursor.getLong(playlistIdIndex);
					mSongList = MusicUtils.getSongListForPlaylist(mContext, mCurrentAlbumTypeId);
					break;
			}
			
			// Write back to setting.
			mSetting.setPlayAlbumId(mCurrentAlbumTypeId);
			// Updated before the callback so the listener receives the new group's count.
			mSongCount = mSongList.length;
			// Notify listener
			if(mSongListCallBack !=null){
				mSongListCallBack.onSongCountChange(mSongCount);
			}
			// The adapter builds the names from the row at mCurrentAlbum; the call repositions the
			// cursor itself.
			mSongNameList = getSongShortNameList();
		}
	}

	public long getCurrentAlbumTypeId() {
		return mCurrentAlbumTypeId;
	}
	
	/**
	 * Out-of-range indices are ignored. Selecting the current group again neither reloads its
	 * songs nor resets the song index.
	 */
	public void setCurrentAlbum(int currentAlbum) {
		if (currentAlbum>=0 && currentAlbum<mAlbumCount) { // error protection.
			Util.LOG(3, TAG, "setCurrentAlbum >> currentAlbum:"+mCurrentAlbum+" currentSong:"+mCurrentSong);
			if (mCurrentAlbum!=currentAlbum) {
				mCurrentSong = 0;
				mCurrentAlbum = currentAlbum;
				try {
		     		updateAlbumSongList();
		     	} catch (Exception e) {
		     		Util.printErrorLog(TAG, e);
		     	}
			}
		}
	}
	
	public int getCurrentAlbum() {
		return mCurrentAlbum;
	}
	
	/**
	 * Stops at the last group: with 3 groups and index 2, the step to 3 is clamped back to 2 and
	 * false is returned, yet the song resets and that group reloads. With no groups the index
	 * becomes -1.
	 */
	public boolean nextAlbum() {
		boolean retVal = true;
		mCurrentAlbum = (mCurrentAlbum+1);
		
		if(mCurrentAlbum>=mAlbumCount) {
			mCurrentAlbum=mAlbumCount-1;
			retVal = false;
		}
		
		mCurrentSong = 0;		
		if (mCursor==null || mCDAdapter==null) {
			updateMediaData(false);
			Log.e(TAG, "Lost Cursor");
		}
		
		if (mCursor != null) {
			// This tests where an earlier call left the cursor, not mCurrentAlbum;
			// updateAlbumSongList moves to mCurrentAlbum itself.
			if (!mCursor.isAfterLast()) {
				try {
		     		updateAlbumSongList();
		     	} catch (Exception e) {
		     		Util.printErrorLog(TAG, e);
		     	}
				Log.d(TAG, "mSongCount "+mSongCount);
			}
			else {
				Log.e(TAG, "Group Null");
			}
		}
		return retVal;
	}
	
	/**
	 * Stops at 0 and returns false at the front. The cursor is moved first so isBeforeFirst checks
	 * the target row.
	 */
	public boolean previousAlbum() {
		boolean retVal=true;
		mCurrentAlbum = (mCurrentAlbum-1);
		if(mCurrentAlbum<0){
			mCurrentAlbum=0;
			retVal = false;

		}
		mCurrentSong = 0;	
		if (mCursor==null || mCDAdapter==null) {
			updateMediaData(false);
			Log.e(TAG, "Lost Cursor");
		}
		
		if (mCursor != null) {
			mCursor.moveToPosition(mCurrentAlbum);
			if (!mCursor.isBeforeFirst()) {
				try {
		     		updateAlbumSongList();
		     	} catch (Exception e) {
		     		Util.printErrorLog(TAG, e);
		     	}
				Log.d(TAG, "mSongCount "+mSongCount);
			}
			else {
				Log.e(TAG, "Group Null");
			}
		}
		
		return retVal;
	}

	public int getAlbumCount() {
		return mAlbumCount;
	}
	
	/**
	 * Out-of-range indices are ignored, and no song list is reloaded.
	 */
	public void setCurrentSong(int index) {
		if (index>=0 && index<mSongCount) {
			mCurrentSong = index;
		}
	}
	
	/**
	 * Wraps to 0 after the last song. With no songs it stays where it is.
	 */
	public void nextSong() {
		if (mSongCount > 0) {
			mCurrentSong = (mCurrentSong + 1) % mSongCount;
		}
	}
	
	/**
	 * Wraps from the first song to the last: with 4 songs, 0 becomes 3. With no songs the index
	 * becomes -1.
	 */
	public void previousSong() {
		if (mCurrentSong <= 0) {
			mCurrentSong = mSongCount-1; 
		}
		else {
			mCurrentSong--;
		}
	}
	
	public int getCurrentSong() {
		return mCurrentSong;
	}
	
	public int getCurrentAlbumSongCount() {
		return mSongCount;
	}
	
	/**
	 * Queries a new id array for the row at mCurrentAlbum instead of using mSongList. It gives
	 * null when there are no groups, no cursor, or an unmatched sort mode.
	 */
	public long[] getSongList(int album) {
		long[] retVal = null;
		
		if (mAlbumCount==0) {
			retVal = null;
		}
		else {
			retVal = (long[]) null;
			if (mCursor!=null) {
				mCursor.moveToPosition(mCurrentAlbum);
				switch(mSetting.getSortMode()) {
					case REF_ALBUM:
						int albumIdIndex = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
						long albumId = mCursor.getLong(albumIdIndex);
						retVal = MusicUtils.getSongListForAlbum(mContext, albumId);
						break;
					case REF_ARTIST:
						int artistIdIndex = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
						long artistId = mCursor.getLong(artistIdIndex);
						retVal = MusicUtils.getSongListForArtist(mContext, artistId);
						break;
					case REF_GENRE:
						int idIndex = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
						long id = mCursor.getLong(idIndex);
						retVal = MusicUtils.getSongListForGenre(mContext, id);
						break;
					case REF_LIST:
						int playlistIdIndex = mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
						long playlistId = mCursor.getLong(playlistIdIndex);
						retVal = MusicUtils.getSongListForPlaylist(mContext, playlistId);
						break;
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Copies the first mSongCount cached ids into a new array, so changing the result does not
	 * alter the cache; null when there are no groups.
	 */
	public long[] getSongList() {
		long[] retVal = null;
		
		if (mAlbumCount==0) {
			retVal = null;
		}
		else {
			retVal = new long[mSongCount];
			for(int i=0;i<mSongCount;i++) {
				retVal[i] = (int) mSongList[i];
			}
		}
		return retVal;
	}
	
	public Object getAlbum(int index) {
		return null;
	}
	
	/**
	 * Title of the current group from the adapter, or "" when there are no groups, the row is
	 * invalid, or the adapter gives null.
	 */
	public String getTitleInfo() {	
		String titleInfo = "";
		if (mAlbumCount!=0) {
			if (mCursor==null || mCDAdapter==null) {
				updateMediaData(false);
				Log.e(TAG, "Lost Cursor");
			}	
			
			if (mCursor!=null) {
				mCursor.moveToPosition(mCurrentAlbum);
				if (!mCursor.isAfterLast() && !mCursor.isBeforeFirst()) {
					titleInfo = mCDAdapter.getTitleInfo(mCursor);
				}
				if (titleInfo==null) {
					titleInfo = "";
				}
			}
		}
		
		return titleInfo;
	}
	/**
	 * Same as above for any row; an index outside 0..mAlbumCount-1 gives "".
	 */
	public String getTitleInfo(int index) {
		String titleInfo = "";
		if (mAlbumCount!=0) {
			if (index>=0 && index<mAlbumCount) {
				if (mCursor==null || mCDAdapter==null) {
					updateMediaData(false);
					Log.e(TAG, "Lost Cursor");
				}
				
				if (mCursor!=null) {
					mCursor.moveToPosition(index);
					if (!mCursor.isAfterLast() && !mCursor.isBeforeFirst()) {
						titleInfo = mCDAdapter.getTitleInfo(mCursor);
					}
					if (titleInfo==null) {
						titleInfo = "";
					}
				}
			}
		}
		
		return titleInfo;
	}
	
	/**
	 * Returns whatever the adapter gives for the row at mCurrentAlbum, and "" only when there are
	 * no groups or no cursor.
	 */
	public String getSubTitleInfo() {
		String subTitleInfo = "";
		if (mAlbumCount!=0) {
			if (mCursor==null || mCDAdapter==null) {
				updateMediaData(false);
			}
			
			if (mCursor!=null) {
				mCursor.moveToPosition(mCurrentAlbum);
				subTitleInfo = mCDAdapter.getSubTitleInfo(mContext, mCursor);
			}
		}
		return subTitleInfo;
	}
	public String getSubTitleInfo(int index) {
		String subTitleInfo = "";
		if (mAlbumCount!=0) {
			if (index>=0 && index<mAlbumCount) {
				if (mCursor==null || mCDAdapter==null) {
					updateMediaData(false);
				}		
				if (mCursor!=null) {
					mCursor.moveToPosition(index);	
					subTitleInfo = mCDAdapter.getSubTitleInfo(mContext, mCursor);
				}
			}
		}
		return subTitleInfo;	
	}
	
	/**
	 * Reads only the cached names, with no query. It gives "" when there are no groups, the cursor
	 * or adapter is lost, the index is out of range, or the entry is null.
	 */
	public String getCurrentSongShortName() {
		String currentSongShortName = "";
		if (mAlbumCount!=0 && mCursor!=null && mCDAdapter!=null) {
			if (mSongNameList!=null) {
				if (mCurrentSong>=0 && mCurrentSong<mSongNameList.length) {
					currentSongShortName = mSongNameList[mCurrentSong];
				}
				if (currentSongShortName==null) {
					currentSongShortName = "";
				}
			}
		}
		return currentSongShortName;
	}
	
	/**
	 * Any failure, such as mCursor still null after the rebuild, is logged and null is returned.
	 */
	public String[] getSongShortNameList(int albumIndex) {
		String[] songShortNameList = null;
		if (mCursor==null || mCDAdapter==null) {
			updateMediaData(false);
		}
		
		try {
			mCursor.moveToPosition(albumIndex);
			songShortNameList = mCDAdapter.getSongShortNameList(mContext, mCursor);
		} catch (Exception e) {
			Util.printErrorLog(TAG, e);
		}
		return songShortNameList;
	}
	
	public String[] getSongShortNameList() {
		String[] songShortNameList = null;
		if (mCursor==null || mCDAdapter==null) {
			updateMediaData(false);
		}
		
		try {
			mCursor.moveToPosition(mCurrentAlbum);
			songShortNameList = mCDAdapter.getSongShortNameList(mContext, mCursor);
		} catch (Exception e) {
			Util.printErrorLog(TAG, e);
		}
		return songShortNameList;
	}
	
	/**
	 * Unlike getAlbumPicture, this never rebuilds a lost cursor; it gives null without one or on
	 * an invalid row.
	 */
	public Bitmap getBigAlbumPicture() {
		Bitmap bitmap = null;
		
		if (mCursor!=null) {
			mCursor.moveToPosition(mCurrentAlbum);
			if (!mCursor.isAfterLast() && !mCursor.isBeforeFirst()) {
				bitmap = mCDAdapter.getBigAlbumPicture(mContext, mCursor);
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Null for an index outside the rows, or when no cursor can be built.
	 */
	public Bitmap getAlbumPicture(int index) {
		Bitmap bitmap = null;
		
		if (index>=0 && index<mAlbumCount) {
			if (mCursor==null || mCDAdapter==null) {
				updateMediaData(false);
				Log.e(TAG, "Lost Cursor");
			}
			
			if (mCursor!=null) {
				mCursor.moveToPosition(index);
				if (!mCursor.isAfterLast() && !mCursor.isBeforeFirst()) {
					bitmap = mCDAdapter.getAlbumPicture(mContext, mCursor);
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * -1 for an index outside the rows, or when no cursor can be built.
	 */
	public long getAlbumId(int index) {
		long id = -1;
		
		if (index>=0 && index<mAlbumCount) {
			if (mCursor==null || mCDAdapter==null) {
				updateMediaData(false);
				Log.e(TAG, "Lost Cursor");
			}
			
			if (mCursor!=null) {
				mCursor.moveToPosition(index);
				if (!mCursor.isAfterLast() && !mCursor.isBeforeFirst()) {
					id = mCDAdapter.getAlbumId(mContext, mCursor);
				}
			}
		}
		return id;
	}
	
	/**
	 * Resets first so old indices from the previous group kind are not used. The rebuild then
	 * skips the service sync and starts at the middle group, and afterwards the media manager's
	 * play list is reset.
	 */
	public void changeSortMode() {
		Log.d(TAG, "changeSortMode");
		resetToDefaultData();
		updateMediaData(true);
		MusicMediaManager.getMusicMediaManager().resetPlayList();
	}
	
	public boolean updateAlbumeInfo(long songId) {
		
		return false;
	}
	
	/**
	 * Clears counts, indices and cached lists, but leaves the cursor and adapter open.
	 */
	public void resetToDefaultData() {
		mAlbumCount = 0;
		mSongCount = 0;
		mCurrentAlbum = 0;
		mCurrentSong = 0;
		mSongList = null;
		mSongNameList = null;
	}
	
	/**
	 * Called from updateAlbumSongList on every reload, including each group scanned while
	 * searching for the current song.
	 */
	public interface IOSongListCallBack{
		public void onSongCountChange(int mSongCount);
	}
	/**
	 * Holds a single listener; a new one replaces the old, and null stops notifications.
	 */
	public void setSongListCountCallback(IOSongListCallBack mCallBack){
		mSongListCallBack = mCallBack;
	}
	
	/**
	 * -1 for an index outside the rows, or when no cursor can be built.
	 */
	public long getArtAlbumId(int index) {
		long id = -1;
		if (index>=0 && index<mAlbumCount) {
			if (mCursor==null || mCDAdapter==null) {
				updateMediaData(false);
				Log.e(TAG, "Lost Cursor");
			}
			if (mCursor!=null) {
				mCursor.moveToPosition(index);
				if (!mCursor.isAfterLast() && !mCursor.isBeforeFirst()) {
					id = mCDAdapter.getArtAlbumId(mContext, mCursor);
				}
			}
		}
		return id;
	}
	
	/**
	 * Gives 0, not -1, when there is no cursor or the current row is invalid, and never rebuilds.
	 */
	public long getCurrentArtAlbumId() {
		long aid = 0;
		if (mCursor!=null) {
			mCursor.moveToPosition(mCurrentAlbum);
			if (!mCursor.isAfterLast() && !mCursor.isBeforeFirst()) {
				aid = mCDAdapter.getArtAlbumId(mContext, mCursor);
				Log.i(TAG, "getCurrentArtAlbumId aid:"+aid);
			}
		}
		return aid;
	}
}
