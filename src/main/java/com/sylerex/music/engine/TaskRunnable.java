/*
 * Queue of Runnables that runs one step per checkResourceList call, in insertion order, so loading
 * work is spread over repeated calls. A step that throws is not removed and stays at the head.
 */
package com.sylerex.music.engine;

import java.util.ArrayList;

public class TaskRunnable
{
	private ArrayList<Runnable> mResourceRunnableList;
	
	public TaskRunnable()
	{
		mResourceRunnableList = new ArrayList<Runnable>();
	}
	
	public void addRunable(Runnable r)
	{
		synchronized (mResourceRunnableList)
		{
			mResourceRunnableList.add(r);
		}
	}
	
	public void clearResourceList()
	{
		synchronized (mResourceRunnableList)
		{
			mResourceRunnableList.clear();
		}
		
		// Clearing is final: later addRunable or checkResourceList calls would synchronize on null
		// and throw.
		mResourceRunnableList = null;
	}
	
	public boolean checkResourceList()
	{
		synchronized (mResourceRunnableList) {
			// Returns true when a step ran and false once the queue is empty. The step runs under
			// the lock, so addRunable waits until it finishes.
			if(! mResourceRunnableList.isEmpty() ) {
				Runnable r = mResourceRunnableList.get(0);
				r.run();
				mResourceRunnableList.remove(0);
				return true;
			}
			
			return false;	
		}
	}
}
