/*
 * Stand-in for the payment SDK's order (cn.m4399.recharge.RechargeOrder).
 */
package cn.m4399.recharge;

public class RechargeOrder {
	private final String money;
	private final String productName;

	public RechargeOrder(String money, String productName) {
		this.money = money;
		this.productName = productName;
	}

	@Override
	public String toString() {
		return "RechargeOrder{money=" + money + ", product=" + productName + "}";
	}
}
