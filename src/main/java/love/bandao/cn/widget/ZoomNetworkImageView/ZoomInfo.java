package love.bandao.cn.widget.ZoomNetworkImageView;

/**
 * What a ZoomableComponent saves and restores: the zoom level and the point of the unzoomed view
 * shown at its middle.
 */
public class ZoomInfo {
	final float zoom;
	final float x;
	final float y;

	ZoomInfo(float zoom, float x, float y) {
		this.zoom = zoom;
		this.x = x;
		this.y = y;
	}
}
