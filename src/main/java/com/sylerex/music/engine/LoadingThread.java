package com.sylerex.music.engine;

import android.util.Log;
import android.util.Pair;

import java.util.LinkedList;

/**
 * Runs queued tasks in order on one background thread and sleeps when the queue stays empty.
 */
public class LoadingThread extends Thread {

	private static final int WAIT_MAXTIME = 500;//if there is nothing running for 500ms, LoadingThread will go into idle mode.
	private static final int WAIT_TIME = 30;//LoadingThread will wait for 30ms if a task not done, and will check again after waking up.
	
	private LinkedList<Pair<Object, Runnable>> mRunningQueue = new LinkedList<>();//store in workload
	private boolean mIsShutDown = false;
	private boolean mIsRunning = false;
	private boolean mIsFinish = false;
	private int mSleepTime = 0;
	
	public static interface Listener {
		public abstract void onRunFinish();
	}
	
	private static final String TAG = "LoadingThread";
	private Listener mListener = null;
	
	public LoadingThread() {
		mIsShutDown = false;
		mIsRunning = false;
		mIsFinish = false;
		mSleepTime = 0;
	}
		
	public void start() {
		// A thread can be started only once, so later calls resume the parked thread instead.
		if (getState() == Thread.State.NEW) { //Only if the thread wasn't started.
			super.start();
		} else {
			wakeup(); //resume the thread
		}

		mIsShutDown = false;
		mIsFinish = false;
		mIsRunning = true;
		mSleepTime = 0;
	}
	
	public void run() { //will run automatically by override Thread start() 
		while(!isInterrupted() && !mIsShutDown) {
			try {
				process();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			// Once process() marks the thread idle, it parks on this object's monitor until
			// start() marks it running and calls notify().
			if(!mIsRunning) {
				setIdle();
			}
		}
		
		Log.e(TAG, "*************************shut down!******************");
	}
	
/**--------------- following members are multi-thread lock arithmetic--------**/	
	private void setIdle() { //enter the sleep
		synchronized (this) {
			try {
				// A start() that came before this wait has already marked the thread running.
				while (!mIsRunning) {
					wait();//nothing running, wait and go to sleep until someone wakes us up
				}
			} catch(InterruptedException e) {
				// An interrupt during idle wait means shutdown, so the loop in run() exits.
				mIsShutDown = true;
			}

			mIsRunning = true;
		}
	}
	
	private void wakeup() { //wake up from sleep
		synchronized (this) {
			mSleepTime = 0;
			mIsFinish = false;
			mIsRunning = true;
			notify(); //wake the idle thread so it resumes its job
		}
	}	
	
	private void process() throws Exception {//poll from working queue
		
		Pair<Object, Runnable> record = null;
		synchronized (mRunningQueue) {
			if(!mRunningQueue.isEmpty()) {
				record = mRunningQueue.poll();//Retrieves and removes the head of running queue, record would not be null;
				mSleepTime = 0;
			}
		}
		
		// Entries are only queued with a non-null Runnable, so this check guards the null record
		// from an empty poll.
		if((record != null) && (record.second != null)) {
			Runnable r = record.second;
			r.run();
		}
		
		synchronized (mRunningQueue) {
			try {
				// Each pass adds 30 ms; after about 17 empty passes (17 * 30 = 510 >= 500) the
				// thread goes idle.
				mSleepTime += WAIT_TIME; //wait for more incoming tasks
				mRunningQueue.wait(WAIT_TIME);
				
				if(mSleepTime >= WAIT_MAXTIME && mRunningQueue.isEmpty()) {
					mIsRunning = false; //enter idle mode
				}
				
				//will enter temporally sleep
				if((!mIsRunning) && (!mIsFinish)) {
					onFinish();
				}
				
			} catch(InterruptedException e) {
				mIsShutDown = true;
				if(!mIsFinish) {
					onFinish();
				}
			}
		}
		
	}
	
	public void shutdown() {
		mIsShutDown = true;
		mIsFinish = true;
		interrupt();
		clearList();
		mSleepTime = 0;
		mListener = null;
	}
	
	public void resetLoadingThread() {

		mIsShutDown = false;
		mIsRunning = false;
		mIsFinish = false;
		mSleepTime = 0;
		
		synchronized (mRunningQueue) {
			mRunningQueue.clear();
		}
		
		mListener = null;
	}
			
	private void clearList() {
		if(mRunningQueue != null) {
			synchronized (mRunningQueue) {
				mRunningQueue.clear();
			}
			// After shutdown the queue is null, so addToQueue() and resetLoadingThread() throw
			// NullPointerException on it.
			mRunningQueue = null;
		}
	}
	
/**-------this is entry point of public LoadingThread---------**/	
	public void addToQueue(Pair<Object, Runnable> pair) {
		synchronized (mRunningQueue) {
			if((pair != null) && (pair.second != null)) {
				mRunningQueue.notify();//wake up the queue , deal with the work.
				mRunningQueue.addLast(pair);
			}
			
		}
	}
	
/**---------following members resolve a bridge to upper level component-----**/	
	private void onFinish() {
		// Read once, since shutdown() on another thread can clear the field meanwhile.
		Listener listener = mListener;
		if(listener == null) {
			Log.e(TAG, "onFinish() error");
			return;
		}

		// Locks the listener so only one finish callback runs in it at a time; the callback runs
		// on this thread.
		synchronized (listener) {
			mIsFinish = true;
			listener.onRunFinish();//run in this LoadingThread
		}
	}
	
	public void registerListener(Listener l) {
		mListener = l;
	}
	
}
