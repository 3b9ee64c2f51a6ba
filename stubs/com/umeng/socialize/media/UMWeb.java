/*
 * Stand-in for the share SDK's web card (com.umeng.socialize.media.UMWeb).
 */
package com.umeng.socialize.media;

public class UMWeb implements UMediaObject {
	private final String url;
	private final String title;
	private final String description;
	private final UMImage thumb;

	public UMWeb(String url, String title, String description, UMImage thumb) {
		this.url = url;
		this.title = title;
		this.description = description;
		this.thumb = thumb;
	}

	@Override
	public String toString() {
		return "UMWeb(" + url + ", " + title + ", " + description + ", " + thumb + ")";
	}
}
