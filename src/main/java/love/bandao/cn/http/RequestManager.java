/*
 * Sends form POSTs through one Volley queue held in a static field, which init must fill before
 * any post. post wraps the caller's RequestListener in a LoadListener, binds a LoadRequest to a
 * LoadControler, reports the start, and queues the request. The inner request builds a URL-encoded
 * or multipart body from a RequestMap and hands back raw bytes, which are decoded as UTF-8 text
 * for the listener. Every callback carries the actionId given to post, so one listener can tell
 * its requests apart.
 */
package love.bandao.cn.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class RequestManager {

	private static RequestManager instance;
	private static RequestQueue mRequestQueue;

	public static RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void init(Context context) {
		// Each call replaces the queue that later posts use.
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public LoadControler post(String url, RequestMap data, RequestListener requestListener, int actionId) {
		// With null headers, Volley's default headers are used.
		return post(url, data, null, requestListener, actionId);
	}

	/**
	 * The actionId is not sent; it comes back unchanged in the listener's callbacks.
	 */
	public LoadControler post(String url, RequestMap data, Map<String, String> headers,
			final RequestListener requestListener, final int actionId) {
		LoadListener loadListener = new LoadListener() {

			@Override
			public void onStart() {
				// Called on the caller's thread before the request is queued.
				requestListener.onRequest();
			}

			@Override
			public void onSuccess(byte[] data, String url, int status) {
				String body = null;
				try {
					// Every Java platform must support UTF-8, so the catch does not run in
					// practice.
					body = new String(data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				requestListener.onSuccess(body, url, actionId);
			}

			@Override
			public void onError(String error, String url, int status) {
				requestListener.onError(error, url, actionId);
			}
		};
		AbsLoadControler controler = new AbsLoadControler();
		LoadRequest request = new LoadRequest(url, data, headers, loadListener);
		controler.bindRequest(request);
		// Start is reported before queueing, so onRequest always comes before onSuccess or
		// onError.
		loadListener.onStart();
		mRequestQueue.add(request);
		return controler;
	}

	/**
	 * POST whose raw response bytes, url and HTTP status go to a LoadListener.
	 */
	private static class LoadRequest extends Request<NetworkResponse> {

		/**
		 * The same boundary must appear in the Content-Type header and in the body, or the server
		 * cannot split the parts.
		 */
		private static final String BOUNDARY = "----BDLoveFormBoundary7MA4YWxk";

		private final RequestMap mData;
		private final Map<String, String> mHeaders;
		private final LoadListener mLoadListener;

		LoadRequest(final String url, RequestMap data, Map<String, String> headers, final LoadListener loadListener) {
			super(Method.POST, url, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Status is -1 when no HTTP response came back, as with a timeout or no
					// connection; the message may be null.
					loadListener.onError(error.getMessage(), url,
							error.networkResponse != null ? error.networkResponse.statusCode : -1);
				}
			});
			mData = data;
			mHeaders = headers;
			mLoadListener = loadListener;
			// Nothing is cached, so every post goes to the network.
			setShouldCache(false);
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			// Caller headers replace Volley's defaults instead of being merged with them.
			return mHeaders != null ? mHeaders : super.getHeaders();
		}

		@Override
		protected Map<String, String> getParams() {
			// Both the plain and the multipart body read mData, so it must not be null.
			return mData.getParams();
		}

		@Override
		public String getBodyContentType() {
			// With no files, Volley's default form encoding is used, which URL-encodes the params
			// as UTF-8.
			if (mData.getFiles().isEmpty()) {
				return super.getBodyContentType();
			}
			return "multipart/form-data; boundary=" + BOUNDARY;
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			if (mData.getFiles().isEmpty()) {
				return super.getBody();
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Each field becomes "--boundary", a Content-Disposition line, a blank line, the
				// value, and CRLF, in insertion order.
				for (Map.Entry<String, String> e : mData.getParams().entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
				// File parts follow the fields, and each whole file is read into memory before
				// sending.
				for (Map.Entry<String, File> e : mData.getFiles().entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + e.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					FileInputStream in = new FileInputStream(e.getValue());
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
				// The closing delimiter ends with "--" after the boundary.
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				return out.toByteArray();
			} catch (IOException e) {
				// Volley reports it through the error listener.
				throw new RuntimeException(e);
			}
		}

		@Override
		protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
			// A null cache entry stores nothing; the whole response is passed on.
			return Response.success(response, null);
		}

		@Override
		protected void deliverResponse(NetworkResponse response) {
			mLoadListener.onSuccess(response.data, getUrl(), response.statusCode);
		}
	}

	public interface RequestListener {

		void onRequest();

		void onSuccess(String response, String url, int actionId);

		void onError(String errorMsg, String url, int actionId);
	}
}
