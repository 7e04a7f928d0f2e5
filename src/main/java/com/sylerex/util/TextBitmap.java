/*
 * Renders a string into a newly allocated bitmap of fixed size and pixel format, with fill,
 * outline or emboss styling and horizontal and vertical placement. createTextBitmap builds a Paint
 * from the parameter object with createPaint. It then either wraps the text with a StaticLayout
 * and draws it line by line, or draws it on one baseline, optionally clipped or ellipsized.
 * Outline and emboss draw twice with one Paint, first in the outline color and then in the main
 * color. The getTextBounds overloads measure text with matching settings.
 */
package com.sylerex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextBitmap {
	private TextBitmap() {}
	
	public enum Format {
		RGBA_4444,
		RGBA_8888,
		RGB_565
	}
	
	public enum Style {
		NORMAL,
		OUTLINE,
		EMBOSS
	}
	
	public enum Align {
		LEFT,
		RIGHT,
		CENTER
	}
	
	public enum VAlign {
		TOP,
		BOTTOM,
		VCENTER
	}
	
	public enum SingleLineClip {
		FIT,
		CLIP,
		ELLIPSIS
	}
	
	/**
	 * Any value other than RGBA_4444 or RGB_565, null included, maps to ARGB_8888.
	 */
	private static Bitmap.Config toBitmapConfig (Format fmt) {
		return (Format.RGBA_4444 == fmt) ? Bitmap.Config.ARGB_4444 : ((Format.RGB_565 == fmt) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
	}

	/**
	 * RGB_565 has no alpha channel, so the erase color gets a full alpha byte: 0x00336699 becomes
	 * 0xff336699, while the alpha formats keep it unchanged.
	 */
	private static  int getEraseColorMask (Format fmt) {
		return (Format.RGBA_4444 == fmt || Format.RGBA_8888 == fmt) ? 0 : 0xff000000;
	}

	/**
	 * The Paint is set up for the first drawing pass; OUTLINE and EMBOSS start in mOutlineColor,
	 * and the drawing code switches to mColor for the second pass.
	 */
	private static Paint createPaint (TextBitmapParam param)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(null);
		paint.setTextSize(param.mFontsize);
		paint.setColor(param.mColor);
		
		if (param.mStyle == Style.NORMAL) {
			paint.setStyle(Paint.Style.FILL);
		}
		else if (param.mStyle == Style.OUTLINE) {
			paint.setColor(param.mOutlineColor);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(2.f);
		}
		else if (param.mStyle == Style.EMBOSS) {
			paint.setColor(param.mOutlineColor);
		}
		
		if (param.mBlod) {
			paint.setFakeBoldText(true);
		}

		return paint;
	}
	
	private static Bitmap createTextBitmapMultiline (TextBitmapParam param, Paint paint)
	{
		float origin_x = 0.f;
		float origin_offset = 0.f;
		String outText = new String(param.mText);
		
		Bitmap bmp = Bitmap.createBitmap(param.mBitmapWidth, param.mBitmapHeight, toBitmapConfig(param.mFmt));
		bmp.eraseColor(param.getEraseColor() | getEraseColorMask(param.getFormat()));
        Canvas canvas = new Canvas();
        canvas.setBitmap(bmp);
       
        float descent = paint.descent();
        TextPaint tp = new TextPaint(paint);
        StaticLayout sl = new StaticLayout(outText.subSequence(0, outText.length()),
        		tp, param.mBitmapWidth - 2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.f, true);
        
        int line_count = sl.getLineCount();
        
        if (param.mValign == VAlign.VCENTER) {
        	// Example: bitmap height 100, layout height 60 and descent 8 give (100 - 60 + 8) / 2 =
        	// 24; TOP keeps the offset at 0.
        	origin_offset = (param.mBitmapHeight - sl.getHeight() + descent) / 2.f;
        }
        else if (param.mValign == VAlign.BOTTOM) {
        	origin_offset = param.mBitmapHeight - sl.getHeight() - 1;
        }
        
        // A layout taller than the bitmap starts at the top and is cut off at the bottom instead
        // of being shifted upward.
        if (origin_offset < 0.f) {
        	origin_offset = 0.f;
        }
        
        Rect bounds = new Rect();
        
        for (int i = 0; i < line_count; ++i) {
        	sl.getLineBounds(i, bounds);
        	int ls = sl.getLineStart(i);
        	int le = sl.getLineStart(i + 1);
        	
        	CharSequence outputLine = outText.subSequence(ls, le);
        	
        	// Subtracting descent moves from the bottom of the line box up to the baseline that
        	// drawText expects.
        	float origin_y = bounds.bottom + origin_offset - descent;
        	
        	if (param.mAlign == Align.LEFT) {
	        	origin_x = 2;
	        	paint.setTextAlign(Paint.Align.LEFT);
	        }
	        else {
	        	float textwidth = paint.measureText(outputLine, 0, le - ls);
	        	if (param.mAlign == Align.RIGHT) {
	        		// The line's right edge meets the bitmap's: a 40-pixel line in a 100-pixel
	        		// bitmap starts at x = 60.
	        		origin_x = param.mBitmapWidth - textwidth;
	        		paint.setTextAlign(Paint.Align.LEFT);
	        	}
	        	else if (param.mAlign == Align.CENTER) {
	        		// Integer division: a width of 101 centers at x = 50.
	        		origin_x = param.mBitmapWidth / 2;
	        		paint.setTextAlign(Paint.Align.CENTER);
	        	}
	        }        
	        
	        canvas.drawText(outputLine, 0, le - ls, origin_x, origin_y, paint);
	        
	        if (param.mStyle == Style.OUTLINE) {
	        	paint.setColor(param.mColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawText(outputLine, 0, le - ls, origin_x, origin_y, paint);
				// The Paint is shared by all lines, so the outline settings are restored here,
				// ready for the next line's first pass.
				paint.setColor(param.mOutlineColor);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(2.f);
	        }
	        else if (param.mStyle == Style.EMBOSS) {
	        	paint.setColor(param.mColor);
	        	// The main color is offset one pixel up and left, leaving an edge of outline color
	        	// below and to the right.
	        	canvas.drawText(outputLine, 0, le - ls, origin_x - 1, origin_y - 1, paint);
	        	paint.setColor(param.mOutlineColor);
	        }
        }
        
        return bmp;
	}
	
	public static Bitmap createTextBitmap (TextBitmapParam param)
	{
		if (param.mMultiline) {
			Paint paint = createPaint(param);
			// With mMultiline set, text narrower than the bitmap still takes the single-line path
			// below.
			if (paint.measureText(param.mText) >= param.mBitmapWidth) {
				return createTextBitmapMultiline(param, paint);
			}
		}
		
		Bitmap bmp;
		float origin_x = 0.f;
		float origin_y = 0.f;
		String outText = param.mText;
		
		bmp = Bitmap.createBitmap(param.mBitmapWidth,
				param.mBitmapHeight, toBitmapConfig(param.mFmt));

		bmp.eraseColor(param.getEraseColor() | getEraseColorMask(param.getFormat()));
        Canvas canvas = new Canvas();
        canvas.setBitmap(bmp);
       
        Paint paint = createPaint(param);
        
        float descent = paint.descent();
        if (param.mValign == VAlign.VCENTER) {
        	Rect rc = getTextBounds(param);
        	// Integer arithmetic: height 40 and bounds height 14 give (40 + 14) / 2 - 2 = 25. With
        	// mMultiline set, getTextBounds returns the layout height, not the glyph height.
        	origin_y = (param.mBitmapHeight + rc.height()) / 2 - 2;	
        }
        else if (param.mValign == VAlign.TOP) {
        	Rect rc = getTextBounds(param);
        	origin_y = rc.height();
        }
        else if (param.mValign == VAlign.BOTTOM) {
        	origin_y = param.mBitmapHeight - descent - 2;
        }
        
        if (param.mLineClip == SingleLineClip.CLIP) {
			// The clip rectangle starts at the top-left corner, and its size comes from
			// mLineClipWidth and mLineClipHeight, not from the bitmap size; FIT changes nothing.
			Rect rc = new Rect(0, 0, param.mLineClipWidth, param.mLineClipHeight);
			canvas.clipRect(rc);
        }
        else if (param.mLineClip == SingleLineClip.ELLIPSIS) {
        	TextPaint tp = new TextPaint(paint);
        	// Shortened with a trailing ellipsis to fit mBitmapWidth - 1 pixels; the alignment
        	// below measures the shortened text.
        	CharSequence csText = TextUtils.ellipsize(outText.subSequence(0, param.mText.length()),
        			tp, param.mBitmapWidth - 1, TextUtils.TruncateAt.END);
        	outText = csText.toString();
        }

        if (param.mAlign == Align.LEFT) {
        	origin_x = 2;
        	paint.setTextAlign(Paint.Align.LEFT);
        }
        else {
        	float textwidth = paint.measureText(outText);
        	if (param.mAlign == Align.RIGHT) {
        		origin_x = param.mBitmapWidth - textwidth;
        		paint.setTextAlign(Paint.Align.LEFT);
        	}
        	else if (param.mAlign == Align.CENTER) {
        		origin_x = param.mBitmapWidth / 2;
        		paint.setTextAlign(Paint.Align.CENTER);
        	}
        }        
        
        canvas.drawText(outText, origin_x, origin_y, paint);
        
        if (param.mStyle == Style.OUTLINE) {
        	paint.setColor(param.mColor);
			paint.setStyle(Paint.Style.FILL);
			// The fill pass needs stroke width 0 so the outline stroke from the first pass stays
			// visible around the glyphs.
			paint.setStrokeWidth(0.f);
			canvas.drawText(outText, origin_x, origin_y, paint);
        }
        else if (param.mStyle == Style.EMBOSS) {
        	paint.setColor(param.mColor);
        	canvas.drawText(outText, origin_x - 1, origin_y - 1, paint);
        }
        
        return bmp;
	}

	/**
	 * Bounds come from Paint.getTextBounds and are relative to the baseline origin, so top is
	 * negative for glyphs above the baseline.
	 */
	public static Rect getTextBounds(String text, int fontSize, Boolean bBlod){
		Rect rc = new Rect();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		paint.setTypeface(null);
		paint.setTextSize(fontSize);
		// bBlod is unboxed, so a null Boolean throws NullPointerException.
		if(bBlod)
			paint.setFakeBoldText(true);
		paint.getTextBounds(text, 0, text.length(), rc);
		return rc;
	}

	public static Rect getTextBounds(TextBitmapParam param)
	{
		Rect rc = new Rect();
		Paint paint = createPaint(param);
		
		if (!param.mMultiline) {
			paint.getTextBounds(param.mText, 0, param.mText.length(), rc);
		}
		else {
	        TextPaint tp = new TextPaint(paint);
	        StaticLayout sl = new StaticLayout(param.mText.subSequence(0, param.mText.length()),
	        		tp, param.mBitmapWidth - 2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.f, true);
	        
	        // The width is the layout width passed in, mBitmapWidth - 2, not the width of the
	        // widest line.
	        rc.set(0, 0, sl.getWidth(), sl.getHeight());
		}
		
		return rc;
	}
}
