/*
 * Builds and manages an overlay song list for the current album inside the controller's main
 * layout. The constructor reads the song count, then createList nests an ItemListLayout inside a
 * full-size RelativeLayout, fills an ItemListAdapter with short song names, and marks the playing
 * row. Tapping a different row records its index and posts MSG_LIST_INVALID to the controller.
 * Releasing the close button posts MSG_EXIT_PLAYLIST. updatePlayList refreshes the list for a new
 * album, and destory detaches everything createList attached.
 */
package com.sylerex.music;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sylerex.minibgl.util.scene.BGLSceneController;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.landview.MusicView;
import com.sylerex.music.util.ItemListAdapter;
import com.sylerex.music.util.ItemListLayout;

public class UIObjectList implements AdapterView.OnItemClickListener {
	
	private static final String TAG = "UIObjectList";
	
	/**
	 * Posted to the controller only when a tap selects a row other than the current mLastIndex.
	 */
	public static final int	MSG_LIST_INVALID	= 0x8001;
	public static final int	MSG_LIST_CREATE		= 0x8002;
	
	private MusicView mView;
	private MusicViewController mController;
	
	private ViewGroup mMainLayout;
	
	/**
	 * Applied to the list view and title on create, fill and destroy; nothing in this class
	 * changes it from VISIBLE.
	 */
	private int mVisible = View.VISIBLE;
	
	/**
	 * Upper bound for taps accepted in onItemClick; read in the constructor and again in
	 * updatePlayList.
	 */
	private int						mSongCount = 0;
	
	/**
	 * mLastIndex is the row marked as playing: the album manager's current song while the media
	 * state is stPlaying, otherwise -1. onItemClick also overwrites it with the tapped row.
	 */
	private int 					mLastIndex = -1, mPlayIndex = -1;
	private RelativeLayout 			mListViewLayout;
	private RelativeLayout			mTitleLayout;
	private ListView				mListView;
	private ItemListAdapter			mListAdapter;
	
	private Resources mResource = null;
	
	/**
	 * The song count is read before the list is built. createList then runs before listSetIndex,
	 * because listSetIndex needs the adapter that createList makes. bLeft is passed to the list
	 * layout's setPosition.
	 */
	public UIObjectList(BGLSceneController controller, MusicView view, boolean bLeft) {
		mController = ((MusicViewController) controller);
		mView = view;
		mPackageManager = mController.getActivity().getPackageManager();
		mResource = mController.getActivity().getResources();
		mSongCount = MusicAlbumManager.getMusicAlbumManager().getCurrentAlbumSongCount();
		
		createList(bLeft);
		listSetIndex();
	}
	
	/**
	 * Once this runs, mListAdapter is null, so listSetIndex and updatePlayList cannot be used on
	 * this object again.
	 */
	public void destory()
	{		
		destoryList();
	}
	
	public void setVisible(boolean b)
	{
		if(b)
		{
			mListLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mListLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * Reads the play state again, marks the current song (or -1 when nothing is playing), and
	 * redraws the rows.
	 */
	public void listSetIndex()
	{
					
		if (MusicMediaManager.getMusicMediaManager().getMediaState() == MusicMediaManager.MediaState.stPlaying) {
			mLastIndex = MusicAlbumManager.getMusicAlbumManager().getCurrentSong();
			Log.d(TAG, "mPlayingIndexRunable >> stPlaying >> index = " + mLastIndex);			
		}
		else {
			Log.d(TAG, "mPlayingIndexRunable >> NO stPlaying");
			mLastIndex = -1;
		}
		
		mListAdapter.setPlaying(mLastIndex);
		mListAdapter.notifyDataSetChanged();
			
	}
	
	/**
	 * Builds main layout → mListViewLayout → mListLayout. putData must run before the visibility
	 * calls below, because putData is what assigns mTitleLayout.
	 */
	private void createList(boolean bLeft)
	{		
		mMainLayout =mController.getMainLayout(); 
		if (mListViewLayout == null) {
			mListViewLayout = new RelativeLayout(mMainLayout.getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					     RelativeLayout.LayoutParams.FILL_PARENT);
			mListViewLayout.setLayoutParams(params);
		}
		mMainLayout.addView(mListViewLayout);
	
		if (mListLayout == null)
			mListLayout = new ItemListLayout(mMainLayout.getContext());
		
		mListViewLayout.addView(mListLayout);
		
		mListView = mListLayout.getListView();
		mListLayout.setPosition(bLeft);	
		
		putData(generateDataArray());
		
		mListView.setVisibility(mVisible);
		mTitleLayout.setVisibility(mVisible);
		mListLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Undoes createList: touch and click listeners are removed, the views are detached from their
	 * parents, and the adapter is released.
	 */
	private void destoryList()
	{
		mListLayout.getCloseButton().setOnTouchListener(null);
		mListLayout.setAnimation(null);
		mCloseButtonTouchListener = null;
		mListView.setOnItemClickListener(null);
		mListView.setVisibility(mVisible);
		mTitleLayout.setVisibility(mVisible);
		mListViewLayout.removeView(mListLayout);
		mMainLayout.removeView(mListViewLayout);
		mListView.setAdapter(null);
		mListAdapter = null;
		
	}
	
	private String[] generateDataArray() 
	{		
		return MusicAlbumManager.getMusicAlbumManager().getSongShortNameList();
	}
	
	private void putData(String[] data)
	{
		mTitleLayout = mListLayout.getTitleLayout();
		mListView = mListLayout.getListView();
		mListAdapter = new ItemListAdapter(mMainLayout.getContext(), data);
		
			
		// Same play-state check as listSetIndex; when the state is not stPlaying the index is -1,
		// so no row is marked.
		if (MusicMediaManager.getMusicMediaManager().getMediaState() == MusicMediaManager.MediaState.stPlaying) {
			mLastIndex = MusicAlbumManager.getMusicAlbumManager().getCurrentSong();
		}
		else {
			mLastIndex = -1;
		}		
		mListAdapter.setPlaying(mLastIndex);
		
		mListView.setAdapter(mListAdapter);		
		mListView.setOnItemClickListener(this);
		
		// mCloseButtonTouchListener is set by its field initializer, which runs before the
		// constructor body, so it is already non-null here.
		mListLayout.getCloseButton().setOnTouchListener(mCloseButtonTouchListener);
		
		mListLayout.setBackgroundColor(0xFF666666);
	
		setDrawable();
		setTitleText();
		mListAdapter.notifyDataSetChanged();
		mListView.setVisibility(mVisible);
		mTitleLayout.setVisibility(mVisible);
		
	}

	/**
	 * Reloads the title and song names for the current album and refreshes mSongCount, so the
	 * bound in onItemClick matches the new rows.
	 */
	public void updatePlayList()
	{
		setTitleText();
		mListAdapter.setData(generateDataArray());
		if (MusicMediaManager.getMusicMediaManager().getMediaState() == MusicMediaManager.MediaState.stPlaying) {
			mLastIndex = MusicAlbumManager.getMusicAlbumManager().getCurrentSong();
		}
		else {
			mLastIndex = -1;
		}
		mSongCount = MusicAlbumManager.getMusicAlbumManager().getCurrentAlbumSongCount();
		mListAdapter.setPlaying(mLastIndex);
		mListAdapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Accepts positions 0 to mSongCount-1. With 10 songs, position 9 passes and 10 is ignored.
		// Tapping the row already held in mLastIndex posts nothing.
		if(position >= 0 && position <= mSongCount -1) {
			if(getPlayIndex() != position) {
				setPlayIndex(position);
				mController.postMessage(MSG_LIST_INVALID, this);
			}
		}
		
	}
	
	/**
	 * Guarded by the instance lock, as is getPlayIndex, so a read on another thread sees the last
	 * index written here.
	 */
	private synchronized void setPlayIndex(int index) {
		mLastIndex = index;		
	}
	
	public synchronized int getPlayIndex() {
		return mLastIndex;		
	}
	
	private void setDrawable() {
		Drawable d;
		
		d = mResource.getDrawable(R.drawable.mp01);		
		mListLayout.setTitleDrawable(d);
		
		d = mResource.getDrawable(R.drawable.mpclose);		
		mListLayout.setCloseButtonIcon(d);

	}
	
	private void setTitleText() {
		String albumtitle;
		String albumsubtitle;
		int index;
		
		index = MusicAlbumManager.getMusicAlbumManager().getCurrentAlbum();
		albumtitle =  MusicAlbumManager.getMusicAlbumManager().getTitleInfo(index);	
		albumsubtitle = MusicAlbumManager.getMusicAlbumManager().getSubTitleInfo(index);
		
		mListLayout.setTitleText(albumtitle, albumsubtitle);
	}	
	
	/**
	 * On down it shows the pressed icon; on up it restores the normal icon, sets the
	 * back-from-list flag in Setting, and posts MSG_EXIT_PLAYLIST. Returning true consumes every
	 * touch event on the button.
	 */
	private View.OnTouchListener mCloseButtonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Drawable d;
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN :
					d = mResource.getDrawable(R.drawable.mpclosep);					
					mListLayout.setCloseButtonIcon(d);
					break;
				case MotionEvent.ACTION_UP :
					d = mResource.getDrawable(R.drawable.mpclose);					
					mListLayout.setCloseButtonIcon(d);
					Setting.getSetting().setBackformListState(true);
					// ask the controller to close the list
					mController.postMessage(MusicView.MSG_EXIT_PLAYLIST, UIObjectList.this);
					break;
			}
			
			return true;
		}	
	};
	
	private	PackageManager	mPackageManager;
	private ItemListLayout	mListLayout;
	
	/**
	 * Fades mListLayout in over 500 ms. playExit fades it out the same way but neither hides nor
	 * removes the view.
	 */
	public void playEnter() 
	{
		AlphaAnimation enterAnimation = new AlphaAnimation(0.0F, 1.0F);	
		enterAnimation.setDuration(500);
		mListLayout.startAnimation(enterAnimation);
	}
	
	public void playExit() 
	{
		AlphaAnimation exitAnimation = new AlphaAnimation(1.0F, 0.0F);		
		exitAnimation.setDuration(500);
		mListLayout.startAnimation(exitAnimation);
	}
	
}
