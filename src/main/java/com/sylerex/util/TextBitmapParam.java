/*
 * Holds what TextBitmap needs to draw text into a bitmap. The constructor sets size, font, style,
 * alignment and text, and setters adjust colors, bold and line clipping before TextBitmap reads
 * the package-private fields.
 */
package com.sylerex.util;

/**
 * What TextBitmap draws: the bitmap size and format, the text, its font size, style, colors and
 * alignment.
 */
public class TextBitmapParam {
	int mBitmapWidth;
	int mBitmapHeight;
	int mFontsize;
	TextBitmap.Style mStyle;
	TextBitmap.Align mAlign;
	TextBitmap.VAlign mValign;
	String mText;
	int mColor;
	int mOutlineColor;
	boolean mBlod = false;
	boolean mMultiline = false;
	TextBitmap.Format mFmt = TextBitmap.Format.RGBA_8888;
	TextBitmap.SingleLineClip mLineClip = TextBitmap.SingleLineClip.FIT;
	int mLineClipWidth;
	int mLineClipHeight;

	public TextBitmapParam(int bitmapWidth, int bitmapHeight, int fontSize, TextBitmap.Style style,
			TextBitmap.Align align, TextBitmap.VAlign valign, String text) {
		// The line clip area starts as the whole bitmap.
		mBitmapWidth = mLineClipWidth = bitmapWidth;
		mBitmapHeight = mLineClipHeight = bitmapHeight;
		mFontsize = fontSize;
		mStyle = style;
		mAlign = align;
		mValign = valign;
		mText = text;
	}

	public void setColor(int argb) {
		mColor = argb;
	}

	public void setOutlineColor(int argb) {
		mOutlineColor = argb;
	}

	public void setLineClip(TextBitmap.SingleLineClip clip) {
		mLineClip = clip;
	}

	public void setBlod(boolean bold) {
		mBlod = bold;
	}

	/**
	 * The bitmap starts transparent.
	 */
	int getEraseColor() {
		// 0 as ARGB has zero alpha, and mColor and mOutlineColor also stay 0 until set.
		return 0;
	}

	TextBitmap.Format getFormat() {
		return mFmt;
	}
}
