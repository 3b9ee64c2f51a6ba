/*
 * Stand-in for the share SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA): the platforms
 * that this project names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
