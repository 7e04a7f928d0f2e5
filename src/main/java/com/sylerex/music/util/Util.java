/*
 * Static helpers for the music views: stepping values toward a target, rectangle hit tests,
 * loading BitSetMap masks from a file or an int array, gated logging, a MediaStore scanner check
 * and choosing a default cover index. Both mask loaders expect a width, then a height, then the
 * bit words. The file loader reads each word as little-endian by combining byteArrayToInt with
 * Integer.reverseBytes.
 */
package com.sylerex.music.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.sylerex.music.MusicCommondef;
import com.sylerex.opengles.MiniBgl;

import java.io.File;
import java.io.FileInputStream;

public class Util {


    /**
     * Gates every LOG call; printErrorLog does not check it.
     */
    static public boolean DEBUG_MODE = true; 
    
    /**
     * Moves currentvalue by EGL_Mul(end minus start, Incp) and clamps at endvalue in the direction
     * of travel: end 100, current 95 and an increment of 10 give 105, which is capped to 100.
     */
    static public int GotoValue(int endvalue, int startvalue, int currentvalue, int Incp) {
        int Range = endvalue - startvalue;
        int fInc = MiniBgl.EGL_Mul(Range, Incp);
        int newValue = currentvalue + fInc;

        if (Range >= 0 && fInc != 0) {
            if (newValue > endvalue)
                return endvalue;
        }
        else
        {
            if (newValue < endvalue)
                return endvalue;
        }
        return newValue;
    }

    static public boolean mouseDownInRect(int x, int y, int rect_x, int rect_y, int rect_w, int rect_h) {
        int top = rect_y;
        int left = rect_x;
        int right = rect_x + rect_w;
        int bottom = rect_y + rect_h;

        // Edges are inclusive, so for a rect at x 10 with width 20, x 30 still hits.
        return (x <= right && x >= left && y <= bottom && y >= top);
    }

    /**
     * Steps one frame toward dest on each call, so 5 heading to 3 gives 4; at dest it returns dest
     * unchanged.
     */
    static public int gotoKeyFrame(int dest, int currentframe) {
        if (currentframe > dest) {
            --currentframe;
        } else if (currentframe < dest) {
            ++currentframe;
        }
        return currentframe;
    }
    
   static public boolean LoadBitSetMap(BitSetMap pBsm, String fn, int x, int y) {
        byte[] buffer=new byte[4];
        int w,h;
        try (FileInputStream fileInputStream=new FileInputStream(new File(fn))) {
            // byteArrayToInt reads the word big-endian, and reverseBytes turns that into a
            // little-endian value, so bytes 10 00 00 00 give 16.
            fileInputStream.read(buffer,0,4);
            w = byteArrayToInt(buffer);
            w = Integer.reverseBytes(w);
            fileInputStream.read(buffer,0,4);
            h = byteArrayToInt(buffer);
            h= Integer.reverseBytes(h);
            
            pBsm.Init(w, h);
            pBsm.SetPosition(x,y);
            for(int i=0;i<pBsm.GetArraySize();i++)
            {
                int temp;
                // At end of file the remaining words keep whatever Init left in them. Any
                // exception, such as a missing file, makes the method return false.
                if(fileInputStream.read(buffer,0,4)!=-1)
                {
                	temp = byteArrayToInt(buffer);
                	pBsm.GetbitsArray()[i] = Integer.reverseBytes(temp);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
   
   /**
    * Bit words start at Src[2], so Src needs GetArraySize()+2 entries. An empty array or a null
    * bits array returns false.
    */
   static public boolean LoadBitSetMapFromMemory(BitSetMap pBsm,int[] Src, int x, int y){
	   if(Src.length==0)return false;
	   
	   int w = Src[0];
	   int h = Src[1];
       
       pBsm.Init(w,h);
       pBsm.SetPosition(x, y);
       if(pBsm.GetbitsArray()!=null){
           for(int i=0; i<pBsm.GetArraySize(); i++){
        	   pBsm.GetbitsArray()[i] = Src[i+2];
           }	   
       }else{return false;}
       return true;
   }
   static private int byteArrayToInt(byte[] b) {
       return byteArrayToInt(b, 0);
   }

   /**
    * Big-endian: masking with 0xff drops sign extension, so bytes 01 02 03 04 give 0x01020304.
    */
   static private int byteArrayToInt(byte[] b, int offset) {
       int value = 0;
       for (int i = 0; i < 4; i++) {
           int shift = (4 - 1 - i) * 8;
           value += (b[i + offset] & 0x000000ff) << shift;
       }
       return value;
   }

   // type: 0 verbose, 1 debug, 2 info, 3 error, 4 warn
   static public void LOG(int type, String TAG, String msg){
	   // Types outside 0 to 4 log nothing.
	   if(DEBUG_MODE){
		   switch(type){
		   case 0:
			   Log.v(TAG, msg);
			   break;
		   case 1:
			   Log.d(TAG, msg);
			   break;
		   case 2:
			   Log.i(TAG, msg);
			   break;
		   case 3: 
			   Log.e(TAG, msg);
			   break;
		   case 4:
			   Log.w(TAG, msg);
			   break;
		   }
	   }
   }

   static public void printErrorLog(String TAG, Exception e){
	   // Logs only the top frame, so the exception must carry at least one stack element.
	   StackTraceElement[] elments = e.getStackTrace();
	   Log.e(TAG, e.toString() + " \n "+ elments[0].toString());

   }
   
   
   /**
    * Returns null when the resolver is null or the provider throws UnsupportedOperationException,
    * so callers must check for null.
    */
   private static Cursor query(ContentResolver resolver, Uri uri, String[] projection,
           String selection, String[] selectionArgs, String sortOrder) {
       Cursor c = null;
       if (resolver != null) {
           try {
               c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
           } catch (UnsupportedOperationException ex) {
           }
       }
       return c;
   }    
   
   static public boolean isMediaScannerScanning(ContentResolver cr) {
       boolean result = false;
       Cursor cursor = query(cr, MediaStore.getMediaScannerUri(), 
                    new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
       if (cursor != null) {
           // Returns true only when there is exactly one row and its volume is "external"; the
           // cursor is closed in either case.
           if (cursor.getCount() == 1) {
               cursor.moveToFirst();
               result = "external".equals(cursor.getString(0));
           } 
           cursor.close();
       }
       return result;
   }
   
   static public int getDefoIndexByAid(long aid){
	   int defoIndex = 0;
	   
	   // Negative ids map to 0. Other ids wrap into 0 to DEFOCOVERS minus 1, so successive album
	   // ids cycle through the default covers.
	   if(aid<0)return defoIndex;
		   
	   defoIndex = (int)(aid % MusicCommondef.DEFOCOVERS);
	   
	   return defoIndex;
   }
    
}
