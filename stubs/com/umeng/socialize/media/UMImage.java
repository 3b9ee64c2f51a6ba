/*
 * Stand-in for the share SDK's image (com.umeng.socialize.media.UMImage): a remote url or a local
 * file.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage implements UMediaObject {
	private final String url;
	private final File file;

	public UMImage(Context context, String url) {
		this.url = url;
		this.file = null;
	}

	public UMImage(Context context, File file) {
		this.url = null;
		this.file = file;
	}

	@Override
	public String toString() {
		return url != null ? "UMImage(url " + url + ")" : "UMImage(file " + file.getPath() + ")";
	}
}
