/*
 * A handle that lets a caller cancel a load it started.
 */
package love.bandao.cn.http;

public interface LoadControler {

	void cancel();
}
