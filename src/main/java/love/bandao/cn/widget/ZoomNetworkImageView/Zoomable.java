package love.bandao.cn.widget.ZoomNetworkImageView;

/**
 * Zoomable component, you can change the zoom level of the component
 */
public interface Zoomable {
    /**
     * Public, unlike Scalable, so code outside this package can drive zooming.
     */
    void zoomTo(float newZoom, float focusX, float focusY);
    void panTo(float x, float y);
}
