/*
 * Stand-in for the payment SDK (cn.m4399.operate.SingleOperateCenter), a billing service that no
 * registry serves. Every recharge answers unpaid: the order finishes unpaid and its goods are not
 * delivered. Only a test's own call to answerPaidForTest makes it answer paid.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.recharge.RechargeOrder;

public class SingleOperateCenter {
	private static SingleOperateCenter instance;
	private static boolean answerPaid = false;
	OperateCenterConfig config;
	private SingleRechargeListener listener;

	public interface SingleRechargeListener {
		void onRechargeFinished(boolean finishRecharge, String rechargeResultDescription);

		boolean notifyDeliverGoods(boolean deliverGoods, RechargeOrder orderResult);
	}

	public static synchronized SingleOperateCenter getInstance() {
		if (instance == null) {
			instance = new SingleOperateCenter();
		}
		return instance;
	}

	/** For tests only. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public void init(Activity activity, SingleRechargeListener listener) {
		this.listener = listener;
	}

	public void recharge(Activity activity, String money, String productName) {
		final RechargeOrder order = new RechargeOrder(money, productName);
		final boolean paid = answerPaid && config != null && listener != null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onRechargeFinished(paid, paid ? "paid" : "unpaid");
				listener.notifyDeliverGoods(paid, order);
			}
		});
	}
}
