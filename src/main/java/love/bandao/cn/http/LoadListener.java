/*
 * Callbacks a load reports to: start, success with raw bytes, or error.
 */
package love.bandao.cn.http;

public interface LoadListener {

	void onStart();

	void onSuccess(byte[] data, String url, int status);

	void onError(String error, String url, int status);
}
