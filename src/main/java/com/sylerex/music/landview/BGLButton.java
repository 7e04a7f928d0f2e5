/*
 * Swaps the texture bound to one material of a 3D object to give a button an up, down or disabled
 * look. Callers register up/down texture name pairs with addState, one pair per state index, plus
 * an optional disabled texture. setState, setEnable and setDown each change one flag and then
 * rebuild the texture from all of them.
 */
package com.sylerex.music.landview;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.minibgl.util.scene.BGLSceneController;
import com.sylerex.music.MusicViewController;

import java.util.ArrayList;

public class BGLButton {

	private ArrayList<String> mUpTexName = new ArrayList<String>();
	private ArrayList<String> mDownTexName = new ArrayList<String>();
	private boolean mIsInit = false;
	private int mCurrentState;
	private BGLObject mObject;
	private BGLMaterial mMaterial;
	private boolean mDown = false;
	private MusicViewController mRender;
	private ResCombineManager mManager;
	private String mDisableTxtName = null;
	private boolean mEnable = true;
	
    private final static String TAG = "BGLButton";
	
	public BGLButton(BGLObject obj, String matName, BGLSceneController render, ResCombineManager manager) {
		mObject = obj;
		mMaterial = obj.getMaterialByName(matName);
		mRender = (MusicViewController)render;
		mManager = manager;
		mIsInit = true;
	}
	
	public void addState(String upTexName, String downTexName){
		mUpTexName.add(upTexName);
		mDownTexName.add(downTexName);
	}
	
	public void addDisableState(String texName){
		mDisableTxtName = texName;
	}
	
	public void setState(int s){
		// Out-of-range indices are ignored; a new state always starts with its up texture.
		if(mIsInit && s <= mUpTexName.size()-1 && s >= 0){
			mCurrentState = s;
			mDown = false;
			updateTexture();
		}
	}
	
	public void setEnable(boolean enable){
		mEnable = enable;
		updateTexture();
	}
	
	public void setDown(boolean down){
		// Presses on a disabled button are dropped, so the disabled texture stays.
		if(mEnable){
			mDown = down;
			updateTexture();
		}
	}
	
	private void updateTexture(){
		// Textures are created while MUSICPLAYER.B3Z is selected, and the selection is reset to
		// null afterwards. The enabled path needs at least one addState call, since it reads the
		// lists at mCurrentState, which starts at 0.
		mManager.selectBglResourceFile("MUSICPLAYER.B3Z");
		BGLTexture newTex;
		if(!mEnable){
			newTex = new BGLTexture(mDisableTxtName);
		}
		else{
			if(mDown){
				newTex = new BGLTexture(mDownTexName.get(mCurrentState));
			}else{
				newTex = new BGLTexture(mUpTexName.get(mCurrentState));
			}
		}
		mManager.selectBglResourceFile(null);
		mMaterial.getTexture();

		try {
			mMaterial.bindTexture(newTex);
		} catch (Exception e) {
			// binding failures are ignored
		}
	}
	
}
