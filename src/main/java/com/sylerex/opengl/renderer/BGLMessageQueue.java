/*
 * Keeps a singly linked list of BGLMessage objects in time order, guarded by the queue's own
 * monitor. Producers call enqueueMessage to insert a message by its when time and then notify a
 * waiting thread. A consumer calls next, which pops the head only once its time has come. A
 * message with a null target marks quitting, and after it every later enqueue is refused with a
 * warning. The removal methods unlink and recycle matching messages, first at the head and then in
 * the rest of the list.
 */
package com.sylerex.opengl.renderer;

import android.os.SystemClock;
import android.util.AndroidRuntimeException;
import android.util.Log;

/**
 * Low-level class holding the list of messages to be dispatched by a BGLHandler.
 */
public class BGLMessageQueue {
    /**
     * Head of the list, kept in ascending when order; it is read and changed only inside
     * synchronized blocks on this queue.
     */
    BGLMessage mMessages;
    /**
     * Set when a null-target message is enqueued; nothing in this class clears it again.
     */
    private boolean mQuiting = false;

    /**
     * When false, enqueueing a null-target (quit) message throws instead of marking the queue as
     * quitting.
     */
    boolean mQuitAllowed = true;

    /**
     * Pulls the next due message, or null if none is due yet.
     */
    public final BGLMessage next() {
        synchronized (this) {
            final long now = SystemClock.uptimeMillis();
            return pullNextLocked(now);
        }
    }

    /**
     * The caller must already hold this queue's lock. Only the head is checked, because the list
     * is time ordered: if the head is not due, no later node is. Example: with head.when 500, now
     * 499 gives null and now 500 unlinks and returns the head.
     */
    final BGLMessage pullNextLocked(long now) {
        BGLMessage msg = mMessages;
        if (msg != null && now >= msg.when) {
            mMessages = msg.next;
        } else {
            msg = null;
        }

        return msg;
    }

    final boolean enqueueMessage(BGLMessage msg, long when) {
        // A nonzero when marks a message as already queued, so it is rejected before any queue
        // state changes.
        if (msg.when != 0) {
            throw new AndroidRuntimeException(msg + " This message is already in use.");
        }

        if (msg.target == null && !mQuitAllowed) {
            throw new RuntimeException("Main thread not allowed to quit");
        }

        synchronized (this) {
            // After quitting, the message is logged and dropped, and false tells the caller it was
            // not queued.
            if (mQuiting) {
                RuntimeException e = new RuntimeException(
                    msg.target + " sending message to a Handler on a dead thread");
                Log.w("MessageQueue", e.getMessage(), e);
                return false;
            } else if (msg.target == null) {
                // The quit message itself still goes into the list below, so it is delivered in
                // time order behind earlier messages.
                mQuiting = true;
            }

            msg.when = when;
            BGLMessage p = mMessages;
            // when == 0 always becomes the new head, ahead of any other zero-time messages.
            // Example: with queued times 10, 20, a message at 5 becomes the head, while one at 15
            // takes the else branch.
            if (p == null || when == 0 || when < p.when) {
                // New head, wake up the event queue if blocked.
                msg.next = p;
                mMessages = msg;
                notify();
            } else {
                // Inserted within the middle of the queue, after messages with the same time.
                BGLMessage prev;
                // The walk stops at the first node with a strictly greater time, so equal times
                // keep arrival order. Example: with 10, 20, 20, 30, a new 20 is linked between the
                // second 20 and 30.
                for (;;) {
                    prev = p;
                    p = p.next;
                    if (p == null || when < p.when) {
                        break;
                    }
                }
                msg.next = prev.next;
                prev.next = msg;
                notify();
            }
        }
        return true;
    }

    /**
     * A message matches on handler and what by identity or equality, and on obj by identity unless
     * object is null, which matches any obj. With doRemove false the list is not changed, and true
     * is returned at the first match.
     */
    final boolean removeMessages(BGLHandler h, int what, Object object,
            boolean doRemove) {
        synchronized (this) {
            BGLMessage p = mMessages;
            boolean found = false;

            // Remove all messages at front.
            while (p != null && p.target == h && p.what == what
                   && (object == null || p.obj == object)) {
                // Front matches have no predecessor, so they are unlinked by moving mMessages
                // forward.
                if (!doRemove) return true;
                found = true;
                BGLMessage n = p.next;
                mMessages = n;
                p.recycle();
                p = n;
            }

            // Remove all messages after front.
            while (p != null) {
                // p is always a kept node and its successor n is the candidate. On a match p.next
                // skips n and the loop goes on without advancing p, so runs of adjacent matches
                // are all removed.
                BGLMessage n = p.next;
                if (n != null) {
                    if (n.target == h
                        && n.what == what
                        && (object == null || n.obj == object)) {
                        if (!doRemove) return true;
                        found = true;
                        BGLMessage nn = n.next;
                        n.recycle();
                        p.next = nn;
                        continue;
                    }
                }
                p = n;
            }

            return found;
        }
    }

    /**
     * Same two-phase removal as above, but arg1 and arg2 must also be equal.
     */
    final boolean removeMessages(BGLHandler h, int what, int arg1, int arg2,
                                 Object obj, boolean doRemove) {
        synchronized (this) {
            BGLMessage p = mMessages;
            boolean found = false;

            // Remove all messages at front.
            while (p != null && p.target == h && p.what == what
                   && p.arg1 == arg1 && p.arg2 == arg2
                   && (obj == null || p.obj == obj)) {
                if (!doRemove) return true;
                found = true;
                BGLMessage n = p.next;
                mMessages = n;
                p.recycle();
                p = n;
            }

            // Remove all messages after front.
            while (p != null) {
                BGLMessage n = p.next;
                if (n != null) {
                    if (n.target == h && n.what == what
                        && n.arg1 == arg1 && n.arg2 == arg2
                        && (obj == null || n.obj == obj)) {
                        if (!doRemove) return true;
                        found = true;
                        BGLMessage nn = n.next;
                        n.recycle();
                        p.next = nn;
                        continue;
                    }
                }
                p = n;
            }

            return found;
        }
    }

    /**
     * A null r returns at once; otherwise callback == null would match every plain message of h.
     */
    final void removeMessages(BGLHandler h, Runnable r, Object object) {
        if (r == null) {
            return;
        }

        synchronized (this) {
            BGLMessage p = mMessages;

            // Remove all messages at front.
            while (p != null && p.target == h && p.callback == r
                   && (object == null || p.obj == object)) {
                BGLMessage n = p.next;
                mMessages = n;
                p.recycle();
                p = n;
            }

            // Remove all messages after front.
            while (p != null) {
                BGLMessage n = p.next;
                if (n != null) {
                    if (n.target == h && n.callback == r
                        && (object == null || n.obj == object)) {
                        BGLMessage nn = n.next;
                        n.recycle();
                        p.next = nn;
                        continue;
                    }
                }
                p = n;
            }
        }
    }

    /**
     * Removes every message of h, whatever its what, callback or obj.
     */
    final void removeMessages(BGLHandler h) {
        synchronized (this) {
            BGLMessage p = mMessages;

            // Remove all messages at front.
            while (p != null && p.target == h) {
                BGLMessage n = p.next;
                mMessages = n;
                p.recycle();
                p = n;
            }

            // Remove all messages after front.
            while (p != null) {
                BGLMessage n = p.next;
                if (n != null) {
                    if (n.target == h) {
                        BGLMessage nn = n.next;
                        n.recycle();
                        p.next = nn;
                        continue;
                    }
                }
                p = n;
            }
        }
    }

    /**
     * With a null object, this removes all of h's messages and callbacks; otherwise only those
     * whose obj is that exact instance.
     */
    final void removeCallbacksAndMessages(BGLHandler h, Object object) {
        synchronized (this) {
            BGLMessage p = mMessages;

            // Remove all messages at front.
            while (p != null && p.target == h
                    && (object == null || p.obj == object)) {
                BGLMessage n = p.next;
                mMessages = n;
                p.recycle();
                p = n;
            }

            // Remove all messages after front.
            while (p != null) {
                BGLMessage n = p.next;
                if (n != null) {
                    if (n.target == h && (object == null || n.obj == object)) {
                        BGLMessage nn = n.next;
                        n.recycle();
                        p.next = nn;
                        continue;
                    }
                }
                p = n;
            }
        }
    }

    /**
     * Drops the whole list at once; unlike the removal methods, it does not recycle the messages
     * and does not notify.
     */
    final void clearQueue() {
        synchronized (this) {
            mMessages = null;
        }
    }


}
