/*
 * Empty Fragment subclass with no layout or behavior of its own.
 */
package love.bandao.cn.fragment;

import android.support.v4.app.Fragment;

public class SquareFragment extends Fragment  {
}
