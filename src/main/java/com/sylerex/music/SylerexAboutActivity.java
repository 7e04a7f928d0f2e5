package com.sylerex.music;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The about screen: the app's name and the version of its package; OK closes it.
 */
public class SylerexAboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_title);
        setContentView(R.layout.about_main);
        // If the lookup fails, the version text stays as the layout sets it.
        try {
            ((TextView) findViewById(R.id.about_version_text)).setText(
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always there.
        }
        findViewById(R.id.about_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // OK only closes the screen; nothing is saved.
                finish();
            }
        });
    }
}
