/*
 * Shows a full-screen splash layout for sleepTime milliseconds (3000). It then loads the animation
 * image paths through MeerkatResources.loadResource, starts TalkingNewActivity and finishes
 * itself. The delayed runnable sends a message only while the activity is not finishing, and the
 * handler's handleMessage does the loading and the switch.
 */
package com.quasanex.talkingmeerkatlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

public class Splash extends Activity{
	int sleepTime = 3000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		
		handler.postDelayed(runnable, sleepTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash destroyed before its time, by a rotation too, launches nothing.
		handler.removeCallbacks(runnable);
	}
	
	  Handler handler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
		          MeerkatResources.loadResource(Splash.this);
		          Intent toClass =new Intent(Splash.this, TalkingNewActivity.class);
		          
		          startActivity(toClass);
		          //close this activity
		          finish();
		  }
	 };
			
	 Runnable runnable = new Runnable() {
		  @Override
		  public void run() {
		          // send message
		          if(!isFinishing()) {
		              //activity is not finishing:
		              handler.removeCallbacks(this);
		              handler.sendEmptyMessage(0);
		          }
		  }
	 };
}
