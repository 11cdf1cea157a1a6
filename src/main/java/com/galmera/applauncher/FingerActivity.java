/*
 * Shows a finger image, starts a repeating slide-in animation on it after 500 ms, and closes the
 * screen after 3000 ms. Both delays are posted on Handlers created on the main thread, so both
 * runnables run there in that order.
 */
package com.galmera.applauncher;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class FingerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_finger);

	    Handler handler = new Handler();

	    handler.postDelayed(new Runnable() {
	         public void run() {
	 	         // The animation is loaded only when the delay ends, so the image stays still for
	 	         // its first half second.
	 	         Animation slideAnimation = AnimationUtils.loadAnimation(
	 	 	        	        FingerActivity.this.getApplicationContext(), R.anim.slide_in_top_repeat);
	 	         ImageView image = (ImageView)findViewById(R.id.finger_imageview);
	 	         image.startAnimation(slideAnimation);
	         }
	    }, 500);   // 500ms
	    
        
        Handler h = new Handler();

	    h.postDelayed(new Runnable() {
	         public void run() {
	        	 finish();
	         }
	    }, 3000);   // 3000ms
        
        
	}

}
