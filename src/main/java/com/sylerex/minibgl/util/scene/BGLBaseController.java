/*
 * Runs a per-tick pair of control hooks and delivers controller events through a message handler.
 * Handlers register under their hash code behind weak references. Posting an event turns it into a
 * message tagged -2 that carries the event type and its target's hash code, and the inner handler
 * looks the target up in the map and calls its dispatchEvent. Messages with any other tag fall
 * through to handleMessage for subclasses. An entry whose handler is gone is dropped when a
 * message for it arrives.
 */
package com.sylerex.minibgl.util.scene;

import com.sylerex.minibgl.util.scene.event.ControllerEvent;
import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.opengl.renderer.BGLMessage;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BGLBaseController
{

	private static final String TAG = "BGLBaseController";

	private final H mH;

	private HashMap<Integer, WeakReference<ControlEventHandler>> mHandlerMap;

	public BGLBaseController()
	{
		mHandlerMap = new HashMap<Integer, WeakReference<ControlEventHandler>>();
		mH = new H();
	}

	public BGLHandler getHandler()
	{
		return mH;
	}

	public void handleMessage(BGLMessage msg)
	{

	}

	/**
	 * Subclasses add work before and after each tick by overriding the two callbacks.
	 */
	public void control()
	{
		onPreControl();
		onPostControl();
	}

	public void onPreControl()
	{

	}

	public void onPostControl()
	{

	}

	/**
	 * Adding a EventHandler to this controller.
	 * 
	 * @param handler
	 *            to register in.
	 */
	public final void addEventHandler(ControlEventHandler handler)
	{
		// Keyed by hash code, so a second handler with the same hash code replaces the first; the
		// weak reference does not keep the handler reachable.
		mHandlerMap.put(handler.hashCode(),
				new WeakReference<ControlEventHandler>(handler));
	}

	public final void removeEventHandler(ControlEventHandler handler)
	{
		mHandlerMap.remove(handler.hashCode());
	}

	/**
	 * Post an event to the event queue for delivery to the handler registered
	 * for its target.
	 * 
	 * @param event
	 *            to post
	 */
	public void postEvent(ControllerEvent event)
	{
		if (event == null || event.target == null)
			return;

		BGLMessage msg = BGLMessage.obtain();
		msg.what = -2;
		msg.arg1 = event.type;
		// The target's hash code is the lookup key, so the event reaches a handler only if one is
		// registered under the same hash code.
		msg.arg2 = event.target.hashCode();
		msg.obj = event;
		mH.sendMessage(msg);
	}

	public void postEventDelayed(ControllerEvent event, long delayed)
	{
		if (event == null || event.target == null)
			return;

		BGLMessage msg = BGLMessage.obtain();
		msg.what = -2;
		msg.arg1 = event.type;
		msg.arg2 = event.target.hashCode();
		msg.obj = event;
		mH.sendMessageDelayed(msg, delayed);
	}
	
	public final void removeEvents(int type, ControlEventHandler handler)
    {
        int hashCode = handler.hashCode();
        // Drops pending, undelivered events of this type aimed at the handler, matched on the same
        // tag, type and hash code that postEvent sets.
        mH.removeMessages(-2, type, hashCode, null);
    }

	public interface ControlEventHandler
	{
		/**
		 * Callback method for receiving controller event
		 * 
		 * @param event
		 *            ControllerEvent to dispatch.
		 */
		@SuppressWarnings("unused")
		boolean dispatchEvent(ControllerEvent event);
	}

	final class H extends BGLHandler
	{
		@Override
		public void handleMessage(BGLMessage msg)
		{
			if (msg.what != -2)
			{
				BGLBaseController.this.handleMessage(msg);
				return;
			}
			// arg2 carries the hash code of the target handler
			int hashCode = msg.arg2;
			WeakReference<ControlEventHandler> handler = mHandlerMap
					.get(hashCode);
			ControlEventHandler eventHandler = handler != null ? handler.get() : null;
			if (eventHandler != null)
			{
				eventHandler.dispatchEvent((ControllerEvent) msg.obj);
			}
			else
			{
				// Reached when nothing is registered under the key or its handler was collected;
				// the event is discarded along with the stale entry.
				mHandlerMap.remove(hashCode);
			}
		}
	}
}
