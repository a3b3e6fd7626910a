/*
 * Lets a logged-in user write a reply to a sender and submit it to the server. onCreate takes the
 * auth token and username from the application's userInfo, and the sender key and display name
 * from the intent extras. The button's click handler checks the text, hides the keyboard and hands
 * a formatted request URL to bindData. A successful send closes the screen; a failure shows a
 * toast and leaves the typed text in place. Without a logged-in username only a warning toast
 * appears and the button gets no listener.
 */
package love.bandao.cn.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.net.URLEncoder;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.http.ServerRequestGetList;

public class Mail_Recipient_Reply_Activity extends BaseActivity{
	private TextView title;
	private EditText content;
	private Button reply;
	/**
	 * Sender goes into the request URL as the reply target; userName is only shown in the title.
	 */
	private String Sender;
	private String userName;
	private String auth;
	private String name;
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_recipient_reply);
		MainApplication mainApplication = ((MainApplication) getApplicationContext());
		if(mainApplication.userInfo != null && mainApplication.userInfo.getUsername() != null && mainApplication.userInfo.getUsername().length() > 0){
			auth = mainApplication.userInfo.getAuth();
			name = mainApplication.userInfo.getUsername();
			Bundle bundle = getIntent().getExtras();
    		Sender = bundle.getString("Sender");
    		userName = bundle.getString("userName");
			title = (TextView) findViewById(R.id.title_name);
			reply = (Button)findViewById(R.id.mail_reply);
			content = (EditText)findViewById(R.id.reply_content);
			title.setText("发送给" + userName);
			reply.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Only an exactly empty box is rejected, so whitespace-only text is sent.
					if (content.getText().toString().equals("")){
						Toast.makeText(Mail_Recipient_Reply_Activity.this, "请输入发送内容！", Toast.LENGTH_SHORT).show();
					}else{
						//隐藏键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						//发送信件
						bindData(String.format(getString(R.string.request_mail_reply), name, auth,URLEncoder.encode(content.getText().toString()) ,Sender));
						
					}
				}
			});
		}else{
			Toast.makeText(this, getString(R.string.warning_unlogin), Toast.LENGTH_SHORT).show();
		}
	}
	private void bindData(String Url) {
    	new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {
			public void onSuccess(String response) {
				Toast.makeText(Mail_Recipient_Reply_Activity.this, "发送成功！", Toast.LENGTH_SHORT).show();
				// finish runs only after the server confirms, so a failed send keeps the screen
				// open for another try.
				finish();
			}
			public void onRequestError(VolleyError error) {
				Toast.makeText(Mail_Recipient_Reply_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onReturnError(String status, String message) {
				Toast.makeText(Mail_Recipient_Reply_Activity.this, message, Toast.LENGTH_SHORT).show();
				return;
			}
		});
    }
}
