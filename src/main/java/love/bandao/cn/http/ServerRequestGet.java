package love.bandao.cn.http;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Building this object queues the GET at once; a "return" of "0" hands "data", parsed as T, to
 * the listener.
 */
public class ServerRequestGet<T> {

	public ServerRequestGet(String serverUrl, final Class<T> clazz, final BDListener<T> bdListener) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, serverUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("return").equals("0")) {
								bdListener.onSuccess(new Gson().fromJson(response.getString("data"), clazz));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
					}
				});
		RequestManager.getRequestQueue().add(jsonObjectRequest);
	}

	public interface BDListener<T> {
		void onSuccess(T response);
	}
}
