/*
 * Builds a panel with a title strip on top and a ListView below it, every child placed by absolute
 * margins. The title strip holds an upper label, a lower label and a close icon. Each rectangle is
 * passed through MusicPosition.get or getListPos, and the returned array is read as left, top,
 * width and height. The constructor sizes the panel from getListPos(false), and setPosition
 * re-reads it with a flag to move the panel. Callers fill the labels, icon and background through
 * the setters, and reach the child views through the getters to attach adapters or listeners.
 */
package com.sylerex.music.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylerex.music.MusicPosition;

public class ItemListLayout extends RelativeLayout {
	
	private static final String TAG = "ItemListLayout";
	private TextView mAlbumTitle;
	private TextView mArtistName;
	private ImageView mCloseButton;
	private ListView mListView;
	private LayoutParams mParams;
	private RelativeLayout mTitleLayout;
	
	/**
	 * The title strip is added to this view before the list, so wherever the two overlap the list
	 * draws on top.
	 */
	public ItemListLayout(Context context){
		super(context);
		createTitleLayout(context);
		createListLayout(context);
		// pos[2] and pos[3] become this panel's width and height, and pos[0] and pos[1] its left
		// and top margins.
		int[] pos = MusicPosition.getListPos(false);
    	LayoutParams params = new LayoutParams(pos[2], pos[3]);

    	params.leftMargin = pos[0];
    	params.topMargin = pos[1];

    	this.setLayoutParams(params);
	}
	
	/**
	 * Builds fresh params instead of editing the current ones; setLayoutParams makes the parent
	 * lay this view out again at the rectangle getListPos returns for reverse.
	 */
	public void setPosition(boolean reverse) {
		int[] pos = MusicPosition.getListPos(reverse);
    	LayoutParams params = new LayoutParams(pos[2], pos[3]);

    	params.leftMargin = pos[0];
    	params.topMargin = pos[1];

    	this.setLayoutParams(params);
	}
	
	private void createListLayout(Context context){

		mListView = new ListView (context);
		// Setting width and height to 400, 420
    	int[] pos = MusicPosition.get(0, 70,400,420, true);
       	LayoutParams params = new LayoutParams (pos[2], pos[3]);
    	           		
    	params.leftMargin = pos[0];
    	params.topMargin = pos[1];
    	
    	// A transparent cache color hint lets the list's background show through while it scrolls,
    	// instead of a solid fill.
    	mListView.setCacheColorHint(Color.TRANSPARENT);
       	mListView.setLayoutParams(params); 
             
    	this.addView(mListView, params); 
	}
	
	private void createTitleLayout(Context context){
		mTitleLayout = new RelativeLayout(context);
		
		// Setting width and height to 400, 70
    	int[] pos = MusicPosition.get(0, 0, 400, 70, true);
    	
    	LayoutParams params = new LayoutParams(pos[2], pos[3]);
    	params.leftMargin = pos[0];
    	params.topMargin = pos[1];
    	mTitleLayout.setLayoutParams(params);
    	
    	mAlbumTitle = new TextView(context);
    	pos = MusicPosition.get(20, 9, 300, 30, true);
        params = new LayoutParams(pos[2], pos[3]);
    	params.leftMargin = pos[0];
    	params.topMargin = pos[1];
    	mAlbumTitle.setLayoutParams(params);
    	mTitleLayout.addView(mAlbumTitle);
    	// Screens wider than 800 by MusicPosition.getWidth get larger text. Unit 0 is
    	// TypedValue.COMPLEX_UNIT_PX, so the sizes are raw pixels: 22 px rather than 18 px here.
    	if(MusicPosition.getWidth() > 800){
			mAlbumTitle.setTextSize(0, 22);
		}else{
			mAlbumTitle.setTextSize(0, 18);
		}
    	mAlbumTitle.setSingleLine();
    	mAlbumTitle.setGravity(Gravity.CENTER_VERTICAL);
    	// A single line with an end ellipsis keeps a long upper text inside its 300-wide slot, so
    	// it never wraps down onto the lower label at top 38.
    	mAlbumTitle.setEllipsize(TextUtils.TruncateAt.END);
    	mAlbumTitle.setTextColor(0xFFFF3300);      	
    	mAlbumTitle.setShadowLayer(1, 0, 1, Color.WHITE);
    	
    	mArtistName = new TextView(context);
    	pos = MusicPosition.get(20, 38, 300,18, true);
    	params = new LayoutParams(pos[2], pos[3]);
    	params.leftMargin = pos[0];
    	params.topMargin = pos[1];
    	mArtistName.setLayoutParams(params);
    	mTitleLayout.addView(mArtistName);
		if(MusicPosition.getWidth() > 800){
			mArtistName.setTextSize(0, 14);
		}else{
			mArtistName.setTextSize(0, 12);
		}
    	mArtistName.setSingleLine();
    	mArtistName.setGravity(Gravity.CENTER_VERTICAL);
    	mArtistName.setEllipsize(TextUtils.TruncateAt.END);
    	mArtistName.setTextColor(0xFF666666);
    	// The close icon gets no image or listener here; callers supply them through
    	// setCloseButtonIcon and getCloseButton.
    	mCloseButton = new ImageView(context);
    	pos = MusicPosition.get(338, 7, 48, 48, true);
    	params = new LayoutParams(pos[2], pos[3]);
    	params.leftMargin = pos[0];
    	params.topMargin = pos[1];
    	mCloseButton.setLayoutParams(params);
    	mTitleLayout.addView(mCloseButton);  
    	this.addView(mTitleLayout);
	}
	
	/**
	 * textUpper fills the upper label and textLower the lower one; either label can later be
	 * restyled through getUpperText or getLowerText.
	 */
	public void setTitleText(String textUpper, String textLower){
		mAlbumTitle.setText(textUpper);
		mArtistName.setText(textLower);
	}
	
	public void setCloseButtonIcon(Drawable icon){
		mCloseButton.setImageDrawable(icon);
	}
	
	public TextView getUpperText(){
		return mAlbumTitle;
	}
	
	public TextView getLowerText(){
		return mArtistName;
	}
	
	public ImageView getCloseButton(){
		return mCloseButton;
	}
	
	public ListView getListView(){

		return mListView;
	}
	
	public RelativeLayout getTitleLayout(){
		return mTitleLayout;
	}
	
	public void setTitleDrawable(Drawable d){
		mTitleLayout.setBackgroundDrawable(d);
			
	}
}
