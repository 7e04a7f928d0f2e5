package com.sylerex.music;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Constants {

	/** Ads are not rebuilt here: the ad space shows the adbanner placeholder. */
	public static void setPortAdView(Context context, RelativeLayout adSpace) {
		// A new view on each call, so calling twice puts a second banner into the space.
		ImageView ad = new ImageView(context);
		ad.setImageResource(R.drawable.adbanner);
		adSpace.addView(ad);
	}
}
