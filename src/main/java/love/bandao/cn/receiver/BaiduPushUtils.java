package love.bandao.cn.receiver;

import android.content.Context;
import android.preference.PreferenceManager;

public class BaiduPushUtils {

	public static String logStringCache = "";

	/**
	 * The push log kept in the default preferences under "log_text"; "" if none.
	 */
	public static String getLogText(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
	}
}
