package com.sylerex.music;

import android.app.Activity;

public class SylerexAboutActivity extends Activity {
}
