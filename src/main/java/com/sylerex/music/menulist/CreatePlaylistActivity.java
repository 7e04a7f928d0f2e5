package com.sylerex.music.menulist;

import android.app.Activity;

public class CreatePlaylistActivity extends Activity {
}
