/*
 * Looks up resource ids by name in the context's own package for the id, layout and style types
 * through Resources.getIdentifier, which returns 0 when nothing matches. That 0 is logged and
 * still returned, so callers must check it before using the id.
 */
package com.util;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceHelper {
	
	public static final int getId(Context context, String name) {
		return getResourceId(context, name, "id");
	}
	
	public static int getLayout(Context context, String name) {
		return getResourceId(context, name, "layout");
	}
	
	public static int getStyle(Context context, String name) {
		return getResourceId(context, name, "style");
	}
	
	private static int getResourceId(Context context, String name, String type) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int id = resources.getIdentifier(name, type, packageName);
		return checkResourceId(name, type, id);
	}
	
	// Logs an error when the resource lookup returned 0
	private static int checkResourceId(String name, String type, int id) {
		if (id == 0)
			Logger.logError(ResourceHelper.class, "resource "
					+ name + ", type " + type + " undefined."
			);
		return id;
	}
	
}
