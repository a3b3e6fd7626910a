/*
 * Declares a generic contract for capturing an object's state as a T snapshot and later reapplying
 * that snapshot.
 */
package love.bandao.cn.widget.ZoomNetworkImageView;

interface Restorable<T> {
    void restore(T instance);

    T save();
}
