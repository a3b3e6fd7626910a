/*
 * Base screen for the app's activities, giving them a message handler, a network check, a wait
 * dialog and two custom alert dialogs. Subclasses override onHandleMessage to receive messages
 * posted to baseHandler, which delivers them only while the activity is still reachable through
 * its weak reference. showCustomMessage passes its int code to the dialogOk or dialogCancel hook,
 * which subclasses override to act on the user's choice.
 */
package love.bandao.cn.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import love.bandao.cn.R;

public class BaseActivity extends Activity {

	public interface HandleMessage {
		void onHandleMessage(Message msg);
	}

	/**
	 * 以弱引用持有 Activity 的 Handler
	 * 
	 */
	protected class MyHandler extends Handler {
		private final WeakReference<BaseActivity> mActivity;

		public MyHandler(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				onHandleMessage(msg);
			}
		}
	}

	/**
	 * Created during construction with this activity, so it is ready before onCreate runs.
	 */
	public MyHandler baseHandler = new MyHandler(this);

	/**
	 * Replaced on every showWaitDialog call; dismissWaitDialog closes only the most recent one and
	 * does nothing if none was shown.
	 */
	ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Does nothing by default; subclasses override it to handle messages sent to baseHandler.
	 */
	protected void onHandleMessage(Message msg) {
	}


	public void Main_Return(View v) {
		onBackPressed();// 返回实际上就是按返回键
	}

	/**
	 * Returns false when there is no active network, otherwise that network's availability.
	 */
	public boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	protected void showWaitDialog(String text) {
		pd = new ProgressDialog(this);
		pd.show();
		// Applied after show() so the layout the ProgressDialog builds on first show does not
		// replace the custom one.
		pd.setContentView(R.layout.cust_progressdialog);
		pd.setCancelable(true);
		TextView tvMsg = (TextView) pd.findViewById(R.id.custprogressmsg);
		tvMsg.setText(text);
	}

	protected void dismissWaitDialog() {
		if (null != pd) {
			pd.dismiss();
		}
	}

	/**
	 * Empty hook run with the int given to showCustomMessage when OK is pressed; subclasses
	 * override it.
	 */
	protected void dialogOk(final int message) {
	}

	protected void dialogCancel(final int message) {
	}
	/**
	 * Two-button dialog: each button first calls its hook with message, then dismisses the dialog.
	 */
	protected void showCustomMessage(String pTitle, String pMsg, final int message) {
		final Dialog lDialog = new Dialog(BaseActivity.this, R.style.widget_dialog);		
		lDialog.getWindow().setDimAmount(.8f);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		lDialog.setContentView(R.layout.widget_okcanceldialogview);

    	((TextView) lDialog.findViewById(R.id.dialog_title)).setText(pTitle);
        ((TextView) lDialog.findViewById(R.id.dialog_message)).setText(pMsg);
        
		((Button) lDialog.findViewById(R.id.cancel))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						BaseActivity.this.dialogCancel(message);
						lDialog.dismiss();
					}
				});
		((Button) lDialog.findViewById(R.id.ok))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						BaseActivity.this.dialogOk(message);
						lDialog.dismiss();
					}
				});
		lDialog.show();
	}
	
	/**
	 * Informational dialog whose single button only dismisses it; no hook is called.
	 */
	protected void showCustomMessageOK(String pTitle, String pMsg) {
		final Dialog lDialog = new Dialog(BaseActivity.this, R.style.widget_dialog);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.widget_okdialogview);
		lDialog.getWindow().setDimAmount(.8f);

    	((TextView) lDialog.findViewById(R.id.dialog_title)).setText(pTitle);
        ((TextView) lDialog.findViewById(R.id.dialog_message)).setText(pMsg);
        
		((Button) lDialog.findViewById(R.id.ok))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						lDialog.dismiss();
					}
				});
		lDialog.show();
	}
}
