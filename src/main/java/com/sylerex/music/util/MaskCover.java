/*
 * Loads a packed bit mask from a resource in MUSICPLAYER.B3Z and answers hit tests against it. The
 * constructor turns the resource bytes into little-endian ints and passes them to
 * Util.LoadBitSetMapFromMemory, which reads the first two as width and height. isHit then queries
 * the resulting BitSetMap.
 */
package com.sylerex.music.util;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.music.MusicViewController;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.MiniBgl;

public class MaskCover {
	
	private BitSetMap mpBitSetMap;
	
	public MaskCover(MusicViewController render,ResCombineManager mResManager,String mskName, int mskX,int mskY) {	
		mResManager.selectBglResourceFile("MUSICPLAYER.B3Z");
        if (mskName != null) {
            BglInt size = new BglInt(0);
            byte[] Buf = null;
            // The first call passes a null buffer only to learn the size; the second call fills a
            // buffer of that size.
            MiniBgl.bglLoadResourceFile(mskName, null, size);
             
            if (size.getValue() > 0) {
            	Buf = new byte[size.getValue()];
            	MiniBgl.bglLoadResourceFile(mskName, Buf, size);
            }
            
            // A size of 0 leaves an empty int array, which LoadBitSetMapFromMemory rejects.
            int[] newBuf = new int[size.getValue() / 4];
            int sizeCount = size.getValue();
            for (int i = 0; i < sizeCount / 4; i++) {
            	int b = 0;
            	for (int j = 0; j < 4; j++) {
            		// Adding 256 to a negative byte recovers its unsigned value, and byte j lands
            		// at bits j*8, so bytes FF 01 00 00 give 0x1FF.
            		if (Buf[i * 4 + j] < 0) {
            			int a = Buf[i * 4 + j];
            			a = a + 128 + 128;
            			b |= (a << (j * 8));
            		} else {
            			b |= (Buf[i * 4 + j] << (j * 8));
            		}
            	}
            	newBuf[i] = b;
            }
            if (mpBitSetMap != null) {
            	mpBitSetMap.ClearAll();
            	mpBitSetMap = null;
            }
            mpBitSetMap = new BitSetMap();
            Util.LoadBitSetMapFromMemory(mpBitSetMap, newBuf,mskX,mskY);         
         }	
        
        // Runs whether or not mskName was null.
        mResManager.selectBglResourceFile(null);
	}
	
	public boolean isHit(int x, int y){
		// Returns false when no mask was loaded.
		return (mpBitSetMap != null)? mpBitSetMap.IsSetXY(x, y) : false;
	}
	
}
