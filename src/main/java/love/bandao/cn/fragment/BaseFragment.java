/*
 * Shared base for the tab fragments. A factory maps tab tags to fragment types, a weakly held
 * Handler forwards messages to onHandleMessage, a network check reads the connectivity service,
 * and an OK/Cancel dialog reports the chosen button through dialogOk or dialogCancel. Subclasses
 * override the empty hooks. The int given to showCustomMessage comes back unchanged, so one hook
 * can tell several dialogs apart.
 */
package love.bandao.cn.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import love.bandao.cn.R;

public class BaseFragment extends Fragment {

	/**
	 * 以弱引用持有 Fragment 的 Handler
	 */
	protected static class MyHandler extends Handler {
		/**
		 * The fragment can be collected while messages are still queued; any message that arrives
		 * after that is dropped by the null check below.
		 */
		private final WeakReference<BaseFragment> mFragment;

		public MyHandler(BaseFragment fragment) {
			mFragment = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseFragment fragment = mFragment.get();
			if (fragment != null) {
				fragment.onHandleMessage(msg);
			}
		}
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * fragment, normally the main thread.
	 */
	public MyHandler mHandler = new MyHandler(this);

	/**
	 * The tab fragment for a MainTabsFragment tag, or null for an unknown tag.
	 */
	public static BaseFragment newInstance(Context context, String tag) {
		// TextUtils.equals accepts null, so a null tag falls through to the null return; "mail",
		// for example, yields a MailFragment.
		if (TextUtils.equals(tag, "home")) {
			return new HomeFragment();
		} else if (TextUtils.equals(tag, "search")) {
			return new SearchFragment();
		} else if (TextUtils.equals(tag, "mail")) {
			return new MailFragment();
		} else if (TextUtils.equals(tag, "service")) {
			return new ServiceFragment();
		} else if (TextUtils.equals(tag, "my")) {
			return new MyFragment();
		}
		return null;
	}

	protected void onHandleMessage(Message msg) {
	}

	public boolean isOpenNetwork() {
		// getActivity() is null once the fragment is detached, so call this only while attached.
		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			// With no active network the result is false; otherwise it is the availability of the
			// active one.
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	protected void dialogOk(final int message) {
	}

	protected void dialogCancel(final int message) {
	}

	protected void showCustomMessage(String pTitle, String pMsg, final int message) {
		final Dialog lDialog = new Dialog(getActivity(), R.style.widget_dialog);
		lDialog.getWindow().setDimAmount(.8f);
		// Android requires this to come before setContentView, or it throws.
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.widget_okcanceldialogview);

		((TextView) lDialog.findViewById(R.id.dialog_title)).setText(pTitle);
		((TextView) lDialog.findViewById(R.id.dialog_message)).setText(pMsg);

		((Button) lDialog.findViewById(R.id.cancel))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The hook runs before dismiss, so it still sees the dialog's message
						// code.
						BaseFragment.this.dialogCancel(message);
						lDialog.dismiss();
					}
				});
		((Button) lDialog.findViewById(R.id.ok))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Same order as cancel: hook first, then dismiss.
						BaseFragment.this.dialogOk(message);
						lDialog.dismiss();
					}
				});
		lDialog.show();
	}
}
