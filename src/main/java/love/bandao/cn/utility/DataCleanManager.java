package love.bandao.cn.utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Each method empties one of the app's folders; the folders themselves stay.
 */
public class DataCleanManager {

	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	public static void cleanSharedPreference(Context context) {
		deleteContents(new File(context.getFilesDir().getParentFile(), "shared_prefs"));
	}

	public static void cleanFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	private static void deleteContents(File dir) {
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteContents(f);
			f.delete();
		}
	}
}
