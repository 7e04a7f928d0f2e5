/*
 * Keeps a w by h grid of flags packed row by row into ints, 32 flags per word. Init sizes and
 * clears the array and must run before any bit call, since m_bits is null until then. SetPosition
 * places the grid's top-left corner so IsSetXY can test absolute coordinates.
 */
package com.sylerex.music.util;

import java.util.Arrays;

public class BitSetMap
{
	
	private static final int BITS_PERWORD  = 32;
	private static final int BITS_SHIFT    = 5;
	private static final int BITS_MASK     = 0x1F;
	private int[] m_bits  = null;
	private int m_ArraySize;
	private int m_w,m_h,m_x,m_y;
	
	public BitSetMap(){
		
		m_bits = null;
		m_w = m_h = 0;
		m_x = m_y = 0;
	}
	public boolean Init( int w, int h )
	{
		int numberOfBits = w*h;
		m_w = w;
		m_h = h;
		// The +1 word covers any remainder: w=10, h=10 gives 100/32=3, plus 1 = 4 words, or 128
		// bits.
		m_ArraySize = numberOfBits / BITS_PERWORD + 1;
		m_bits = new int[m_ArraySize];
		Arrays.fill(m_bits, 0);
		ClearAll();
		return true;
	}
	
	public void SetPosition( int x, int y )
	{
		m_x = x;
		m_y = y;
	}
	public void ClearAll()
	{
		Arrays.fill(m_bits, 0);
	}
	
	public void SetAll()
	{
		Arrays.fill(m_bits, -1);
	}
	
	public void Clear( int bitNumber )
	{
		m_bits[ bitNumber >> BITS_SHIFT ] &= ~(1 << ( bitNumber & BITS_MASK ));
		return;
	}
	public void Set( int bitNumber )
	{
		m_bits[ bitNumber >> BITS_SHIFT ] |= 1 << ( bitNumber & BITS_MASK );
		return;
	}
	
	public boolean IsSet( int bitNumber )
	{
		int iGet;
		
		iGet = ( m_bits[ bitNumber >> BITS_SHIFT ] & ( 1 << ( bitNumber & BITS_MASK ) ) );
		return ( iGet != 0 );
	}

	public boolean IsSetXY( int x, int y )
	{
		int t,l,r,b;
		
		t      = m_y;
		l      = m_x;
		r 	   = m_x + m_w;
		b	   = m_y + m_h;
		
		if ( x < r && x >= l && y < b && y >= t )
		{
			x -= m_x;
			y -= m_y;
			
			// Row-major index on local coordinates: with position (5,5) and w=10, point (7,8)
			// becomes (2,3) and bit 32, which is word 1, bit 0.
			int bitNumber = x + m_w * y;
			
			return IsSet( bitNumber );
		}
		return false;
	}
	
	public int GetArraySize ()
	{
		return m_ArraySize;
	}
	
	public int[] GetbitsArray(){
		return m_bits;
	}
}
