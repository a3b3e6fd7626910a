/*
 * Declares one operation that scales to a given factor around a focus point.
 */
package love.bandao.cn.widget.ZoomNetworkImageView;

interface Scalable {
    void scaleTo(float scale, float focusX, float focusY);
}
