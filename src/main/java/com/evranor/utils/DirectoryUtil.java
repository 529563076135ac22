package com.evranor.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the downloaded overlay images are kept: a folder under the app's files folder.
 */
public class DirectoryUtil {

	private static File getDefaultDirectory(Context context) {
		File directory = new File(context.getFilesDir(), "overlays");
		// mkdirs returns false also when the folder already exists, so its result is ignored. Each
		// path getter below therefore also creates the folder.
		directory.mkdirs();
		return directory;
	}

	public static void createDefaultDirectory(Context context) {
		getDefaultDirectory(context);
	}

	/** The overlay image of a multi coverage map. */
	public static String getOverlayImagePath(Context context, String id) {
		return new File(getDefaultDirectory(context), "multimap_" + id + ".png").getPath();
	}

	/** The overlay image of a coverage. */
	public static String getCoverageOverlayImagePath(Context context, String id) {
		// For example, id "12" names the file coverage_12.png in the overlays folder.
		return new File(getDefaultDirectory(context), "coverage_" + id + ".png").getPath();
	}

	public static boolean isFileExists(String path) {
		return new File(path).exists();
	}
}
