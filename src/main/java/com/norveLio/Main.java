package com.norveLio;

import android.app.Activity;
import android.util.Log;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeOrder;

import com.unity3d.player.UnityPlayer;

public class Main {
    Activity mActivity;
    private SingleOperateCenter mOpeCenter;

    /** 支付回调的类名.*/
    private String callBackClassName;
    private String callBackFunctionName;

    private String TAG = "Unity_m4399";

    /**
     * Must be built after Unity has set currentActivity, since all SDK calls run on that activity.
     */
    public Main() {
        callBackClassName = "TJSDK";
        callBackFunctionName = "OnPayResult";
        mActivity = UnityPlayer.currentActivity;
    }

    /** 发送支付状态给Unity 
     * 参数  0: 发放物品  1: 订单状态不正常*/
    public void UnitySendMessage(String stat) {
        UnityPlayer.UnitySendMessage(callBackClassName, callBackFunctionName, stat);
    }

    /** 设置回调类名*/
    public void setCallBack(String string) {

        Log.i(TAG, "setCallBack: " + string);
        callBackClassName = string;
    }

    /** 设置回调类名和回调方法*/
    public void setCallBack(String string, String method) {
        Log.i(TAG, "setCallBack: " + string + "," + method);
        callBackClassName = string;
        callBackFunctionName = method;
    }


    // 初始化方法
    public void init(String PayKey, String PayGameName) { init(PayKey, PayGameName, 1); }

    // 初始化方法
    public void init(String PayKey, String PayGameName, int Orientation) {
        // Initialisation runs on the UI thread; pay must not be called before it has run, or
        // mOpeCenter is still null.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOpeCenter = SingleOperateCenter.getInstance();
                // The config is built but not kept; the SDK is expected to pick it up before init
                // runs.
                new OperateCenterConfig.Builder(mActivity).setDebugEnabled(true)
                        .setOrientation(Orientation).setSupportExcess(true)
                        .setGameKey(PayKey).setGameName(PayGameName)
                        .build();
                mOpeCenter.init(mActivity, singleRechargeListener);
            }
        });
    }

    // 支付
    public void pay(final String money, final String productName) {
        Log.i(TAG, "开始支付，金额: " + money + ", 产品名: " + productName);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // money is passed as a string unchanged; no format check is done here.
                mOpeCenter.recharge(mActivity, money, productName);
            }
        });
    }

    /** 支付监听*/
    SingleOperateCenter.SingleRechargeListener singleRechargeListener = new SingleOperateCenter.SingleRechargeListener() {
        @Override
        public void onRechargeFinished(boolean finishRecharge, String rechargeResultDescription) {
            if (finishRecharge) {
                Log.i(TAG, "支付成功, " + rechargeResultDescription);
            } else {
                Log.i(TAG, "支付失败, " + rechargeResultDescription);
            }
        }
        @Override
        public boolean notifyDeliverGoods(boolean deliverGoods, RechargeOrder orderResult) {
            if (deliverGoods) {
                Log.i(TAG, "发放物品, " + orderResult);
                UnitySendMessage("0");
                return true;
            } else {
                Log.e(TAG, "订单状态不正常");
                UnitySendMessage("1");
                return false;
            }
        }
    };
}
