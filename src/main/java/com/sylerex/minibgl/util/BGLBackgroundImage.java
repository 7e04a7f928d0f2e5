package com.sylerex.minibgl.util;

import android.util.Log;

import com.sylerex.opengles.BglImageInfo;

/**
 * A specialized image as the background image.
 *
 */

public class BGLBackgroundImage extends BGLImage {
	
	/**
	 * The background image will be scale up or down to cover the entire screen
	 * when the method {@code initWithScreenSize} is called. 
	 * @param imageName
	 */
	public BGLBackgroundImage(String imageName) {
		super(imageName);
	}

	
	/**
	 * Width and height are scaled separately, so the aspect ratio is not kept; e.g. a 480x320
	 * image on an 800x480 screen gives sx 1.667, sy 1.5.
	 */
	public void initWithScreenSize(int screenWidth, int screenHeight)
	{
		BglImageInfo imageInfo = getImageInfo();
		if(imageInfo != null)
		{
			float imageWidth = imageInfo.m_width;
			float imageHeight = imageInfo.m_height;
			float sx = screenWidth / imageWidth;
			float sy = screenHeight / imageHeight;
			
			setScale(sx, sy);
			
			Log.e("debug", "background image scaleX : "  + sx  + ", scaleY : " + sy);
		}
	}
}
