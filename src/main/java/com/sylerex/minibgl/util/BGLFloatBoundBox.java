/*
 * Axis-aligned 3D box kept two ways: min and max corner vectors, and one Bound interval per axis
 * built from them by init. Constructors and set call init, which first swaps any axis whose min
 * exceeds max, so every interval has min no greater than max. Containment and intersects read the
 * corner vectors, while getIntersection narrows copied intervals and writes them back with
 * initFromBound.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglBoundBox;

public class BGLFloatBoundBox
{
	/**
	 * Closed interval on one axis; every comparison here includes the end points unless the method
	 * name says Inside.
	 */
	private static class Bound
	{
		protected float	valueMin;
		protected float	valueMax;

		public Bound(float min, float max)
		{
			valueMin = min;
			valueMax = max;
		}

		public void setValue(float min, float max)
		{
			valueMin = min;
			valueMax = max;
		}

		/**
		 * True when either end of one interval lies in the other, so touching intervals count:
		 * [0,2] and [2,5] intersect because 2 is in both.
		 */
		public boolean intersects(Bound b)
		{
			return (containsValue(b.valueMax) || containsValue(b.valueMin))
					| (b.containsValue(valueMin) || b.containsValue(valueMax));
		}

		public boolean containsValue(float v)
		{
			return v >= valueMin && v <= valueMax;
		}

		public boolean containsValueInside(float v)
		{
			return v > valueMin && v < valueMax;
		}

		public boolean contains(Bound b)
		{
			return this.containsValue(b.valueMax) && this.containsValue(b.valueMin);
		}

		public boolean containsInside(Bound b)
		{
			return this.containsValueInside(b.valueMax) && this.containsValueInside(b.valueMin);
		}

		/**
		 * True when b lies within this interval and exactly one end of b sits on an edge: in
		 * [0,4], b=[0,2] gives true, [1,3] false (both ends inside), [0,4] false (neither).
		 */
		public boolean containsInOneBound(Bound b)
		{
			boolean containsOneSide = this.contains(b);
			if (containsOneSide)
			{
				containsOneSide = this.containsValueInside(b.valueMax)
						^ this.containsValueInside(b.valueMin);
			}
			return containsOneSide;
		}

		/**
		 * Narrows this interval in place to the overlap and returns it; if b already holds it or
		 * they do not meet, it stays as is. Example: [0,4] with [2,6] becomes [2,4].
		 */
		public Bound intersect(Bound b)
		{
			if (this.intersects(b) && !b.contains(this))
			{
				valueMin = Math.max(valueMin, b.valueMin);
				valueMax = Math.min(valueMax, b.valueMax);
			}

			return this;
		}
	}

	/**
	 * Snapshots of the corners taken by init; changes made later through the getMin or getMax
	 * vectors reach these only after set or init runs.
	 */
	protected Bound				mBoundX;
	protected Bound				mBoundY;
	protected Bound				mBoundZ;

	protected BGLFloatVector	m_BB_Min;
	protected BGLFloatVector	m_BB_Max;

	private BGLFloatVector		mTemp	= null;

	/**
	 * Keeps the given vectors, not copies, so init's swap also reorders the caller's vectors.
	 */
	public BGLFloatBoundBox(BGLFloatVector min, BGLFloatVector max)
	{
		this.m_BB_Min = min;
		this.m_BB_Max = max;
		init();
	}

	public BGLFloatBoundBox(BglBoundBox box)
	{
		this.m_BB_Min = new BGLFloatVector(box.m_BB_Min);
		this.m_BB_Max = new BGLFloatVector(box.m_BB_Max);
		init();
	}

	public void set(BGLFloatVector min, BGLFloatVector max)
	{
		this.m_BB_Min = min;
		this.m_BB_Max = max;
		init();
	}

	/**
	 * Example: min (3,0,0) and max (1,2,2) become min (1,0,0) and max (3,2,2) before the intervals
	 * are rebuilt.
	 */
	public void init()
	{
		if (m_BB_Min.mX > m_BB_Max.mX)
		{
			float temp = m_BB_Max.mX;
			m_BB_Max.mX = m_BB_Min.mX;
			m_BB_Min.mX = temp;
		}
		if (m_BB_Min.mY > m_BB_Max.mY)
		{
			float temp = m_BB_Max.mY;
			m_BB_Max.mY = m_BB_Min.mY;
			m_BB_Min.mY = temp;
		}
		if (m_BB_Min.mZ > m_BB_Max.mZ)
		{
			float temp = m_BB_Max.mZ;
			m_BB_Max.mZ = m_BB_Min.mZ;
			m_BB_Min.mZ = temp;
		}

		mBoundX = new Bound(m_BB_Min.mX, m_BB_Max.mX);
		mBoundY = new Bound(m_BB_Min.mY, m_BB_Max.mY);
		mBoundZ = new Bound(m_BB_Min.mZ, m_BB_Max.mZ);
	}

	private void initFromBound()
	{
		m_BB_Min.mX = mBoundX.valueMin;
		m_BB_Max.mX = mBoundX.valueMax;
		m_BB_Min.mY = mBoundY.valueMin;
		m_BB_Max.mY = mBoundY.valueMax;
		m_BB_Min.mZ = mBoundZ.valueMin;
		m_BB_Max.mZ = mBoundZ.valueMax;
	}

	public BGLFloatVector getMin()
	{
		return m_BB_Min;
	}

	public BGLFloatVector getMax()
	{
		return m_BB_Max;
	}

	public BGLFloatVector getDiagonalVector(BGLFloatVector v)
	{
		if (v == null)
		{
			v = new BGLFloatVector();
		}
		v.setAs(m_BB_Max).substract(m_BB_Min);
		return v;
	}

	public BGLFloatBoundBox clone()
	{
		return new BGLFloatBoundBox(new BGLFloatVector(m_BB_Min), new BGLFloatVector(m_BB_Max));
	}

	public BGLFloatVector getCenter()
	{
		BGLFloatVector center = new BGLFloatVector(m_BB_Min);
		// Center is min plus half the diagonal: corners (0,0,0) and (2,4,6) give (1,2,3).
		center.add(getDiagonalVector(null).scale(0.5f));
		return center;
	}

	public boolean contains(BGLFloatBoundBox box)
	{
		return (box.m_BB_Min.getX() >= m_BB_Min.getX()
				&& box.m_BB_Max.getX() <= m_BB_Max.getX())
				& (box.m_BB_Min.getY() >= m_BB_Min.getY()
						&& box.m_BB_Max.getY() <= m_BB_Max.getY())
				& (box.m_BB_Min.getZ() >= m_BB_Min.getZ()
						&& box.m_BB_Max.getZ() <= m_BB_Max.getZ());
	}

	public boolean contains(BGLFloatVector pos)
	{
		return (pos.getX() >= m_BB_Min.getX() && pos.getX() <= m_BB_Max.getX())
				& (pos.getY() >= m_BB_Min.getY() && pos.getY() <= m_BB_Max.getY())
				& (pos.getZ() >= m_BB_Min.getZ() && pos.getZ() <= m_BB_Max.getZ());
	}

	/**
	 * Tests X, then Y, then Z, stopping at the first axis without overlap; the two scratch Bounds
	 * are reused across axes.
	 */
	public boolean intersects(BGLFloatBoundBox box)
	{
		Bound boundSelf = new Bound(m_BB_Min.getX(), m_BB_Max.getX());
		Bound boundBox = new Bound(box.m_BB_Min.getX(), box.m_BB_Max.getX());
		boolean isIntersected = boundSelf.intersects(boundBox);

		if (isIntersected)
		{
			boundSelf.setValue(m_BB_Min.getY(), m_BB_Max.getY());
			boundBox.setValue(box.m_BB_Min.getY(), box.m_BB_Max.getY());

			isIntersected = boundSelf.intersects(boundBox);

			if (isIntersected)
			{
				boundSelf.setValue(m_BB_Min.getZ(), m_BB_Max.getZ());
				boundBox.setValue(box.m_BB_Min.getZ(), box.m_BB_Max.getZ());

				isIntersected = boundSelf.intersects(boundBox);
			}
		}
		return isIntersected;
	}

	public final static BGLFloatVector getBoundCenterDistance(BGLFloatBoundBox from,
			BGLFloatBoundBox to)
	{
		BGLFloatVector v = to.getCenter();
		v.substract(from.getCenter());
		return v;
	}

	public final BGLFloatVector getSubtractionFromCenter(BGLFloatVector pos)
	{
		BGLFloatVector v = getCenter();
		pos.substract(v);
		return v;
	}

	/**
	 * Works on a copy built from this box's corners, so neither box changes; returns null when the
	 * boxes do not meet.
	 */
	public BGLFloatBoundBox getIntersection(BGLFloatBoundBox box)
	{
		BGLFloatBoundBox b;
		if (intersects(box))
		{
			b = new BGLFloatBoundBox(new BGLFloatVector(m_BB_Min), new BGLFloatVector(m_BB_Max));
			b.mBoundX.intersect(box.mBoundX);
			b.mBoundY.intersect(box.mBoundY);
			b.mBoundZ.intersect(box.mBoundZ);

			b.initFromBound();
		}
		else
		{
			b = null;
		}

		return b;
	}

	/**
	 * X extent times Y extent, reusing mTemp instead of a new vector per call: corners (0,0,0) and
	 * (2,3,5) give 6.
	 */
	public float getXYSize()
	{
		mTemp = getDiagonalVector(mTemp);
		return mTemp.mX * mTemp.mY;
	}
}
