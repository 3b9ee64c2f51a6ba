/*
 * Logs info and error messages under a tag made from a fixed prefix plus the runtime class name of
 * the object passed, and can also show each message as a short Toast. Toasts use the activity
 * captured when showToast runs, so showToast must be called before any toast can appear.
 */
package com.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class TJLogger {
	
	static Activity mActivity;
	
    private static String TAG = "Unity_GDT_";
    public static boolean openLog = true;
    public static boolean openToast = false;
    
    public static void showLog(boolean b){
    	openLog = b;
    }
    
    public static void showToast(boolean b){
    	mActivity = UnityPlayer.currentActivity;
    	openToast = b;
    }
    
    public static void log(Object class_,String txt){
        if(openLog) Log.i(TAG+class_.getClass().getName(),txt);
        
        if(openToast){
        	try{
        		// Any exception from the toast is swallowed, so a failed toast does not reach the
        		// caller.
        		Toast.makeText(mActivity, txt,Toast.LENGTH_SHORT).show();
        	}catch(Exception e){
        	}
        }
        
    }
    public static void logError(Object class_,String txt){
        if(openLog) Log.e(TAG+class_.getClass().getName(),txt);
        
        if(openToast){
        	try{
        		Toast.makeText(mActivity, "错误: " + txt,Toast.LENGTH_SHORT).show();
        	}catch(Exception e){
        	}
        }
    }

}
