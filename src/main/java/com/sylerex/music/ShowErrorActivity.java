/*
 * Shows an error message in a full-screen activity started for a result. show places the message
 * in the intent's extras. onStart copies the message into the content view and keeps a copy so a
 * relayout after a configuration change can restore it. The Back key returns
 * RESULTCODE_CHAIN_CLOSE; the leave button just finishes.
 */
package com.sylerex.music;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ShowErrorActivity extends Activity {

    /**
     * Request code given to startActivityForResult, so the calling activity can recognise this
     * activity's result.
     */
    public static final int ERROR_MESG_ACTIVITY = 10;
    /**
     * Set only by the Back key; the leave button finishes without calling setResult.
     */
    public static final int RESULTCODE_CHAIN_CLOSE = 100;    
    private final String TAG = "ShowErrorActivity";
    private static final String KEY_MSG    = "error msg";
    private Button  mLeaveButton = null;
    private TextView mContent;
    private String mResultString = null;
    
    
    
    /**
     * A display width or height of exactly 1280 selects lvl_dialog_ex; any other size uses
     * lvl_dialog. Both layouts must provide lvl_leave and content views.
     */
    private void initLayout()
    {   
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        if( width == 1280 || height == 1280 ) {
            setContentView(R.layout.lvl_dialog_ex); 
        }
        else {
            setContentView(R.layout.lvl_dialog);
        }
        mLeaveButton = (Button)findViewById(R.id.lvl_leave);
        mContent = (TextView)findViewById(R.id.content);
        mLeaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
    }
    
    /**
     * Rebuilding the layout creates new views, so the message is restored from mResultString,
     * which onStart saved.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayout();
        mContent.setText(mResultString);
    }
    
    /**
     * Only errMsg is put into the intent; the caller gets the outcome back under
     * ERROR_MESG_ACTIVITY.
     */
    public static void show( Activity context, String title, String errMsg, boolean isShowOkButton ) {
        Intent errorActiv = new Intent(context, ShowErrorActivity.class);            
        Bundle bundle=new Bundle();
        bundle.putString(KEY_MSG, errMsg);
        errorActiv.putExtras(bundle);     
           
        context.startActivityForResult(errorActiv, ERROR_MESG_ACTIVITY);
                
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);                        
        initLayout();
    }
    
    @Override
    public void onStart() { 
        super.onStart();
        
        // Expects the extras that show puts in; the text is also stored for relayout.
        String result = getIntent().getExtras().getString(KEY_MSG);
        mContent.setText(result);         
        mResultString = result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULTCODE_CHAIN_CLOSE before finishing and consumes the key; all other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
             Log.d(TAG, "chain close");                       
             setResult(RESULTCODE_CHAIN_CLOSE);
             finish();
             return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
