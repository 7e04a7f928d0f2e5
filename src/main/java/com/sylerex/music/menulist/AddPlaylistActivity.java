package com.sylerex.music.menulist;

import android.app.Activity;

public class AddPlaylistActivity extends Activity {
}
