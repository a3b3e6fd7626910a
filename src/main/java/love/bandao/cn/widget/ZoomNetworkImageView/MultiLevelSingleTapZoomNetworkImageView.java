package love.bandao.cn.widget.ZoomNetworkImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that steps to the next zoom level on each single tap, around the tapped
 * point, and back to 1 after the last level. A drag pans the zoomed picture.
 */
public class MultiLevelSingleTapZoomNetworkImageView extends NetworkImageView implements ZoomableComponent {
	private static final float[] LEVELS = {1f, 2f, 4f};
	private float zoom = 1f;
	// The point of the unzoomed view shown at the middle of the view.
	private float centerX;
	private float centerY;
	private GestureDetector detector;

	public MultiLevelSingleTapZoomNetworkImageView(Context context) {
		super(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				float next = LEVELS[0];
				for (float level : LEVELS) {
					if (level > zoom) {
						next = level;
						break;
					}
				}
				zoomTo(next, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				panTo(centerX + distanceX / zoom, centerY + distanceY / zoom);
				return true;
			}
		});
		// Every tap steps, a quick second one too.
		detector.setOnDoubleTapListener(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		zoom = 1f;
		centerX = w / 2f;
		centerY = h / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(getWidth() / 2f - zoom * centerX, getHeight() / 2f - zoom * centerY);
		canvas.scale(zoom, zoom);
		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * The point under focusX/focusY stays where it is.
	 */
	@Override
	public void zoomTo(float newZoom, float focusX, float focusY) {
		float dx = focusX - getWidth() / 2f;
		float dy = focusY - getHeight() / 2f;
		float x = centerX + dx / zoom;
		float y = centerY + dy / zoom;
		zoom = newZoom;
		panTo(x - dx / zoom, y - dy / zoom);
	}

	/**
	 * Shows the point x, y of the unzoomed view at the middle, kept so the view stays covered.
	 */
	@Override
	public void panTo(float x, float y) {
		float halfW = getWidth() / 2f / zoom;
		float halfH = getHeight() / 2f / zoom;
		centerX = Math.max(halfW, Math.min(getWidth() - halfW, x));
		centerY = Math.max(halfH, Math.min(getHeight() - halfH, y));
		invalidate();
	}

	@Override
	public float getZoomLevel() {
		return zoom;
	}

	@Override
	public ZoomInfo save() {
		return new ZoomInfo(zoom, centerX, centerY);
	}

	@Override
	public void restore(ZoomInfo instance) {
		zoom = instance.zoom;
		panTo(instance.x, instance.y);
	}
}
