/*
 * Reads the device id, screen metrics and build details from the given activity and posts them
 * with the fixed app name and version through RegistDeviceService. The request runs on the calling
 * thread, and the call returns once it is done.
 */
package com.pelnenex.service;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class RegistDeviceUtils {
	public static String APP_NAME ="TalkingMeerkatLite";
	public static String APP_VERSION ="2.0";
    public static void RegistDevice(Activity currentActivity)
    {
    	
    	
	    TelephonyManager mTelephonyMgr = (TelephonyManager)currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
	    DisplayMetrics dm = new DisplayMetrics();  
	    currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// getDeviceId needs the READ_PHONE_STATE permission.
    	String deviceid =  mTelephonyMgr.getDeviceId();
    	String width = String.valueOf( dm.widthPixels) ;
    	String height = String.valueOf( dm.heightPixels);
    	// Example: density 1.5 with xdpi and ydpi of 240 gives "1.5,240.0,240.0".
    	String dpi = String.valueOf(dm.density) + "," + String.valueOf(dm.xdpi)+","+String.valueOf(dm.ydpi);
    	// Release, manufacturer and model joined by commas; only the first comma is followed by a
    	// space.
    	String androidversion =  Build.VERSION.RELEASE+", " + Build.MANUFACTURER + "," + Build.MODEL;
    	 
    	/**
    	 * Send the device details to the registration service
    	 */
    	RegistDeviceService registerService = new RegistDeviceService();
    	registerService.setDeviceid(deviceid);
    	registerService.setAndroidversion(androidversion);
    	registerService.setWidth(width);
    	registerService.setHeight(height);
    	registerService.setDpi(dpi);
    	registerService.setApp_name(APP_NAME);
    	registerService.setApp_version(APP_VERSION);
    	// Blocks until the POST finishes. Any failure is recorded only in the service's error
    	// flag, which is lost when this method returns.
    	registerService.callService();
    }
}
