package com.sylerex.minibgl.util.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.sylerex.minibgl.util.BGLAnimatable;

/**
 * A representation of an animation. The two most important aspects of an
 * animation are its duration and its interpolator. The duration refers to the
 * length of time (in milliseconds) that the animation should play for, and the
 * interpolator defines the rate of change that the animation should apply
 * (often referred to as the "acceleration" or "deceleration" of an animation).
 * 
 * @see AccelerateDecelerateInterpolator
 */
public abstract class BGLAnimation<T extends BGLAnimatable> {

	/**
	 * Indicates whether or not this animation has started. Do not modify this
	 * field directly, it is reset by {@link #setStartTime(long)}.
	 */
	boolean mStarted;

	/**
	 * Whether the current cycle plays in reverse ({@link #REVERSE} repeat
	 * mode).
	 */
	boolean mCycleFlip;

	/**
	 * Indicates whether or not this animation is initialized.
	 */
	boolean mInitialized = false;

	/**
	 * Indicates whether or not the transformation is applied before the
	 * animation starts.
	 */
	boolean mFillBefore = true;

	/**
	 * Indicates whether or not this animation needs values transformation after
	 * animation end.
	 */
	boolean mFillAfter = false;

	/**
	 * Indicates whether or not {@link #mFillBefore} and {@link #mFillAfter}
	 * are taken into account in getTransformation.
	 */
	boolean mFillEnabled = false;

	/**
	 * Indicates whether or not this animation is done.
	 */
	boolean mEnded = false;

	/**
	 * Indicates how many times this animation frames have executed
	 */
	int mCurrentFrame = 0;

	/**
	 * Number of frames to wait before starting when using key frame animation.
	 */
	int mStartFrameOffset = 0;

	/**
	 * Indicates how many times the animation was repeated.
	 */
	int mRepeated = 0;

	/**
	 * Whether the animation needs more frames.
	 */
	private boolean mMore = true;

	/**
	 * Whether one extra frame is reported after the animation ends.
	 */
	private boolean mOneMoreTime = true;

	/**
	 * A value of -1 means there is no limit to the number of repetitions. A
	 * value of 0 means the animation runs a single time. A value of 1 means the
	 * animation runs twice. And so on.
	 */
	public static final int INFINITE = -1;

	/**
	 * When the animation reaches the end and the repeat count is
	 * {@link #INFINITE} or positive, the animation restarts from the beginning.
	 */
	public static final int RESTART = 1;

	/**
	 * The animation plays forward and then in reverse.
	 */
	public static final int REVERSE = 2;

	/**
	 * Time in milliseconds when the animation should start.
	 */
	long mStartTime = -1L;

	/**
	 * Repeat the animation for this many times. If
	 * {@link #setRepeatCount(int) setRepeatCount()} is not called, the
	 * animation will run only once
	 */
	int mRepeatCount = 0;

	/**
	 * Recursion mode defines frames scrolling direction. In RESTART mode
	 * recursion includes fast return of animation to it's starting point
	 * without interpolation. In REVERSE mode every odd recursion has reversed
	 * animation. If {@link #setRepeatCount(int) setRepeatCount()} is
	 * not called, the recursion mode is not used.
	 */
	int mRepeatMode = RESTART;

	/**
	 * Acceleration curve.
	 */
	Interpolator mInterpolator;

	/**
	 * Delay in milliseconds before the animation runs, once the start time is
	 * reached.
	 */
	long mStartOffset;

	/**
	 * How long this animation should last. The duration cannot be negative.
	 */
	long mDuration;

	/**
	 * Optional animation listener.
	 */
	BGLAnimationListener mListener = null;

	/**
	 * Optional callback invoked before and after each transformation is
	 * applied.
	 */
	AnimatingCallback<T> mCallback = null;

	/**
	 * Creates a new animation with a duration of 0ms, the default interpolator,
	 * with fillBefore set to true and fillAfter set to false
	 */
	public BGLAnimation() {
		ensureInterpolator();
	}

	/**
	 * Resets the animation and marks it as initialized.
	 */
	public void initialize() {
		reset();
		mInitialized = true;
	}

	/**
	 * Reset the initialization state of this animation.
	 */
	public void reset() {
		mInitialized = false;
		mCycleFlip = false;
		mRepeated = 0;
		mMore = true;
		mOneMoreTime = true;
	}

	/**
	 * Cancel the animation. Cancelling an animation invokes the animation
	 * listener, if set, to notify the end of the animation. If you cancel an
	 * animation manually, you must call {@link #reset()} before starting the
	 * animation again.
	 * 
	 * @see #reset()
	 * @see #start()
	 * @see #startNow()
	 */
	public void cancel() {
		if (mStarted && !mEnded) {
			if (mListener != null) {
				mListener.onAnimationEnd(this);
			}
			mEnded = true;
		}
		// no extra frames
		mStartTime = Long.MIN_VALUE;
		mOneMoreTime = false;
		mMore = false;
	}

	/**
	 * Returns true if this animation is initialized.
	 * 
	 * @return True if the animation is initialized after {@link #initialize()}.
	 * 
	 * @see #reset()
	 * @see #start()
	 * @see #startNow()
	 * @see #cancel()
	 */
	public boolean isInitialized() {
		return mInitialized;
	}

	/**
	 * Gets the animation's interpolator.
	 * 
	 * @return The animation's interpolator.
	 */
	public Interpolator getInterpolator() {
		return mInterpolator;
	}

	/**
	 * Gets the duration of this animation.
	 * 
	 * @return The length of the animation, in milliseconds.
	 */
	public long getDuration() {
		return mDuration;
	}

	/**
	 * Gets the time in milliseconds at which the animation must start.
	 * 
	 * @return The millisecond at which the animation must start.
	 */
	public long getStartTime() {
		return mStartTime;
	}

	/**
	 * Gets the delay in milliseconds that this animation must wait before
	 * starting.
	 * 
	 * @return The delay in milliseconds.
	 */
	public long getStartOffset() {
		return mStartOffset;
	}

	/**
	 * Gets the time in frames at which the animation must start.
	 * 
	 * @return The number of key frame at which the animation must start.
	 */
	public int getStartFrameOffset() {
		return mStartFrameOffset;
	}

	/**
	 * Gets the animation repeat mode. Defines frames scrolling direction: in
	 * {@link #REVERSE} mode scroll reverses every odd repeat, in
	 * {@link #RESTART} mode it starts over.
	 * 
	 * @return {@link #REVERSE} - reverse scrolling, {@link #RESTART} - immediate
	 *         repeating.
	 * 
	 * @see #setRepeatMode(int)
	 * @see #setRepeatCount(int)
	 * @see #getRepeatCount()
	 */
	public int getRepeatMode() {
		return mRepeatMode;
	}

	/**
	 * Gets how many times the animation is repeated.
	 * 
	 * @return The number of times the animation is repeated.
	 * 
	 * @see #setRepeatCount(int)
	 * @see #setRepeatMode(int)
	 * @see #getRepeatMode()
	 */
	public int getRepeatCount() {
		return mRepeatCount;
	}

	/**
	 * If fillBefore is true, prepare animation transform to match first frame
	 * before starting it.
	 * 
	 * @return true if fillBefore is set for the animation
	 */
	public boolean isFillBefore() {
		return mFillBefore;
	}

	/**
	 * If fillAfter is true, prepare animation transform to match final frame
	 * after animation ends.
	 * 
	 * @return true if fillAfter is set for the animation
	 */
	public boolean isFillAfter() {
		return mFillAfter;
	}

	/**
	 * Starts the animation the first time
	 * {@link #getTransformation(long, BGLAnimatable)} is called.
	 */
	public void start() {
		setStartTime(-1);
	}

	/**
	 * Starts the animation at the current animation time.
	 */
	public void startNow() {
		setStartTime(AnimationUtils.currentAnimationTimeMillis());
	}

	/**
	 * Sets the acceleration curve for this animation. Defaults to an
	 * {@link AccelerateDecelerateInterpolator}.
	 * 
	 * @param i
	 *            The interpolator which defines the acceleration curve
	 */
	public void setInterpolator(final Interpolator i) {
		mInterpolator = i;
	}

	/**
	 * When this animation should start. If the animation has not started
	 * already this method may be used to schedule start time for initialized
	 * animations.
	 * 
	 * @see #setStartFrameOffset(int)
	 * 
	 * @param startTimeMillis
	 *            The time (in milliseconds) at which the animation must
	 *            start, or -1 to start on the next frame. To apply offset use
	 *            {@link #setStartOffset(long)}.
	 */
	public void setStartTime(final long startTimeMillis) {
		mStartTime = startTimeMillis;
		mEnded = false;
		mStarted = false;
		mCycleFlip = false;
		mRepeated = 0;
		mMore = true;
	}

	/**
	 * Sets the animation listener which will be notified of the animation's
	 * lifecycle events.
	 * 
	 * @param listener
	 *            The listener to notify when this animation is repeated, ended,
	 *            or started
	 */
	public void setAnimationListener(final BGLAnimationListener listener) {
		mListener = listener;
	}

	/**
	 * Sets the optional animating objects callbacks {@link AnimatingCallback},
	 * which will be called every time before the animation updates and after.
	 * 
	 * @param callback
	 *            The callback to call every time the animation updates
	 */
	public void setAnimatingCallback(final AnimatingCallback<T> callback) {
		mCallback = callback;
	}

	/**
	 * Sets how many milliseconds the animation must wait before starting. This
	 * method is usually used for animations that are to execute in a sequence.
	 * 
	 * @param startOffset
	 *            How many milliseconds the animation must wait before starting.
	 */
	public void setStartOffset(final long startOffset) {
		mStartOffset = startOffset;
	}

	/**
	 * Sets how many frames the animation must wait before starting.
	 * 
	 * @param framesOffset
	 *            How many frames the animation must wait before starting.
	 */
	public void setStartFrameOffset(final int framesOffset) {
		mStartFrameOffset = framesOffset;
	}

	/**
	 * Sets the amount of time (in milliseconds) that the animation should take
	 * to complete. The duration cannot be negative.
	 * 
	 * @param durationMillis
	 *            Duration of the animation; an
	 *            {@link IllegalArgumentException} is thrown if it is negative
	 */
	public void setDuration(final long durationMillis) {
		if (durationMillis < 0) {
			throw new IllegalArgumentException("Animation duration cannot be negative");
		}
		mDuration = durationMillis;
	}

	/**
	 * Sets the repeat mode for the animation.
	 * 
	 * If {@link #setRepeatCount(int) setRepeatCount()} is not called
	 * the repeat mode is not used.
	 * 
	 * @param repeatMode
	 *            The animation repeat mode, either {@link #REVERSE} or
	 *            {@link #RESTART}.
	 */
	public void setRepeatMode(final int repeatMode) {
		mRepeatMode = repeatMode;
	}

	/**
	 * When this animation should repeat. If {@code repeatCount} is 0, the
	 * animation is played only once.
	 * 
	 * @see #setRepeatMode(int)
	 * 
	 * @param repeatCount
	 *            Defines how many times the animation should repeat. The value
	 *            can be set to {@link #INFINITE} to loop the animation
	 *            continuously.
	 */
	public void setRepeatCount(final int repeatCount) {
		// Every negative count is stored as INFINITE.
		if (repeatCount < 0) {
			mRepeatCount = INFINITE;
		} else {
			mRepeatCount = repeatCount;
		}
	}

	/**
	 * If fillEnabled is true, fillBefore and fillAfter are taken into account
	 * when the animation is outside its running time.
	 * 
	 * @param fillEnabled
	 *            true if fillEnabled should be used for the animation
	 */
	public void setFillEnabled(final boolean fillEnabled) {
		mFillEnabled = fillEnabled;
	}

	/**
	 * If fillBefore is true, the transformation is applied before the
	 * animation has started.
	 * 
	 * @param fillBefore
	 *            true if the animation should take effect before it starts,
	 *            otherwise false.
	 */
	public void setFillBefore(final boolean fillBefore) {
		mFillBefore = fillBefore;
	}

	/**
	 * If fillAfter is true, the transformation that this animation performed
	 * will persist when it is finished.
	 * 
	 * @param fillAfter
	 *            true if the animation should apply after it completes
	 */
	public void setFillAfter(final boolean fillAfter) {
		mFillAfter = fillAfter;
	}

	/**
	 * Ensure that the interpolator is set. It will be set to
	 * an {@link AccelerateDecelerateInterpolator}.
	 */
	protected void ensureInterpolator() {
		if (mInterpolator == null) {
			mInterpolator = new AccelerateDecelerateInterpolator();
		}
	}

	/**
	 * Has the animation started.
	 * 
	 * @return true if this animation has started, false otherwise
	 * 
	 * @see #hasEnded()
	 */
	public boolean hasStarted() {
		return mStarted;
	}

	/**
	 * Has the animation ended.
	 * 
	 * @see #hasStarted()
	 * 
	 * @return true having this animation ended, false otherwise
	 */
	public boolean hasEnded() {
		return mEnded;
	}

	/**
	 * Advances the animation to the given time and applies the resulting
	 * transformation to the given object.
	 * 
	 * @param currentTime
	 *            Where we are in the animation, in milliseconds.
	 * @param handle
	 *            The object the transformation is applied to.
	 * @return True if the animation needs more frames, false otherwise.
	 */
	public boolean getTransformation(long currentTime, T handle) {

		// -1 means "start on the next frame"; the first call takes its time as the start and
		// resets the frame counter.
		if (mStartTime == -1) {
			mCurrentFrame = 0;
			mStartTime = currentTime;
			// A -1 seen after a completed cycle marks a repeat rather than the first start; with
			// INFINITE the counter stays at zero, so a cycle that has started marks it.
			if ((mRepeatCount > 0 && mRepeated > 0 || mRepeatCount == INFINITE && mStarted)
					&& mListener != null) {
				mListener.onAnimationRepeat(this);
			}
		}

		final long startOffset = getStartOffset();
		final long duration = mDuration;
		float normalizedTime;
		if (duration != 0) {
			// Negative before the start offset elapses and above 1 past the end; for example,
			// start 1000, offset 200, duration 400 at time 1400 gives 0.5.
			normalizedTime = ((float) (currentTime - (mStartTime + startOffset))) / duration;
		} else if (mInterpolator instanceof KeyFrameInterpolator) {
			// frames mode is activated if the duration equals to zero
			int frame = mCurrentFrame - mStartFrameOffset;
			if (frame < 0) {
				// Frames before the start frame offset hold at the first value.
				normalizedTime = 0.0f;
			} else {
				// key frame animation is activated through the interpolator
				normalizedTime = frame * ((KeyFrameInterpolator) mInterpolator).getTimeStep();
			}
			// count each frame
			mCurrentFrame++;
		} else {
			// time is a breakpoint for duration = 0 case
			normalizedTime = (currentTime < mStartTime) ? 0.0f : 1.0f;
		}
		// Computed before clamping, so an out-of-range time still marks the cycle as finished.
		final boolean expired = normalizedTime >= 1.0f;
		mMore = !expired;

		// With fill disabled the time is clamped first, so the range check below always passes and
		// the transformation is applied.
		if (!mFillEnabled)
			normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);

		// With fill enabled, times outside 0..1 are applied only when fillBefore or fillAfter
		// allows it.
		if ((normalizedTime >= 0.0f || mFillBefore) && (normalizedTime <= 1.0f || mFillAfter)) {
			if (!mStarted) {
				if (mListener != null) {
					mListener.onAnimationStart(this);
				}
				mStarted = true;
			}

			if (mFillEnabled) {
				normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);
			}

			// In REVERSE mode every second cycle runs from 1 back to 0.
			if (mCycleFlip) {
				normalizedTime = 1.0f - normalizedTime;
			}

			final float interpolatedTime = mInterpolator.getInterpolation(normalizedTime);
			if (mCallback != null) {
				mCallback.onPreAnimating(handle);
			}
			applyTransformation(interpolatedTime, handle);
			if (mCallback != null) {
				mCallback.onPostAnimating(handle);
			}
		}

		if (expired) {
			// An INFINITE count of -1 never equals mRepeated, which only grows for positive
			// counts, so such an animation never ends by itself.
			if (mRepeatCount == mRepeated) {
				// Guards against a second end callback when frames keep being requested after the
				// end.
				if (!mEnded) {
					mEnded = true;
					if (mCallback != null) {
						mCallback.onPreAnimating(handle);
					}
					applyEndTransformation(handle);
					if (mCallback != null) {
						mCallback.onPostAnimating(handle);
					}
					if (mListener != null) {
						mListener.onAnimationEnd(this);
					}
				}
			} else {
				// With INFINITE the counter stays at zero, so it cannot overflow.
				if (mRepeatCount > 0) {
					mRepeated++;
				}

				if (mRepeatMode == REVERSE) {
					mCycleFlip = !mCycleFlip;
				}

				// restart on the next call, which also reports the repeat
				mStartTime = -1;
				mMore = true;
			}
		}
		// One extra frame returns true after the animation finishes, so the caller draws the final
		// state; cancel clears this flag so no extra frame follows.
		if (!mMore && mOneMoreTime) {
			mOneMoreTime = false;
			return true;
		} else {
			return mMore;
		}
	}

	/**
	 * Animation base callback for progress listening.
	 */
	public static interface BGLAnimationListener {
		/**
		 * Notifies when the animation has ended. Invoked just after
		 * {@code #applyEndTransformation(T)}, or on cancel.
		 * 
		 * @see #start()
		 */
		public void onAnimationEnd(BGLAnimation<?> animation);

		/**
		 * Notifies when the animation has started. Invoked just before
		 * {@code #applyTransformation(float, T)}.
		 * 
		 * @see #start()
		 */
		public void onAnimationStart(BGLAnimation<?> animation);

		/**
		 * Notifies of the animation repeat. Invoked when the next cycle
		 * begins.
		 */
		public void onAnimationRepeat(BGLAnimation<?> animation);
	}

	/**
	 * Animation callback for {@link #getTransformation(long, BGLAnimatable)}.
	 * Provides callbacks just after and before applying of transformation.
	 */
	public static interface AnimatingCallback<T> {
		/**
		 * Invoked just before a transformation is applied.
		 */
		public void onPreAnimating(T object);

		/**
		 * Invoked just after a transformation is applied.
		 */
		public void onPostAnimating(T object);
	}

	/**
	 * Applies the final transformation once the animation has ended.
	 * 
	 * @param handle
	 *            Transformation object used by the class
	 */
	protected void applyEndTransformation(T handle) {
	}

	/**
	 * Applies a transformation for an animation that has been started.
	 * 
	 * @param interpolatedTime
	 *            Interpolated time of the animation.
	 * @param handle
	 *            Transformation object used by the class
	 */
	protected void applyTransformation(float interpolatedTime, T handle) {
	}
}
