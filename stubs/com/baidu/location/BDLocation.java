/*
 * Stand-in for the Baidu location SDK's result (com.baidu.location.BDLocation).
 */
package com.baidu.location;

public class BDLocation {
	private final String addrStr;

	BDLocation(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
