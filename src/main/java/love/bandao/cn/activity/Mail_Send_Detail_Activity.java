/*
 * Shows one sent mail, whose id, recipient name, time and text arrive as intent extras, and lets
 * the user delete it on the server. onCreate binds the views, fills them from the bundle, then
 * reads the auth token and username from the application's userInfo before wiring the delete bar.
 * A click on that bar builds the delete URL for bindDataDelete. A confirmed delete shows a toast
 * and closes the screen; a server-reported error shows the server's message.
 */
package love.bandao.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.serverModel.SendMessage_Delete;

public class Mail_Send_Detail_Activity extends BaseActivity{
	private TextView title;
	private TextView time;
	private TextView content;
	private LinearLayout delete;
	private SendMessage_Delete results;
	private String Time;
	private String Content;
	private String userName;
	private String auth;
	private String username;
	private int ID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_send_detail);
		// Must run before setValues, which writes into the view fields set here.
		findViewById();
		Bundle bundle = getIntent().getExtras();
		ID = bundle.getInt("ID");
		userName = bundle.getString("userName");
		Time = bundle.getString("Time");
		Content = bundle.getString("Content");
		setValues();
		MainApplication mainApplication = ((MainApplication) getApplicationContext());
		auth = mainApplication.userInfo.getAuth();
		username = mainApplication.userInfo.getUsername().toString();
		delete.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// ID is formatted as a string, and username and auth follow a fixed 1, filling the
				// positional slots of the delete format resource in order.
				bindDataDelete(String.format(getString(R.string.request_mail_delete), String.valueOf(ID), 1, username, auth));
			}
		});
	}
	/**
	 * This no-argument overload only fills the view fields; the calls inside resolve to the
	 * platform findViewById(int) by their argument.
	 */
	private void findViewById(){
		title = (TextView) findViewById(R.id.title_name);
		time = (TextView) findViewById(R.id.send_time);
		content = (TextView) findViewById(R.id.send_content);
		delete = (LinearLayout)findViewById(R.id.send_bottom_delete);
	}	
	private void setValues(){
		title.setText("发给" + userName + "的信息");
		time.setText(Time);
		content.setText(Content);
	}
	
	private void bindDataDelete(String Url) {
    	new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {
			public void onSuccess(String response) {
				Toast.makeText(Mail_Send_Detail_Activity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				finish();
			}
			public void onRequestError(VolleyError error) {
			}
			@Override
			public void onReturnError(String status, String message) {
				Toast.makeText(Mail_Send_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();
				return;
			}
		});
    }
}
