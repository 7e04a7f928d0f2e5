/*
 * Builds one list row: a single-line title label with a playing-state icon to its right, both
 * placed by absolute margins from MusicPosition.get. The constructor creates both children before
 * adding them. setTitle switches the text style between playing and idle rows, and setPlayingIcon
 * sets the indicator image.
 */
package com.sylerex.music.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylerex.music.MusicPosition;

public class ItemView extends RelativeLayout{

	private TextView mAudioTitle;
	private ImageView mPlayingIcon;
	
	public ItemView(Context context) {
		super(context);
		initTitle(context);
		initPlayingIcon(context);
		this.addView(mAudioTitle);
		this.addView(mPlayingIcon);
	}
	
	private void initPlayingIcon(Context context){
		mPlayingIcon = new ImageView(context);
		int[] pos = MusicPosition.get(322, 11, 40, 40, true);
		LayoutParams params = new LayoutParams(pos[2], pos[3]);
		params.leftMargin = pos[0];
		params.topMargin = pos[1];
		mPlayingIcon.setLayoutParams(params);
	}
	
	private void initTitle(Context context){
		mAudioTitle = new TextView(context);
		if(MusicPosition.getWidth() > 800){
			mAudioTitle.setTextSize(0, 22);
		}else{
			mAudioTitle.setTextSize(0, 18);
		}
		mAudioTitle.setSingleLine();
		mAudioTitle.setEllipsize(TextUtils.TruncateAt.END);
		// The title spans x 20 to 312 and the icon starts at 322, so with the end ellipsis a long
		// title stops short of the icon.
		int[] pos = MusicPosition.get(20, 17, 292, 28, true);
		LayoutParams params = new LayoutParams(pos[2], pos[3]);
		params.leftMargin = pos[0];
		params.topMargin = pos[1];
		mAudioTitle.setLayoutParams(params);
	}
	
	/**
	 * Playing rows get black text with a one-pixel shadow. Idle rows get white text with shadow
	 * radius 0, which removes the shadow layer.
	 */
	public void setTitle(String title, boolean isPlaying){
		mAudioTitle.setText(title);
		if(isPlaying){
			mAudioTitle.setTextColor(Color.BLACK);
			mAudioTitle.setShadowLayer(1, 0, 1, 0xFFF2F2F2);
		}else{
			mAudioTitle.setTextColor(Color.WHITE);
			mAudioTitle.setShadowLayer(0, 0, 1, 0xFFF2F2F2);
		}
	}
	
	public void setPlayingIcon(Drawable icon){
		mPlayingIcon.setImageDrawable(icon);
	}
}
