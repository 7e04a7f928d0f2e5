/*
 * Shows the music library as a list grouped by album, artist, genre or playlist, with a four-slot
 * button bar above it and a now-playing strip. onFinishInflate finds the views and calls
 * setSortMode, which builds the adapter for the mode stored in Setting and starts a query through
 * QueryHandler; its onQueryComplete hands the cursor to init and then scrolls to the current
 * album. A press and release within the same bar slot stores a new mode, stops playback and
 * rebuilds the list. Broadcasts passed to setReceive refresh the play state or song info or re-run
 * the query, and destory drops the adapter, cursor, icons and references.
 */
package com.sylerex.music.portview;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylerex.music.Constants;
import com.sylerex.music.MusicActivity;
import com.sylerex.music.R;
import com.sylerex.music.Setting;
import com.sylerex.music.engine.MetaStoreCursorHelper;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.landview.MusicView;
import com.sylerex.music.util.BitmapUtils;
import com.sylerex.music.util.MusicUtils;
import com.sylerex.music.util.Util;

public class TabListView extends LinearLayout
			implements AdapterView.OnItemClickListener,
					   View.OnClickListener {
    protected static final String TAG = "TabListView";
    private Context mContext;
    private MusicAlbumManager mAlbumManager;
    private Setting mSetting;
    private ListView mListView;
    /**
     * Closed and cleared by setSortMode and destory; init shows a database error while it is null.
     */
    public Cursor mCursor;
    private AsyncQueryHandler mQueryHandler;
    private AbListCursorAdapter mAdapter;
    /**
     * Shorter side of the screen, split into four equal slots by getObjectIndex.
     */
    private int mWidth;
    /**
     * Three 96x96 default album icons, picked by Util.getDefoIndexByAid for rows and the
     * now-playing icon.
     */
    private BitmapDrawable[] mDefaultAlbumIcon;
    //UI
    private RelativeLayout mNowPlayingView;
    private TextView mNowPlayingTitle;
    private TextView mNowPlayingSubTitle;
    private ImageView mNowPlayingIcon;
    /**
     * Artwork last placed in the now-playing icon; releaseTempBitmap drops it before new art is
     * fetched.
     */
    private Drawable mTempBitmap;
    private ImageView mPlayBut;
    
    //buttons
    private LinearLayout mTopButtons;
    /**
     * Index 0 to 3 matches the SORTMODE values and the left-to-right slot from getObjectIndex.
     */
    private TopButton[] mButton = new TopButton[4];
    private final int SORTMODE_ALBUM = 0;
    private final int SORTMODE_ARTIST = 1;
    private final int SORTMODE_GENRE = 2;
    private final int SORTMODE_LIST = 3;
    /**
     * Returns false for every event, so the bar's own clickable handling still runs after this
     * listener.
     */
    private OnTouchListener mButtonsTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			final int x = (int) event.getX();
			final int y = (int) event.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
			{
				// The slot under the finger on press is the only one a later release can commit.
				mTouchbutton = getObjectIndex(x, y);
			}
			break;

			case MotionEvent.ACTION_UP:
			{
				int click = getObjectIndex(x, y);
				// After a move cancel mTouchbutton is -1, which getObjectIndex never returns, so
				// the release changes nothing.
				if (click == mTouchbutton) {
					changeListSortMode(mTouchbutton);
				}
			}
			break;
			case MotionEvent.ACTION_MOVE:
			{
				// moving below the button bar cancels the pending press
				if (y > 140 && mTouchbutton != -1) {
					mTouchbutton = -1;
				}
			}
			break;
			}
			return false;
		}

        // Slot pressed last, or -1 once cancelled; it starts at 0.
        private int mTouchbutton;
        private final int BUTTON_SELECTED = 2;

		// With mWidth 480 the step is 120: x 130 fails 120 and passes 240, giving slot 1; any x at
		// or past mWidth gives 3.
		private int getObjectIndex(int x, int y) {
			int step = 0;
			int tmp = 0;
			
		    step = mWidth / 4;
		    for(int i = 0; i<4; i++) {
		        tmp = step * (i+1);
		        if (x < tmp) {
		            return i;
		        }
		    }
		    return 3;
		}
	};

    public TabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAlbumManager = MusicAlbumManager.getMusicAlbumManager();
        mSetting = Setting.getSetting();
	    mQueryHandler = new QueryHandler(context.getContentResolver());
	    // The context must be a MusicActivity, since its screen size is read here and it is cast
	    // again later.
	    int w = ((MusicActivity)mContext).getWidth();
	    int h = ((MusicActivity)mContext).getHeight();
	    // use the shorter screen side as the button bar width
	    mWidth = w > h ? h : w;

		// The default icons must exist before any row or the now-playing icon is bound.
		initDefoBitmapDrawable();
	}
    
    /**
     * After this mContext and mAlbumManager are null; QueryHandler checks mAlbumManager so a late
     * reply selects nothing, and init closes a cursor no adapter can take.
     */
    public void destory() {
        if (mAdapter != null) {
            mAdapter.destory();
            mAdapter = null;
        }

        if (mDefaultAlbumIcon != null) {
        	for(int i=0; i< mDefaultAlbumIcon.length; i++) {
        		mDefaultAlbumIcon[i] = null;
        	}
        }

        if (mCursor != null) {
        	if (!mCursor.isClosed()) {
        		mCursor.close();
        	}
        	mCursor = null;
        }

        if (mTempBitmap != null) {
        	mTempBitmap = null;
        }
        
    	mContext = null;
        mAlbumManager = null;
        mAlbumManager = null;
        mSetting = null;
        mQueryHandler = null;
        mListView = null;
        mNowPlayingView = null;
        mNowPlayingIcon = null;
        mPlayBut = null;
        
        mTopButtons = null;
        mButtonsTouchListener = null;
    }
    
    /**
     * Loads each default icon at 96x96 with filtering and dithering turned off.
     */
    private void  initDefoBitmapDrawable() {
    	mDefaultAlbumIcon = new BitmapDrawable[3];
    	Bitmap bitmap = null;
    	
    	bitmap = BitmapUtils.getScaleBitmap(mContext.getResources(), R.drawable.listalbum_listalbumdefo_1, 96, 96);
    	mDefaultAlbumIcon[0] = new BitmapDrawable(mContext.getResources(), bitmap);
    	mDefaultAlbumIcon[0].setFilterBitmap(false);
    	mDefaultAlbumIcon[0].setDither(false);
    	bitmap = BitmapUtils.getScaleBitmap(mContext.getResources(), R.drawable.listalbum_listalbumdefo_2, 96, 96);
    	mDefaultAlbumIcon[1] = new BitmapDrawable(mContext.getResources(), bitmap);
    	mDefaultAlbumIcon[1].setFilterBitmap(false);
    	mDefaultAlbumIcon[1].setDither(false);
    	bitmap = BitmapUtils.getScaleBitmap(mContext.getResources(), R.drawable.listalbum_listalbumdefo_3, 96, 96);
    	mDefaultAlbumIcon[2] = new BitmapDrawable(mContext.getResources(), bitmap);
    	mDefaultAlbumIcon[2].setFilterBitmap(false);
    	mDefaultAlbumIcon[2].setDither(false);
    }

	/**
	 * The strip is shown only while the service reports playing; with no service bound nothing
	 * changes, and errors other than RemoteException are ignored.
	 */
	private void updatePlayState(){
		Util.LOG(2, "TabListView","updatePlayState");
        try {
	        if (MusicUtils.sService != null) {
				if (MusicUtils.sService.isPlaying()) {
					mPlayBut.setImageResource(R.drawable.listplay_yellowplayicon);
		            mNowPlayingView.setVisibility(View.VISIBLE);
				} else {
		            mNowPlayingView.setVisibility(View.GONE);
				}
	        }
        } catch (RemoteException ex) {
            Util.printErrorLog(TAG, ex);
        } catch (Exception ex) {
        }
	}
	
	/**
	 * Updates the play state first, then the icon, title and album name of the current track, and
	 * finally refreshes the rows so their overlays follow the new state.
	 */
	public void updateSongInfo() {
		Util.LOG(2, "TabListView","updateSongInfo");

        updatePlayState();
        
        try {
	        if (MusicUtils.sService != null) {
				long aid = MusicUtils.sService.getAlbumId();
				int defoIndex = Util.getDefoIndexByAid(aid);
				// Albums without art, and a cache lookup that returns null, both fall back to the
				// default icon.
				if (!MetaStoreCursorHelper.checkAlbumArt(mContext, aid)) {
					mNowPlayingIcon.setImageDrawable(mDefaultAlbumIcon[defoIndex]);
	            } else {
					releaseTempBitmap();
					Drawable d = MusicUtils.getCachedArtwork(mContext, aid, mDefaultAlbumIcon[defoIndex]);
					mTempBitmap = d;
					if (d == null) {
						mNowPlayingIcon.setImageDrawable(mDefaultAlbumIcon[defoIndex]);
					} else {
						mNowPlayingIcon.setImageDrawable(d);
					}
	            }
		          
		          mNowPlayingTitle.setText(MusicUtils.sService.getTrackName());

		          mNowPlayingSubTitle.setText(MusicUtils.sService.getAlbumName());
	        }
        } catch (RemoteException ex) {
            Util.printErrorLog(TAG, ex);
        } catch (Exception ex) {
        }

        // Outside the try, and relies on mAdapter being set, which setSortMode does for each of
        // the four modes.
        mAdapter.notifyDataSetChanged();
	}
	
	public void releaseTempBitmap() {
		if (mTempBitmap != null) {
    		mTempBitmap = null;
    	}
	}
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The buttons must be found before setSortMode, because setSortMode highlights one through
        // setIconSelect.
        setButtons();

		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);

		mNowPlayingView = (RelativeLayout) findViewById(R.id.nowplaying);
		mNowPlayingView.setOnClickListener(this);
		mNowPlayingTitle = (TextView) findViewById(R.id.playing_title);
		mNowPlayingSubTitle = (TextView) findViewById(R.id.playing_subtitle);
		mNowPlayingIcon = (ImageView) findViewById(R.id.playing_icon);
		mPlayBut = (ImageView) findViewById(R.id.playing_but);
		
		// Runs after mListView is found, since setSortMode attaches the new adapter to it.
		setSortMode();
    }
 
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    /**
     * On becoming visible the album manager is fetched again if lost, rows are redrawn, the list
     * scrolls to the current album and the song info is refreshed.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    	Util.LOG(1, "TabListView","onVisibilityChanged = " + visibility);
    	if (visibility == View.VISIBLE){
    		if (mAlbumManager == null) {
    			mAlbumManager = MusicAlbumManager.getMusicAlbumManager();
    		}
    		if (mAlbumManager != null) {
	    		mAdapter.notifyDataSetChanged();
	    		setListSelected();
    		} else {
    			Log.e(TAG, "Lost AlbumManager Pointer");
    		}

    		updateSongInfo();
    		
			// A missing service here throws, and the catch logs it without changing the strip.
			try {
		        if (MusicUtils.sService.isPlaying()) {
		            mNowPlayingView.setVisibility(View.VISIBLE);
		        } else {
		            mNowPlayingView.setVisibility(View.GONE);
		        }
			} catch (Exception e) {
				Util.printErrorLog(TAG, e);
			}
    	}

        super.onVisibilityChanged(changedView, visibility);
    }

	/**
	 * The current album index is used as the list position; a negative index means none and leaves
	 * the scroll position alone.
	 */
	private void setListSelected() {
		int currentAlbum = mAlbumManager.getCurrentAlbum();
		if (currentAlbum >= 0) {
    		Util.LOG(1, "TabListView","currentAlbum = " + currentAlbum + "  mListViewcount:" + mListView.getChildCount());
			try{
				mListView.setSelection(currentAlbum);
				Util.LOG(3, "TabListView","ListView setSelection " + currentAlbum);
			}catch (Exception e) {
				Util.printErrorLog(TAG, e);
			}
		}
	}

    public Cursor getAlbumCursor(AsyncQueryHandler async, String where) {
        return MetaStoreCursorHelper.getAlbumCursor(mContext, async, where, null);
    }

    public Cursor getArtistCursor(AsyncQueryHandler async, String where) {
        return MetaStoreCursorHelper.getArtistCursor(mContext, async, where, null);
    }
    
    public Cursor getGenreCursor(AsyncQueryHandler async, String where) {
        return MetaStoreCursorHelper.getGenreCursor(mContext, async, where, null);
    }

	public Cursor getPlaylistCursor(AsyncQueryHandler async, String where) {
	    return MetaStoreCursorHelper.getPlaylistCursor(mContext, async, where, null);
	}	
	
    /**
     * Ignored while a media file is opening; choosing a different row makes it the current album
     * from its first song, restarts play if playing and stops if paused.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Log.i(TAG, "onItemClick positoion=" + position + " id=" + id);
    	
    	if (MusicMediaManager.getMusicMediaManager().getIsMediaFileOpening()) {
    		return;
    	}
		if (mAlbumManager.getCurrentAlbum() != position) {
			mAlbumManager.setCurrentAlbum(position);
			mAlbumManager.setCurrentSong(0);
			MusicMediaManager mediaManager = MusicMediaManager.getMusicMediaManager();
			MusicMediaManager.MediaState state = mediaManager.getMediaState();
			if (state == MusicMediaManager.MediaState.stPlaying) {
				if (mAlbumManager.getAlbumCount() != 0) {
					mediaManager.stopActionFunc();
					mediaManager.playActionFunc();
				}
			} else if (state == MusicMediaManager.MediaState.stPaused) {
				if (mAlbumManager.getAlbumCount() != 0) {
					mediaManager.stopActionFunc();
				}
			}
		}
		((MusicActivity)mContext).setControllerView(MusicView.MSG_STATE_PLAYBACK);
	}

    public void showData() {
    }

    /**
     * Called from QueryHandler with the query result; a null mAdapter means destory already ran.
     */
    public void init(Cursor c) {
        if (mAdapter != null) {
            mAdapter.changeCursor(c);
            if (mCursor == null) {
                MusicUtils.displayDatabaseError(this);
            }
        } else if (c != null) {
            // After destory no adapter takes the cursor, so it is closed here.
            c.close();
        }
    }
    
	public boolean isFinishing() {
		return false;
	}

	/**
	 * mode is the slot index; an unknown value keeps the stored mode but still stops playback and
	 * rebuilds the list.
	 */
	private void changeListSortMode(int mode) {
		switch(mode){
		case SORTMODE_ALBUM:
			mSetting.setSortMode(Setting.GROUP_METHOD.REF_ALBUM);
			break;
		case SORTMODE_ARTIST:
			mSetting.setSortMode(Setting.GROUP_METHOD.REF_ARTIST);
			break;
		case SORTMODE_GENRE:
			mSetting.setSortMode(Setting.GROUP_METHOD.REF_GENRE);
			break;
		case SORTMODE_LIST:
			mSetting.setSortMode(Setting.GROUP_METHOD.REF_LIST);
			break;
		default:
			break;
		}
		
	    MusicMediaManager.MediaState state = MusicMediaManager.getMusicMediaManager().getMediaState();
		if (state != MusicMediaManager.MediaState.stStopped) {
			MusicMediaManager.getMusicMediaManager().stopActionFunc();
		}

		// The album manager is told of the new mode before setSortMode builds the matching adapter
		// and query.
		mAlbumManager.changeSortMode();
		setSortMode();

        mNowPlayingView.setVisibility(View.GONE);
	}
	
    /**
     * AsyncQueryHandler delivers onQueryComplete on the thread that created it, so init and the
     * list updates run there.
     */
    class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver res) {
                super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			init(cursor);
			// A reply that comes after destory finds no album manager and selects nothing.
			if (mAlbumManager != null) {
				setListSelected();
			}
        }
	}

	/**
	 * Releases the old adapter and cursor first, so the new adapter starts with no cursor and the
	 * list stays empty until the query result reaches init.
	 */
	public void setSortMode() {	
        if (mAdapter != null) {
            mAdapter.destory();
            mAdapter = null;
        }
        
        if (mCursor != null) {
        	mCursor.close();
            mCursor = null;
        }
		// Defaults to the album slot, which is highlighted if the mode matches no case.
		int buttonIndex = 0;
		Setting.GROUP_METHOD sortMode = mSetting.getSortMode();
		switch (sortMode) {
			case REF_ALBUM:
				mAdapter = new AlbumListAdapter(((Activity)mContext).getApplication(), this,
						R.layout.track_list_item, mCursor, new String[] {}, new int[] {});
				mListView.setAdapter(mAdapter);
				// The cursor returned here is not used; mQueryHandler is passed in, and its
				// onQueryComplete hands the result to init.
				getAlbumCursor(mQueryHandler, null);
				buttonIndex = SORTMODE_ALBUM;
				break;
			case REF_ARTIST:
				mAdapter = new ArtistListAdapter(((Activity)mContext).getApplication(), this,
						R.layout.track_list_item, mCursor, new String[] {}, new int[] {});
				mListView.setAdapter(mAdapter);
				getArtistCursor(mQueryHandler, null);
				buttonIndex = SORTMODE_ARTIST;
				break;
			case REF_GENRE:
				mAdapter = new GenreListAdapter(((Activity)mContext).getApplication(), this,
						R.layout.track_list_item, mCursor, new String[] {}, new int[] {});
				mListView.setAdapter(mAdapter);
				getGenreCursor(mQueryHandler, null);
				buttonIndex = SORTMODE_GENRE;
				break;
			case REF_LIST:
				mAdapter = new PlaylistListAdapter(((Activity)mContext).getApplication(), this,
						R.layout.track_list_item, mCursor, new String[] {}, new int[] {});
				mListView.setAdapter(mAdapter);
				getPlaylistCursor(mQueryHandler, null);
				buttonIndex = SORTMODE_LIST;
				break;
			default:
				break;
		}
		setIconSelect(buttonIndex);
	}

	/**
	 * Each TopButton looks up its icon, its plain text and its selected-style text by id.
	 */
	private void setButtons(){
		mTopButtons = (LinearLayout) findViewById(R.id.buttonbar);
		mTopButtons.setClickable(true);
		mTopButtons.setOnTouchListener(mButtonsTouchListener);
		mButton[0] = new TopButton(R.id.ic_album ,  R.id.text_album , R.id.text_album_s);
		mButton[1] = new TopButton(R.id.ic_artist,  R.id.text_artist, R.id.text_artist_s);
		mButton[2] = new TopButton(R.id.ic_genre ,  R.id.text_genre , R.id.text_genre_s);
		mButton[3] = new TopButton(R.id.ic_list  ,  R.id.text_list  , R.id.text_list_s);
	}

	/**
	 * An index outside 0 to 3 leaves the current highlight unchanged.
	 */
	private void setIconSelect(int index) {
		if (index<0 || index > 3) {
			return;
		}
		for (int i = 0; i < 4; i++) {
			if (i == index) {
				mButton[i].setSelected(true);
			} else {
				mButton[i].setSelected(false);
			}
		}
	}

	private class TopButton {
		private ImageView bIcon = null;
		private TextView bTexts = null;
		private TextView bText = null;

		public TopButton(int icon, int text, int texts) {
			bIcon = (ImageView) findViewById(icon);
			bTexts = (TextView) findViewById(texts);
			bText = (TextView) findViewById(text);
		}

		public void setPressed(boolean b) {
			if (bIcon != null)
				bIcon.setPressed(b);
			if (bTexts != null)
				bTexts.setPressed(b);
			if (bText != null)
				bText.setPressed(b);
		}

		/**
		 * Shows or hides only the icon and the selected-style text; the plain text stays visible
		 * either way.
		 */
		public void setSelected(boolean b) {
			if (b) {
				if (bIcon != null)
					bIcon.setVisibility(View.VISIBLE);
				if (bTexts != null)
					bTexts.setVisibility(View.VISIBLE);
			} else {
				if (bIcon != null)
					bIcon.setVisibility(View.GONE);
				if (bTexts != null)
					bTexts.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A bounds-only pass reads the size, and the sample size doubles while both halved sides
	 * exceed the target: a 400x400 image toward 96 goes 200 to 100 to 50, giving sample 4 and a
	 * 100x100 decode that is then scaled to 96x96.
	 */
	private Bitmap getScaleBitmap(Resources resources, int resource, int width, int height) {
		BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        sBitmapOptions.inDither = false;
        
        sBitmapOptions.inJustDecodeBounds = true;
        Bitmap b = BitmapFactory.decodeResource(resources, resource, sBitmapOptions);
        int w = sBitmapOptions.outWidth >> 1;
        int h = sBitmapOptions.outHeight >> 1;
        int samplesize = 1;
        while ((w > width) && (h > height)) {
            w >>= 1;
            h >>= 1;
            samplesize <<= 1;
        }
        sBitmapOptions.inSampleSize = samplesize;
        sBitmapOptions.inJustDecodeBounds = false;
        b = BitmapFactory.decodeResource(resources, resource, sBitmapOptions);
        if (b != null) {
            if (sBitmapOptions.outWidth != width ||
                    sBitmapOptions.outHeight != height) {
                Bitmap tmp = Bitmap.createScaledBitmap(b, width, height, true);
                // The unscaled decode is recycled only when createScaledBitmap returned a new
                // bitmap.
                if (tmp != b) b.recycle();
                b = tmp;
            }
        }
        
        return b;
	}
	
	/**
	 * Play-state and meta broadcasts refresh the strip, a finished media scan re-runs the current
	 * query, and other actions are ignored.
	 */
	public void setReceive(Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.sylerex.music.playstatechanged")) {
			updatePlayState();
		} else if (action.equals("com.sylerex.music.metachanged")) {
			updateSongInfo();
		} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
			setSortMode();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the now-playing strip opens the playback view.
		if (v == mNowPlayingView) {
			((MusicActivity)mContext).setControllerView(MusicView.MSG_STATE_PLAYBACK);
		}
	}
	
	/**
	 * Fills the ad_space layout through Constants.setPortAdView.
	 */
	public void setAD() {
		RelativeLayout adspace = (RelativeLayout) TabListView.this.findViewById(R.id.ad_space);
		Constants.setPortAdView(getContext(), adspace);
	}
}
