/*
 * Bridges Unity to the Umeng share SDK. Unity registers platform keys with setKey, then calls a
 * Share overload, which stores a ShareContent per platform in a static map and starts
 * ShareActivity on the UI thread. ShareActivity reads that map through getShareContent and reports
 * events back through UnitySendMessage, which targets the class and method set by setCallBack. The
 * map and callback names are static, so all instances and ShareActivity share them, while each
 * instance takes its activity from UnityPlayer.currentActivity when it is constructed.
 */
package com.aldalio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.net.utils.SocializeNetUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Social {
	private Activity mActivity = UnityPlayer.currentActivity;
	/**
	 * Keyed by platform; a later SetShare for the same platform replaces the earlier entry.
	 */
	private static Map<SHARE_MEDIA, ShareContent>contentMap = new HashMap<SHARE_MEDIA, ShareContent>();
	private final String sinaCBUrl = "http://sns.whalecloud.com";
	private static String callBackClassName = "TJSDK";
	private static String callBackFunctionName = "OnShareResult";
	
	/**
	 * media must be a SHARE_MEDIA name; QQ and QZONE share one configuration, WeChat names also
	 * check the WeChat entry activity, and any other name is ignored.
	 */
	public void setKey(String media,String appKey,String appSecret) {
		if(media.equals(SHARE_MEDIA.WEIXIN.name()) || media.equals(SHARE_MEDIA.WEIXIN_CIRCLE.name())){
			PlatformConfig.setWeixin(appKey, appSecret); 
			checkWeixin();
		}else if(media.equals(SHARE_MEDIA.QQ.name()) || media.equals(SHARE_MEDIA.QZONE.name())){
			PlatformConfig.setQQZone(appKey, appSecret);
		}else if(media.equals(SHARE_MEDIA.SINA.name())){
			PlatformConfig.setSinaWeibo(appKey, appSecret,sinaCBUrl);
		}
	}
	
	/**
	 * Registers QQ and Sina in one call and also runs the WeChat entry check, though no WeChat key
	 * is set here.
	 */
	public void setKey(String qqAppKey,String qqAppSecret,String sinaAppKey,String sinaAppSecret){
		PlatformConfig.setQQZone(qqAppKey, qqAppSecret);
		PlatformConfig.setSinaWeibo(sinaAppKey, sinaAppSecret,sinaCBUrl);
		checkWeixin();
	}
	
	/**
	 * Always passes forceUpdate true, so every platform's content is rebuilt before the board
	 * opens.
	 */
	public void Share(String title,String content,String iconPath,String linkUrl){
		SetShare(title,content,iconPath,linkUrl,true);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mActivity, ShareActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasBoard", true);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		});
	}
	
	/**
	 * With forceUpdate false, only platforms with no stored content get this content; ones set
	 * earlier, e.g. by a single-platform Share, keep theirs.
	 */
	public void Share(String title,String content,String iconPath,String linkUrl,boolean forceUpdate){
		SetShare(title,content,iconPath,linkUrl,forceUpdate);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mActivity, ShareActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasBoard", true);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		});
	}
	/**
	 * type is used both as the map key and as the "media" extra, so it must be a SHARE_MEDIA
	 * constant name.
	 */
	public void Share(final String type,String title,String content,String iconPath,String linkUrl){
		SetShare(type,title,content,iconPath,linkUrl);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mActivity, ShareActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasBoard", false);
				bundle.putString("media", type);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		});
	}
	
	
	public void SetShare(String title,String content,String iconPath,String linkUrl,boolean forceUpdate){
		// Every SHARE_MEDIA value gets identical content, so the board finds an entry for QQ,
		// QZONE and SINA.
		for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
			if(contentMap.get(media) == null || forceUpdate){
				SetShare(String.valueOf(media),title,content,iconPath,linkUrl);
			}
		}
	}
	
	public void SetShare(String type,String title,String content,String iconPath,String linkUrl){
		UMImage shareImage = null;
     	// A null iconPath leaves the share without an image.
     	if (iconPath != null) {
     		shareImage = parseShareImage(iconPath);
     	}

     	
		// An unknown type throws IllegalArgumentException before anything is stored.
		SHARE_MEDIA media = SHARE_MEDIA.valueOf(type);
		
		ShareContent shareContent = new ShareContent();
		if (shareContent != null) 
         { 
			// Without a link the share is plain text plus image; with a link it becomes a web card
			// holding title, description and thumbnail, and the text is left null.
			if(TextUtils.isEmpty(linkUrl)){
				shareContent.mText = content;
				shareContent.mMedia = shareImage;
			}else{
				shareContent.mText = null;
				shareContent.mMedia = new UMWeb(linkUrl, title,content, shareImage);
			}
		}
		contentMap.put(media, shareContent);
	}
	
	private UMImage parseShareImage(String iconPath){
    	UMImage shareImage;
    	// Paths starting with http are loaded as remote images; anything else is treated as a
    	// local file path.
    	if (SocializeNetUtils.startWithHttp(iconPath))
    	{
    		shareImage = new UMImage(mActivity,iconPath);
    	}else{
	     	File shareFile = new File(iconPath);
	     	shareImage =new UMImage(mActivity,shareFile);
    	}
    	return shareImage;
	}
	
	
	/***
	 * 友盟设置回调函数
	 */
	public void setCallBack(String className,String functionName){
		// The fields are static, so this redirects every later message, including those sent from
		// ShareActivity.
		callBackClassName = className;
		callBackFunctionName = functionName;
	}
	
	public static ShareContent getShareContent(SHARE_MEDIA media){
		// Returns null for a platform that SetShare has not filled.
		return contentMap.get(media);
	}
	
	public static void UnitySendMessage(String string){
		// Passes the string to the Unity object and method named by the callback fields.
		UnityPlayer.UnitySendMessage(callBackClassName,callBackFunctionName,string);
	}

	 /**
	  * WeChat answers through <package>.wxapi.WXEntryActivity, so Unity is told when the app does
	  * not declare it.
	  */
	 public void checkWeixin(){
		 String entry = mActivity.getPackageName() + ".wxapi.WXEntryActivity";
		 if (!activityExistsInPackage(mActivity, entry)) {
			 // The error reaches Unity as a WEIXIN onError event carrying the expected class name.
			 UnitySendMessage(SHARE_MEDIA.WEIXIN + "|onError|没有添加" + entry + "声明");
		 }
	 }
	 
	private boolean activityExistsInPackage(Activity mActivity, String activityClassString) {
	    boolean activityFound = false;

	    Class<?> activityKlass = null;
	    try {
	        // If the class cannot be loaded, the method returns false without checking the
	        // manifest.
	        activityKlass = Class.forName(activityClassString);
	        activityFound = activityExistsInPackage(mActivity, activityKlass);
	    } catch (ClassNotFoundException e) {
	    }
	    return activityFound;
	}

	private  boolean activityExistsInPackage(Activity mActivity, Class<?> activityKlass) {
	    // An explicit intent resolves only if the activity is declared for this app, so a null
	    // ActivityInfo means it is not declared.
	    Intent intent = new Intent(mActivity, activityKlass);
	    ActivityInfo activity = intent.resolveActivityInfo(mActivity.getPackageManager(), 0);
	    return activity != null;
	}
	 
	
	
}
