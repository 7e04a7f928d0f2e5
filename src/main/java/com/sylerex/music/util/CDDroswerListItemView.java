/*
 * Builds one album row as a RelativeLayout with a 60x60 icon on the left and a single-line title
 * starting 65 px in. setContext fills both and falls back to a bundled album icon when no picture
 * is given.
 */
package com.sylerex.music.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylerex.music.R;

public class CDDroswerListItemView extends RelativeLayout {

	private ImageView mIcon;
	private TextView mAlbumTitle;
	private Bitmap mDefaultThumal;
	private Context mContext;

	public CDDroswerListItemView(Context context) {
		super(context);
		mContext = context;

		// Both children must exist before addView; the icon is added first and the title after it.
		initTitle(context);
		initIcon(context);

		this.addView(mIcon);
		this.addView(mAlbumTitle);

	}

	private void initIcon(Context context) {
		mIcon = new ImageView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(60, 60);
		mIcon.setLayoutParams(lp);
	}

	private void initTitle(Context context) {
		mAlbumTitle = new TextView(context);
		// Unit 0 is pixel units, so the text is 10 px whatever the screen density.
		mAlbumTitle.setTextSize(0, 10);
		mAlbumTitle.setSingleLine();
		// Long titles are cut at the end with an ellipsis inside the 292x28 box.
		mAlbumTitle.setEllipsize(TextUtils.TruncateAt.END);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(292,
				28);
		lp.leftMargin = 65;

		mAlbumTitle.setLayoutParams(lp);

	}

	public void setContext(String title, Bitmap albumIcon) {
		mAlbumTitle.setText(title);
		if (albumIcon != null)
			mIcon.setImageBitmap(albumIcon);
		else {
			// The fallback is decoded lazily, at most once per view, on the first call without a
			// picture.
			if (mDefaultThumal == null)
				mDefaultThumal = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.ic_albums);
			mIcon.setImageBitmap(mDefaultThumal);
		}
		mAlbumTitle.setTextColor(0xFFFFFFFF);
	}

}
