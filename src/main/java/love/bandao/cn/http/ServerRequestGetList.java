/*
 * Sends a GET request as soon as it is constructed and reports the JSON reply through a
 * BDListListener. Both constructors store the listener and call getRequest, which builds a Volley
 * JsonObjectRequest, optionally swaps in caller headers, and queues it on RequestManager's shared
 * queue. A reply whose return field is the text 0 goes to onSuccess with its data field. Any other
 * return value goes to onReturnError, and missing fields or network failures go to onRequestError.
 */
package love.bandao.cn.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequestGetList {

    public final BDListListener bdListener;

    public ServerRequestGetList(String serverUrl, BDListListener bdListener) {
        // The listener is assigned before getRequest runs, so the callbacks never read an
        // unassigned field.
        this.bdListener = bdListener;
        getRequest(serverUrl,null);
    }
    public ServerRequestGetList(String serverUrl,final Map<String,String> reqheaders, BDListListener bdListener) {
        this.bdListener = bdListener;
        getRequest(serverUrl,reqheaders);
    }

    public void getRequest(String serverURL,final Map<String, String> reqheaders){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, serverURL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("999", response.toString());
                            // The check compares text: {"return":"0","data":"x"} calls
                            // onSuccess("x"), while a return of "1" calls onReturnError with the
                            // message field.
                            if(response.getString("return").equals("0")) {
                                bdListener.onSuccess( response.getString("data"));
                            }else{
                                bdListener.onReturnError( response.getString("return"),response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            bdListener.onRequestError(new ParseError(e));
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("sorry,Error");
                bdListener.onRequestError(error);
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                // Given headers replace Volley's defaults rather than merging with them, so an
                // empty map yields no headers at all.
                if(reqheaders!=null){
                    headers=new HashMap<String, String>();
                    headers.putAll(reqheaders);
                }else{

                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        // Queuing is asynchronous, so the constructor returns before any callback runs.
        RequestManager.getRequestQueue().add(jsonObjectRequest);

    }

    public interface BDListListener {
		void onSuccess(String response);
        void onReturnError(String returnCode,String returnMessage);
        void onRequestError(VolleyError error);

	}

}
