package love.bandao.cn.http;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

/**
 * Building this object queues the GET at once through ServerRequestGetList; its "data", parsed
 * as T, goes to the listener.
 */
public class ServerRequestGet<T> {

	public ServerRequestGet(String serverUrl, final Class<T> clazz, final BDListener<T> bdListener) {
		new ServerRequestGetList(serverUrl, new ServerRequestGetList.BDListListener() {

			@Override
			public void onSuccess(String response) {
				bdListener.onSuccess(new Gson().fromJson(response, clazz));
			}

			@Override
			public void onReturnError(String returnCode, String returnMessage) {
			}

			@Override
			public void onRequestError(VolleyError error) {
			}
		});
	}

	public interface BDListener<T> {
		void onSuccess(T response);
	}
}
