/*
 * Handle wrapper whose equals treats any BglHandle with the same getHandle value as equal.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglHandle;

/**
 * 扩展BglHandle类，便于使用equals()
 * 
 * 
 */
public class BGLHandle extends BglHandle
{
	public boolean equals(Object o)
	{
		boolean res = false;
		BglHandle h;
		if (o instanceof BglHandle)
		{
			h = (BglHandle) o;
			res = h.getHandle() == this.getHandle() ? true : false;
		}
		return res;
	}
}
