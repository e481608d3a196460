/*
 * Keeps a log text in the default shared preferences under "log_text", and looks up string
 * meta-data declared for the app's own package.
 */
package com.galvibex.warehouse.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * The push log the home screen keeps across starts, and the manifest's meta-data.
 */
public class Utils {
	public static String logStringCache = "";

	public static String getLogText(Context context) {
		// An empty string comes back when nothing has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
	}

	public static void setLogText(Context context, String text) {
		// commit writes synchronously, so the text is on disk when this returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("log_text", text).commit();
	}

	/** The application meta-data value named metaKey, or null when there is none. */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all, so that case also
			// yields null.
			return info.metaData == null ? null : info.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
