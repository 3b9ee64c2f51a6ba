/*
 * Stand-in for the share SDK's content (com.umeng.socialize.ShareContent): text, media or both.
 */
package com.umeng.socialize;

import com.umeng.socialize.media.UMediaObject;

public class ShareContent {
	public String mText;
	public UMediaObject mMedia;
}
