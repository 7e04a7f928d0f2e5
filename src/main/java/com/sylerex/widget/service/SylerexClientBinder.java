/*
 * Receives service event callbacks over Binder and relays each one to every listener on the main
 * thread. Each callback method, holding this object's lock, walks the listener list given to the
 * constructor and posts one message per listener to a main-looper Handler. handleMessage then
 * calls the named public method on the listener by reflection. destroy drops the list so later
 * callbacks do nothing, though messages already posted still run.
 */
package com.sylerex.widget.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SylerexClientBinder extends IBroadcastCallbackInterface.Stub implements Handler.Callback {
	
	private static final String TAG = "SylerexClientBinder";
	/**
	 * Held by reference, not copied, so changes the owner makes to this list are seen here; null
	 * after destroy.
	 */
	private ArrayList<SylerexServiceClient.ClientListener> mListenerList = null;
	private Handler mHandler = null;
	private static final int MESSAGE_DO_ON_UI_THREAD = 1;

	public SylerexClientBinder(ArrayList<SylerexServiceClient.ClientListener> listenerList) {
		super();
		mListenerList = listenerList;
		mHandler = new Handler(Looper.getMainLooper(), this);
	}
	
	/**
	 * Synchronized with the callback loops so the list cannot be dropped while one of them is
	 * iterating it.
	 */
	public synchronized void destroy() {
		mListenerList = null;
	}
	
	private boolean checkListValid() {
		return mListenerList != null && mListenerList.size() > 0;
	}

	@Override
	public void onBootComplete() throws RemoteException {
		// Binder callbacks arrive on binder threads, which is why delivery goes through
		// doOnUiThread.
		synchronized (this) {
			if (checkListValid())
				for (SylerexServiceClient.ClientListener l : mListenerList) {
					doOnUiThread(l, "onBootComplete");
				}
		}
	}

	@Override
	public void onShutDown() throws RemoteException {
		synchronized (this) {
			if (checkListValid())
				for (SylerexServiceClient.ClientListener l : mListenerList) {
					doOnUiThread(l, "onShutDown");
				}
		}
	}

	@Override
	public void onLocaleChanged() throws RemoteException {
		synchronized (this) {
			if (checkListValid())
				for (SylerexServiceClient.ClientListener l : mListenerList) {
					doOnUiThread(l, "onLocaleChanged");
				}
		}
	}

	@Override
	public void onMounted() throws RemoteException {
		synchronized (this) {
			if (checkListValid())
				for (SylerexServiceClient.ClientListener l : mListenerList) {
					doOnUiThread(l, "onMounted");
				}
		}
	}

	@Override
	public void onScanFinished() throws RemoteException {
		synchronized (this) {
			if (checkListValid())
				for (SylerexServiceClient.ClientListener l : mListenerList) {
					doOnUiThread(l, "onScanFinished");
				}
		}
	}

	@Override
	public void onScanStarted() throws RemoteException {
		synchronized (this) {
			if (checkListValid())
				for (SylerexServiceClient.ClientListener l : mListenerList) {
					doOnUiThread(l, "onScanStarted");
				}
		}
	}

	@Override
	public void onUnMounted() throws RemoteException {
		synchronized (this) {
			if (checkListValid())
				for (SylerexServiceClient.ClientListener l : mListenerList) {
					doOnUiThread(l, "onUnMounted");
				}
		}
	}

	@Override
	public void onWallPaperChanged() throws RemoteException {
		synchronized (this) {
			if (checkListValid())
				for (SylerexServiceClient.ClientListener l : mListenerList) {
					doOnUiThread(l, "onWallPaperChanged");
				}
		}	
	}
	
	private static class MethodPackage {
		Object target;
		String methodName;
		Object[] parameters;
	}
	
	/**
	 * With no extra arguments, Java passes an empty array for parameters, so the lookup finds the
	 * public no-argument method of that name.
	 */
	public void doOnUiThread(Object target, String methodName,
			Object... parameters) {
		MethodPackage p = new MethodPackage();
		p.target = target;
		p.methodName = methodName;
		p.parameters = parameters;
		Log.d(TAG, "sendMessage ");
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DO_ON_UI_THREAD, p));
	}

	private void performMethod(MethodPackage p) {
		Class clazz = p.target.getClass();
		Class[] types = null;
		if (p.parameters != null) {
			types = new Class[p.parameters.length];
			for (int i = 0; i < p.parameters.length; i++) {
				// Types come from the arguments' runtime classes, so getMethod matches only
				// exactly those classes; an Integer argument will not match an int parameter, and
				// a null argument throws NullPointerException here.
				types[i] = p.parameters[i].getClass();
			}
		}
		// Reflection failures, and listener exceptions wrapped in InvocationTargetException, are
		// printed and dropped so one listener cannot stop later messages.
		try {
			Log.d(TAG, "performMethod ");
			Method m = clazz.getMethod(p.methodName,
					types);
			m.invoke(p.target, p.parameters);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MESSAGE_DO_ON_UI_THREAD && msg.obj != null) {
			performMethod((MethodPackage) msg.obj);
		}
		// Returning true tells the Handler the message was handled, so its own handleMessage is
		// not called.
		return true;
	}

	@Override
	public void onConnect() throws RemoteException {
		synchronized (this) {
			if (checkListValid())
				for (SylerexServiceClient.ClientListener l : mListenerList) {
					doOnUiThread(l, "onConnect");
				}
		}	
	}
}
