/*
 * Rebuilds resource files that were split into several raw Android resources and hands the rebuilt
 * file's path to MiniBgl. The factory parses an XML raw resource at construction, where each file
 * element, keyed by its id, lists part elements whose names are decimal raw resource ids, and
 * SplitXMLHandler fills mSplitResPack from them. selectBglResourceFile looks up a pack by a
 * normalized name, and catFile joins that pack's parts, in listed order, into a private app file.
 * After destroy, later selections do nothing.
 */
package com.sylerex.development.tool;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.sylerex.opengles.MiniBgl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ResCombineManager {
	private Context mContext;
	private Resources mResource;
	/**
	 * Maps each file id from the XML to its pack; a repeated id replaces the earlier pack.
	 */
	private Hashtable<String, ResourcePack> mSplitResPack = new Hashtable<String, ResourcePack>();
	private static String TAG = "ResCombineManager";
	
	/**
	 * Parse errors are only printed, so the map may be left empty or partial, and a later lookup
	 * then finds no parts.
	 */
	private ResCombineManager(Context c, Resources r, int splitResId) {
		mContext = c;
		mResource = r;
		InputStream input;
        try {
			input = mResource.openRawResource(splitResId);
			parseInputXMLStream(input);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	
	public static ResCombineManager initCombineInstantce(Context c, Resources r, int splitResId) {
		ResCombineManager instance = new ResCombineManager(c, r, splitResId);
		Log.d(TAG, instance.toString());
		return instance;
	}
	
	/**
	 * Builds the lookup key: "Scene.BGL" becomes "scene_bgl", so XML ids must be written in that
	 * form to match.
	 */
	private String convertLetter(String resName) {
		return resName.toLowerCase().replace(".", "_");
	}
	
	public void selectBglResourceFile(String resName) {
		if(mContext != null) {
			if(resName != null) {
				String convertString = convertLetter(resName);
				// The output is named by the upper-cased input, so "Scene.BGL" is saved as
				// "SCENE.BGL" in the app's private files directory.
				String saveName = resName.toUpperCase();
				
				// The combined file is built only once and reused on later calls; a failed copy
				// leaves no file, so it is built again on the next call.
				File targetFile = mContext.getFileStreamPath(saveName);
				if(!targetFile.exists()) 
				{
					catFile(convertString, saveName);
					Log.d(TAG, "cat file name = " + targetFile);
				}
				
				MiniBgl.bglSelectResourceFile(targetFile.getAbsolutePath());
				
			} else {
				// A null name passes null through to the native selection.
				MiniBgl.bglSelectResourceFile(null);
			}
		}
	}
	
	/**
	 * With mContext null afterwards, selectBglResourceFile returns without doing anything.
	 */
	public void destroy() {
		mSplitResPack.clear();
		mSplitResPack = null;
		mContext = null;
		mResource = null;
	}
	
	private String catFile(String convertRes, String saveName) {
		ArrayList<InputStream> input = new ArrayList<InputStream>();
		// If no pack matches the key, no stream is opened and the file written below is empty.
		if(mSplitResPack.containsKey(convertRes)) {
			int resCount = mSplitResPack.get(convertRes).getResourceNumber();
			for(int i = 0; i < resCount; i++) {
				// Each part name is read as a base-10 resource id; a non-numeric name throws
				// NumberFormatException, which nothing here catches.
				int resId = Integer.parseInt(mSplitResPack.get(convertRes).getResource(i).getName(),10);
				input.add(i, mResource.openRawResource(resId));
			}
		}
		
		final Iterator<InputStream> parts = input.iterator();
		// Adapts the list iterator to the Enumeration that SequenceInputStream takes, so the parts
		// are read back to back in list order.
		Enumeration<InputStream> enumeration = new Enumeration<InputStream>() {
			
			@Override
			public boolean hasMoreElements() {
				return parts.hasNext();
			}

			@Override
			public InputStream nextElement() {
				return parts.next();
			}
		};
		SequenceInputStream sequenceInputStream = new SequenceInputStream(enumeration);
		
		BufferedInputStream bufInputStream = new BufferedInputStream(sequenceInputStream, 1024);
		
		BufferedOutputStream bufOutputStream = null;
		try {
			// If the output cannot be opened, the input is closed and the copy loop below is
			// skipped.
			bufOutputStream = new BufferedOutputStream(mContext.openFileOutput(saveName, Context.MODE_PRIVATE),8192);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			try {
				bufInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		byte[] buffer = new byte[8192];
		try {
			if(bufOutputStream != null) {
				while(true) {
					int numOfBytes = bufInputStream.read(buffer);
					// At the end of the last part, the output is flushed and both streams are
					// closed before leaving the loop.
					if(numOfBytes == -1){
						bufInputStream.close();
						bufOutputStream.flush();
						bufOutputStream.close();
						break;
					}
					
					bufOutputStream.write(buffer, 0, numOfBytes);
				}
			}
		}catch(IOException e) {
			e.printStackTrace();
			try {
				bufInputStream.close();
				bufOutputStream.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			// Deletes the partly written file so the existence check in selectBglResourceFile
			// rebuilds it instead of reusing it.
			mContext.deleteFile(saveName);
		}
		
		return mContext.getFileStreamPath(saveName).getAbsolutePath();
	}
	
	private void parseInputXMLStream(InputStream inputStream) {
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill localName, which the handler matches on.
		spf.setNamespaceAware(true);
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// Turns off loading of external entities; the catch below lets parsing go on with
				// parsers that reject these features.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support switching these features
			}
			SplitXMLHandler xmlhandler = new SplitXMLHandler();
			xr.setContentHandler(xmlhandler);
			InputSource isrc = new InputSource(inputStream);
			xr.parse(isrc);
			
			Log.d(TAG, "resource xml parsed, size : ");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	private class SplitXMLHandler extends DefaultHandler {
		private ResourcePack mPack = null;
		private String mFileName;
		
		@Override
		public void startDocument() {
		}

		@Override
		public void endDocument() {
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// A file element starts a new pack and makes it current for the part elements that
			// follow it.
			if(localName.equals("file")) {
				mFileName = atts.getValue("id");
				mPack = addResSplitPack(mFileName);
			} else if(localName.contains("part")) {
				String name = atts.getValue("name");
				mPack.addResourceInfo(name, null);
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
		}
		
		
		private ResourcePack addResSplitPack(String fileName) {
			ResourcePack pack = new ResourcePack(fileName,null);
			mSplitResPack.put(fileName, pack);
			return pack;
		}
		
		public Hashtable<String, ResourcePack> getSplitPack() {
			return mSplitResPack;
		}
		
	}

}
