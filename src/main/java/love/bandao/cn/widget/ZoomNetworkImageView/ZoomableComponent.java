/*
 * Combines zooming and panning with saving and restoring state as ZoomInfo, and adds a read of the
 * current zoom level.
 */
package love.bandao.cn.widget.ZoomNetworkImageView;

public interface ZoomableComponent extends Zoomable, Restorable<ZoomInfo> {
    float getZoomLevel();
}
