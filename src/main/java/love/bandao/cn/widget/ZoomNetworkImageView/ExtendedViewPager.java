package love.bandao.cn.widget.ZoomNetworkImageView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that leaves a drag to a zoomed page, which pans it, instead of turning the page.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ZoomableComponent) {
			return ((ZoomableComponent) v).getZoomLevel() > 1f;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
