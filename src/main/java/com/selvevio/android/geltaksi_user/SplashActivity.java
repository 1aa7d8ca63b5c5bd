/*
 * Shows the splash screen after applying the stored app language. One second after creation it
 * cross-fades from the first image to the second and shows a status text; 1.5 seconds later it
 * opens MainActivity and finishes. All delayed steps are posted on statusHandler, so onDestroy can
 * cancel everything still pending in a single call.
 */
package com.selvevio.android.geltaksi_user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cf.android.customui.FadeAnimator;
import cf.local.storage.LocalData;

import com.elitis.taksibul.R;

import java.util.Locale;

public class SplashActivity extends Activity {

    ImageView first;
    ImageView second;
    TextView status;
    
    /**
     * A single handler carries every delayed step, which lets removeCallbacksAndMessages(null) in
     * onDestroy clear them all at once.
     */
    Handler statusHandler = new Handler();
    
    /**
     * showLoadingAssetsStatus and showSystemStartsStatus are not posted from onCreate or
     * startFadeAnimations; only openMainScreen runs in the normal flow.
     */
    Runnable showLoadingAssetsStatus = new Runnable() {
		@Override
		public void run() {
			status.setText(R.string._status_loading_assets);
			statusHandler.postDelayed(showSystemStartsStatus, 2000);
		}
	};
	
	Runnable showSystemStartsStatus = new Runnable() {
		@Override
		public void run() {
			status.setText(R.string._status_system_starts);
			statusHandler.postDelayed(openMainScreen, 2000);
		}
	};
	
	Runnable openMainScreen = new Runnable() {
		@Override
		public void run() {
			startApp(null);
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored language is applied before the first layout is inflated.
        changeLanguage(LocalData.getApplicationLanguage(this));
        
        setContentView(R.layout.activity_splash);
        
        first = (ImageView) findViewById(R.id.first);
        second = (ImageView) findViewById(R.id.second);
        status = (TextView) findViewById(R.id.status);
        
        FadeAnimator fa = new FadeAnimator(0);
        // A zero-length fade hides the second image at once, so the cross-fade later starts from
        // the first image alone.
        fa.hide(second, this);
   
		statusHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startFadeAnimations();
			}
		}, 1000);
    }
    
    
    /** Leaving the splash (back) drops the pending steps, so the main screen does not open. */
    @Override
    protected void onDestroy() {
        statusHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void startFadeAnimations()
    {
    	FadeAnimator fa = new FadeAnimator(1000);
    	fa.hide(first, this);
    	
    	FadeAnimator fa1 = new FadeAnimator(1000);
    	fa1.show(second, this);
    	
    	status.setText(R.string._status_system_starts);
    	// Together with the one-second delay from onCreate, the main screen opens about 2.5
    	// seconds after the splash is created.
    	statusHandler.postDelayed(openMainScreen, 1500);
    }
    
    public void startApp(View v)
    {
		Intent intent = new Intent(this,MainActivity.class);

	    // MainActivity is started with these flags and the splash is finished, so back from the
	    // main screen does not return to the splash.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    startActivity(intent);
	    finish();
    }
    
    /**
     * Sets the locale on the app's resource configuration, so later resource lookups and inflation
     * use that language, and then stores the same code again.
     */
    protected void changeLanguage(String lang) {

            System.out.println("Change langauge :" + lang);
            //setting the lang code
            Locale myLocale = new Locale(lang);
            
            //applying the locale to the resources
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);

            //saving the lang to be used on the next start
            LocalData.setApplicationLanguage(this, lang);
    }

}
