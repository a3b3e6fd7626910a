/*
 * Wraps a bound Volley request so callers can cancel it; cancel does nothing before bindRequest.
 */
package love.bandao.cn.http;

import com.android.volley.Request;

class AbsLoadControler implements LoadControler {

	protected Request<?> mRequest;

	public void bindRequest(Request<?> request) {
		mRequest = request;
	}

	@Override
	public void cancel() {
		if (mRequest != null) {
			mRequest.cancel();
		}
	}

	protected String getOriginUrl() {
		return mRequest.getUrl();
	}

}
