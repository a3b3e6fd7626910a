package love.bandao.cn.utility;

import android.content.Context;

public class ScreenUtils {

	/** Screen width in pixels. */
	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
