/*
 * Wraps a bound remote service for in-app clients. connect binds by action within the app's own
 * package, and the ServiceConnection later obtains the remote interface, registers the shared
 * binder callback and fires its onConnect. The binder is built over the same listener list this
 * class edits, and edits lock on that binder. The two scan queries need the connection to have
 * completed and throw otherwise. destroy disconnects, empties and drops the list, detaches the
 * binder and releases the context.
 */
package com.sylerex.widget.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * Binds to the SylerexService through an action intent and fans its broadcast callbacks out to
 * registered ClientListeners; callers pair connect with disconnect or destroy.
 */
public class SylerexServiceClient {

    public interface ClientListener {

        public void onShutDown();

        public void onBootComplete();

        public void onScanStarted();

        public void onScanFinished();

        public void onUnMounted();

        public void onMounted();

        public void onLocaleChanged();

        public void onWallPaperChanged();
        
        public void onConnect();
    }

    private static final String TAG = "SylerexServiceClient";

    /**
     * Null until onServiceConnected delivers a non-null binder, and reset to null when the service
     * disconnects or the client is destroyed.
     */
    private ISylerexServiceInterface mService = null;

    /**
     * Set true as soon as bindService succeeds, before onServiceConnected runs, so a true value
     * alone does not mean mService is ready; volatile keeps the flag visible across threads.
     */
    private volatile boolean mIsConnected = false;
    
    private Context mContext = null;

    private SylerexClientBinder mCallBack = null;

    private ArrayList<ClientListener> mListenerList = null;

    private volatile boolean mIsDestroyed = false;

    public SylerexServiceClient(Context context) {
        mContext = context;
        mListenerList = new ArrayList<ClientListener>();
        // The binder gets the very list object held here, so later adds and removes change what it
        // sees.
        mCallBack = new SylerexClientBinder(mListenerList);
    }

    /**
     * MUST CALL DISCONNECT !!!!!
     */
    public boolean connect() {
        boolean result = true;

        // While already bound, a repeated call returns true without binding again.
        if (!mIsConnected) {
            Log.d(TAG, "connect");

            Intent intent = new Intent();
            intent.setAction("com.sylerex.widget.service.SylerexService");
            intent.addCategory("android.intent.category.Default");
            // Restricting the intent to this package makes it explicit, which bindService requires
            // for service intents on current Android versions.
            intent.setPackage(mContext.getPackageName());
            // True only means the bind was started; the interface arrives asynchronously in
            // mConnection.
            mIsConnected = mContext.bindService(intent, mConnection,
                    Context.BIND_AUTO_CREATE);
            result = mIsConnected;
        } 
        return result;
    }

    public boolean disconnect() {

        boolean result = false;

        if (mIsConnected) {
            
            Log.d(TAG, "disconnect");
            
            try {
                // The listener is unregistered before unbinding; once unbound the remote object
                // can no longer be reached. Before onServiceConnected it was never registered.
                if (mService != null) {
                    mService.unregisterBroadcastListener(mCallBack);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Unbinding without the prior unregister would leave the remote side holding the
            // callback.
            mContext.unbindService(mConnection);

            mIsConnected = false;
            result = true;
        } 

        return result;

    }

    public boolean addListener(ClientListener listener) {

        boolean result = false;

        // Same monitor destroy uses when clearing the list, so edits never interleave with
        // teardown.
        synchronized (mCallBack) {
            // A listener already present is not added twice and yields false.
            if (!mListenerList.contains(listener)) {
                result = mListenerList.add(listener);
            } 
        }

        return result;
    }

    public boolean removeListener(ClientListener listener) {
        boolean result = false;

        synchronized (mCallBack) {
            if (mListenerList.contains(listener)) {
                result = mListenerList.remove(listener);
            } 
        }

        return result;
    }

    public void destroy() {
        
        mIsDestroyed = true;
        
        // Only a bound client is unbound; disconnect itself also checks the flag.
        if(mIsConnected) {
            disconnect();
            mService = null;
        } 
        
        synchronized(mCallBack) {
            mListenerList.clear();
            mListenerList = null;
        }
        if(mCallBack != null) {
            mCallBack.destroy();
            // Clears the owner and descriptor the binder reports for local lookups.
            mCallBack.attachInterface(null, null);
            mCallBack = null;
        }
        
        mContext = null;
    }

    public boolean isExternalScanning() {

        boolean result = false;

        // Throws instead of returning false, so callers can tell "not connected" (or not yet
        // delivered by onServiceConnected) from "not scanning"; a failed remote call still yields false.
        if (mIsConnected == false || mService == null) {
            throw new RuntimeException("service is not connected");
        } else {
            try {
                result = mService.isExternalScanning();
            } catch (RemoteException e) {

            }
        }
        return result;
    }

    public boolean isExternalScanFinished() {
        boolean result = false;

        if (mIsConnected == false || mService == null) {
            throw new RuntimeException("service is not connected");
        } else {
            try {
                result = mService.isExternalScanFinished();
            } catch (RemoteException e) {

            }
        }
        return result;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            
            Log.d(TAG, "onServiceConnected");
            
            // A null binder is ignored, leaving mService null so the scan queries keep throwing.
            if (service != null) {
                mService = ISylerexServiceInterface.Stub.asInterface(service);
                try {
                    // If registration throws, onConnect is skipped, yet the flag below is still
                    // set true.
                    mService.registerBroadcastListener(mCallBack);
                    mCallBack.onConnect();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mIsConnected = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            
            try {
                // The remote process is already gone here, so this usually fails with a
                // RemoteException, which is caught.
                mService.unregisterBroadcastListener(mCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            
            // Clearing the flag first lets the connect call below pass its not-connected check and
            // issue a fresh bind.
            mIsConnected = false;
            mService = null;
           
            // try to bind again after the service went away
            connect();
            
        }
    };
}
