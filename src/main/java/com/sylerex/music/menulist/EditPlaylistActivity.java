package com.sylerex.music.menulist;

import android.app.Activity;

public class EditPlaylistActivity extends Activity {
}
