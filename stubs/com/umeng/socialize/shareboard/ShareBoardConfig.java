/*
 * Stand-in for the share SDK's board options (com.umeng.socialize.shareboard.ShareBoardConfig).
 */
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

public class ShareBoardConfig {
	private PopupWindow.OnDismissListener onDismissListener;

	public ShareBoardConfig setOnDismissListener(PopupWindow.OnDismissListener listener) {
		onDismissListener = listener;
		return this;
	}

	public PopupWindow.OnDismissListener getOnDismissListener() {
		return onDismissListener;
	}
}
