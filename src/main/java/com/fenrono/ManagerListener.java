package com.fenrono;

/**
 * Receives the SDK's start result and, outside Unity, its ad callbacks.
 */
public interface ManagerListener {

	public void initSuccess();

	public void initFail(String fail);

	/**
	 * The ad events that Unity would receive as messages arrive here instead.
	 */
	public void adCallBack(String str);
}
