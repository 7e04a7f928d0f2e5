/*
 * Bound and started service that turns system event intents into calls on remote callbacks.
 * Clients register IBroadcastCallbackInterface objects through the stub returned by onBind.
 * onStart reads the event name from the "action" extra, updates the scan flags for scanner events
 * and calls the matching broadcast method. That method delivers the event to every registered
 * callback through a RemoteCallbackList, holding the list's lock from beginBroadcast to
 * finishBroadcast.
 */
package com.sylerex.widget.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

public class SylerexService extends Service implements RemoteCallbackInterface {


    private static final boolean DEBUG_MODE = true;
	private static final String TAG = "SylerexService";

	/**
	 * Killed and replaced with a fresh instance in onDestroy.
	 */
	private RemoteCallbackList<IBroadcastCallbackInterface> mRemoteCallbackList = new RemoteCallbackList<IBroadcastCallbackInterface>();
	/**
	 * Volatile because remote queries read these on binder threads while onStart writes them on
	 * the main thread; the initial state is not scanning and scan finished.
	 */
	private volatile boolean isExternalScanning = false;
	private volatile boolean isExternalScanFinished = true;

	private ISylerexServiceInterface.Stub mService = new ISylerexServiceInterface.Stub(){

		@Override
		public boolean registerBroadcastListener(IBroadcastCallbackInterface listener)
				throws RemoteException {
			boolean ret;
			// Registration, unregistration and broadcasts all lock this same list object, so a
			// callback is never added or removed in the middle of a broadcast.
			synchronized(mRemoteCallbackList) {
				ret = mRemoteCallbackList.register(listener);
			}
			return ret;
		}

		@Override
		public boolean unregisterBroadcastListener(IBroadcastCallbackInterface listener)
				throws RemoteException {
			boolean ret;
			synchronized(mRemoteCallbackList) {
				ret = mRemoteCallbackList.unregister(listener);
			}
			return ret;
		}

		@Override
		public boolean isExternalScanning() throws RemoteException {
			return isExternalScanning;
		}

		@Override
		public boolean isExternalScanFinished() throws RemoteException {
			return isExternalScanFinished;
		}

	};
	@Override
	public void onCreate() {
		super.onCreate();
		LOG("onCreate()");
	}

	@Override
	public void onDestroy() {
		LOG("onDestroy()");
		super.onDestroy();
		if (mRemoteCallbackList != null) {
			synchronized (mRemoteCallbackList) {
				// kill unregisters every callback and makes later registration on that instance
				// fail; the new list keeps the field usable for onStart's check.
				mRemoteCallbackList.kill();
			}
			mRemoteCallbackList = new RemoteCallbackList<IBroadcastCallbackInterface>();
		}
		// After this, onBind returns null because mService is cleared.
		mService.attachInterface(null,null);
		mService = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			// The event name comes from the "action" extra, not from the intent's own action, so
			// an intent without that extra dispatches nothing.
			String action = intent.getStringExtra("action");
			Uri data = intent.getData();
			if (data != null) {
				Log.e("debug","action : "+action+", data : "+data.toString());
			}
			// Media intents are dispatched only when their data string contains "sdcard"; boot,
			// shutdown, locale and wallpaper intents carry no data.
			if ((data == null || data.toString().contains("sdcard")) && mRemoteCallbackList != null) {
				if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
					onBootCompleted();
				}
				else if (Intent.ACTION_SHUTDOWN.equals(action)) {
					onShutDown();
				} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
					onMounted();
				} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
					onUnMounted();
				} else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
					// The flags are updated before the broadcast so a callback that queries
					// isExternalScanning or isExternalScanFinished during delivery sees the new
					// state.
					isExternalScanFinished = false;
					isExternalScanning = true;
					onScanStarted();
				} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
					isExternalScanFinished = true;
					isExternalScanning = false;
					onScanFinished();
				} else if (Intent.ACTION_WALLPAPER_CHANGED.equals(action)) {
					onWallPaperChanged();
				} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
					onLocaleChanged();
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mService;
	}

	/**
	 * Logs at debug level only while DEBUG_MODE is true.
	 */
	public static void LOG(String log){
		if(DEBUG_MODE==true)
			Log.d(TAG,log);
	}
	@Override
	public void onShutDown() {
		LOG("************** onShutDown() **************");
		synchronized (mRemoteCallbackList) {
			// Every beginBroadcast must be matched by finishBroadcast, and only one broadcast may
			// be active at a time; the lock serializes all the event methods, which follow this
			// same pattern.
			final int N = mRemoteCallbackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mRemoteCallbackList.getBroadcastItem(i).onShutDown();
				} catch (Exception e) {
					e.printStackTrace();
					// The RemoteCallbackList will take care of removing
					// the dead object for us.
				}
			}
			mRemoteCallbackList.finishBroadcast();
		}
	}

	@Override
	public void onBootCompleted() {


		LOG("************** onBootCompleted *******************");

		synchronized (mRemoteCallbackList) {
			final int N = mRemoteCallbackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mRemoteCallbackList.getBroadcastItem(i).onBootComplete();
				} catch (Exception e) {
					e.printStackTrace();
					// The RemoteCallbackList will take care of removing
					// the dead object for us.
				}
			}
			mRemoteCallbackList.finishBroadcast();
		}


	}

	@Override
	public void onLocaleChanged() {
		LOG("************** onLocaleChanged() **************");
		synchronized (mRemoteCallbackList) {

			final int N = mRemoteCallbackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mRemoteCallbackList.getBroadcastItem(i).onLocaleChanged();
				} catch (Exception e) {
					e.printStackTrace();
					// The RemoteCallbackList will take care of removing
					// the dead object for us.
				}
			}
			mRemoteCallbackList.finishBroadcast();
		}
	}

	@Override
	public void onMounted() {
		LOG("************** onMounted() **************");
		synchronized (mRemoteCallbackList) {

			final int N = mRemoteCallbackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					// A callback that throws or whose process has died only loses this one
					// delivery; the loop goes on with the rest.
					mRemoteCallbackList.getBroadcastItem(i).onMounted();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mRemoteCallbackList.finishBroadcast();
		}
	}

	@Override
	public void onScanFinished() {
		LOG("************** onScanFinished() **************");
		synchronized (mRemoteCallbackList) {

			final int N = mRemoteCallbackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mRemoteCallbackList.getBroadcastItem(i).onScanFinished();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mRemoteCallbackList.finishBroadcast();
		}
	}

	@Override
	public void onScanStarted() {
		LOG("************** onScanStarted() **************");
		synchronized (mRemoteCallbackList) {
			final int N = mRemoteCallbackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mRemoteCallbackList.getBroadcastItem(i).onScanStarted();
				} catch (Exception e) {
					e.printStackTrace();
					// The RemoteCallbackList will take care of removing
					// the dead object for us.
				}
			}
			mRemoteCallbackList.finishBroadcast();
		}

	}

	@Override
	public void onUnMounted() {
		LOG("************** onUnMounted() **************");
		synchronized (mRemoteCallbackList) {
			final int N = mRemoteCallbackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mRemoteCallbackList.getBroadcastItem(i).onUnMounted();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mRemoteCallbackList.finishBroadcast();
		}
	}

	@Override
	public void onWallPaperChanged() {
		LOG("************** onWallPaperChanged() **************");
		synchronized (mRemoteCallbackList) {
			final int N = mRemoteCallbackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mRemoteCallbackList.getBroadcastItem(i).onWallPaperChanged();
				} catch (Exception e) {
					e.printStackTrace();
					// The RemoteCallbackList will take care of removing
					// the dead object for us.
				}
			}
			mRemoteCallbackList.finishBroadcast();
		}
	}


}
