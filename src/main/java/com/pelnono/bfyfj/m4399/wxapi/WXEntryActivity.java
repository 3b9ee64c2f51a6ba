package com.pelnono.bfyfj.m4399.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * WeChat callback Activity.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
