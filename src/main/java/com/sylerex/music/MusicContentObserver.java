/*
 * Watches the external audio table of the media store and forwards each change not flagged as
 * self-caused to one listener. Observation starts in the constructor and ends in destroy(), with
 * finalize() unregistering only if destroy() was never run.
 */
package com.sylerex.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.MediaStore;

public class MusicContentObserver extends ContentObserver {
	private static final String TAG = "MusicContentObserver"; 	
	private MusicChangeListener mListener;	
	private ContentResolver mContentResolver;

	public interface MusicChangeListener {		
		public void onChanged();
	}

	public MusicContentObserver(Context context, MusicChangeListener listener) {	
		// A null Handler makes onChange run on a binder thread, not the main thread.
		super(null);	
		mContentResolver = context.getContentResolver();	
		
		// Registered before mListener is set, so a change arriving in between is dropped by
		// onChange's null check; true also reports changes to descendant URIs such as single rows.
		mContentResolver.registerContentObserver(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, MusicContentObserver.this);
		
		mListener = listener;
	}
	
	@Override	
	public void onChange(boolean selfChange) {		
		
		// Changes flagged as self-caused are ignored. After destroy() the listener is null, so
		// nothing is reported; it is read once, since destroy() can run on another thread.
		MusicChangeListener listener = mListener;
		if (null != listener && selfChange == false) {
			
			listener.onChanged();	
		}
	}
	
	public void destroy() {
		mListener = null;
		if (null != mContentResolver) {
			mContentResolver.unregisterContentObserver(MusicContentObserver.this);
		}
		mContentResolver = null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (null != mContentResolver) {
			mContentResolver.unregisterContentObserver(MusicContentObserver.this);
			mContentResolver = null;
		}
		super.finalize();
	}
	
}
