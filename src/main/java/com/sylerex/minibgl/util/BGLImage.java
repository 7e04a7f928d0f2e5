/*
 * Draws a native MiniBgl image, loaded from a Bitmap or by name, in a screen rectangle whose
 * top-left is the position and whose size is the image size times the scale. Both public
 * constructors throw unless loading returns 0, then size the rectangle from getImageInfo. draw
 * runs the animation step on every call and issues the native draw only while visible. Touch
 * handling pairs ACTION_DOWN and ACTION_UP, and a click fires only when both land inside the
 * rectangle.
 */
package com.sylerex.minibgl.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.sylerex.opengles.BglImageInfo;
import com.sylerex.opengles.MiniBgl;

/**
 * This is a wrap of MiniBGL image.
 */
public class BGLImage extends BGLAbstractAnimatable implements BGLTouchable
{
	private static final String					TAG							= "BGLImage";

	private boolean								mIsVisisble					= true;
	protected int								mAlpha						= 65536;
	protected int								mAngle						= 0;
	protected Rect								mRect						= new Rect(0, 0, 0, 0);
	private Point								mTemp						= new Point(0, 0);
	protected PointF							mScaleF						= new PointF(1.0f, 1.0f);
	/**
	 * EGL_FixedFromFloat form of mScaleF, kept in step by setScale and passed to the native draw.
	 */
	protected Point								mScale						= new Point(65536, 65536);
	protected BglImageInfo						mInfo						= null;
	private boolean								isTouching					= false;
	protected BGLTouchable.OnClickListener	mOnClickListener			= null;
	protected boolean							isClickable					= true;
	private boolean								mImageLoaded;

	private BGLImage()
	{
		super();
		mImageLoaded = false;
	}

	public BGLImage(Bitmap bitmap)
	{
		super();
		int ret = MiniBgl.bglNewImageFromBitmap(bitmap, 1, this);
		mImageLoaded = (ret == 0) ? true : false;
		if (!mImageLoaded)
		{
			throw new RuntimeException("create bgl image from bitmap failed!");
		}
		BglImageInfo info = getImageInfo();
		mRect.set(0, 0, info.m_width, info.m_height);
	}

	public BGLImage(String imageName)
	{
		super();
		int ret = MiniBgl.bglNewImage(imageName, this);
		mImageLoaded = (ret == 0) ? true : false;
		if (!mImageLoaded)
		{
			throw new RuntimeException("image : " + imageName + " does not exist!");
		}
		BglImageInfo info = getImageInfo();
		mRect.set(0, 0, info.m_width, info.m_height);
	}

	/**
	 * Releases the native image if it is loaded.
	 */
	public void delete()
	{
		// The flag makes repeated calls harmless; afterwards draw does nothing and getImageInfo
		// returns null.
		if (mImageLoaded)
		{
			MiniBgl.bglDeleteImage(this);
			mImageLoaded = false;
		}
	}

	/**
	 * Keeps the top-left corner and resizes from the image size held in mInfo: width 100 with sx
	 * 1.5 sets right to left + 150.
	 */
	public void setScale(float sx, float sy)
	{
		mScaleF.set(sx, sy);
		mScale.set(MiniBgl.EGL_FixedFromFloat(sx), MiniBgl.EGL_FixedFromFloat(sy));
		int x = mRect.left;
		int y = mRect.top;
		mRect.set(x, y, (int) (mInfo.m_width * mScaleF.x) + x,
				(int) (mInfo.m_height * mScaleF.y) + y);
	}

	public PointF getScale()
	{
		return mScaleF;
	}

	/**
	 * Set the alpha of the image
	 * 
	 * @param alpha
	 *            (0~1)
	 */
	@Override
	public void setAlpha(float alpha)
	{
		mAlpha = MiniBgl.EGL_FixedFromFloat(alpha);
	}

	/**
	 * Set visibility of the image
	 * 
	 * @param visible
	 *            Visible if true
	 */
	public void setVisibility(boolean visible)
	{
		mIsVisisble = visible;
	}

	public boolean isVisible()
	{
		return mIsVisisble;
	}

	/**
	 * @return true if image is loaded
	 */
	public boolean isLoaded()
	{
		return mImageLoaded;
	}

	/**
	 * @return The image info structure, or null if the image is not loaded
	 */
	public BglImageInfo getImageInfo()
	{
		BglImageInfo info = null;
		if (mImageLoaded)
		{
			// One info object is reused and refilled by the native call each time, so references
			// returned earlier see the new values.
			if (mInfo == null)
			{
				mInfo = new BglImageInfo();
			}
			info = mInfo;
			int ret = MiniBgl.bglGetImageInfo(this, info);
			if (ret != 0)
			{
				throw new RuntimeException("get image info of handle : " + getHandle()
						+ " failed!");
			}
		}
		return info;
	}

	public void draw()
	{
		if (mImageLoaded)
		{
			onAnimationControl();
			if (mIsVisisble)
			{
				MiniBgl.bglDrawImage(this, mRect.left, mRect.top, mScale.x, mScale.y, mAlpha);
			}
		}
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean res = false;
		BGLImage image;
		if(o instanceof BGLImage)
		{
			image = (BGLImage)o;
			res = image.getHandle() == this.getHandle() ? true : false;
		}
		else
		{
			res = super.equals(o);
		}
		return res;
	}
	
	public void setPosition(BGLFloatVector pos, int flag)
	{
		// Casts truncate toward zero, and offsetTo keeps the rectangle's size.
		int x = (int) pos.mX;
		int y = (int) pos.mY;
		mRect.offsetTo(x, y);
	}

	public android.graphics.Point getPosition()
	{
		// Returns the shared mTemp, overwritten on each call; callers must copy it to keep it.
		mTemp.set(mRect.left, mRect.top);
		return mTemp;
	}

	@Override
	public void control()
	{
		onAnimationControl();
	}

	public void setClickable(boolean clickable)
	{
		this.isClickable = clickable;
	}
	
	public boolean isClickable()
	{
		return this.isClickable;
	}

	public void setOnClickListener(BGLTouchable.OnClickListener listener)
	{
		mOnClickListener = listener;
	}
	
	public boolean onTouchEvent(BGLCamera c, MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// An invisible image declines the press and leaves isTouching unchanged.
				if(!mIsVisisble)
					return false;
				else
					isTouching = rayHitImage(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				if (isTouching)
				{
					if (isClickable && mOnClickListener != null)
					{
						// The release must also land on the image, so moving off it before lifting
						// cancels the click.
						if (rayHitImage(x, y))
						{
							mOnClickListener.onClick(this);
						}
					}
				}
				// Reports whether the press started on the image, whether or not a click fired.
				boolean touched = isTouching;
				isTouching = false; // always reset...
				return touched;
		}
		// Other actions, moves included, report whether the current press began on the image.
		return isTouching;
	}
	
	public boolean rayHitImage(int x, int y)
	{
		// Rect.intersects with a zero-size rectangle uses strict comparisons, so edge pixels miss:
		// in (0,0,100,50), point (0,10) misses and (1,1) hits.
		return mRect.intersects(x, y, x, y);
	}
}
