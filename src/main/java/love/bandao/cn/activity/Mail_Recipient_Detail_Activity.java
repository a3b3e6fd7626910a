/*
 * Shows one received message passed in the intent extras and offers three actions: delete it on
 * the server and close, open the reply screen, and follow or unfollow the sender. The icon and the
 * follow request both go by the local ConcernedPerson store keyed by userName, while the server
 * request names the sender by Sender. The store and icon change only after the server answers
 * exactly "true".
 */
package love.bandao.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.dao.ConcernedPerson;
import love.bandao.cn.dao.ServiceForConcernedPerson;
import love.bandao.cn.http.ServerRequestGetList;

public class Mail_Recipient_Detail_Activity extends BaseActivity{
	private TextView title;
	private TextView time;
	private TextView content;
	private String Time;
	private String Content;
	private String Sender;
	private String name;
	private String auth;
	private int ID;
	private String userName;
	private LinearLayout delete;
	private LinearLayout reply;
	private LinearLayout attention;
	private ImageView iv_attention;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_recipient_detail);
		// Views are looked up first because setValues writes to them.
		findViewById();
		MainApplication appGlobal=(MainApplication)getApplicationContext();
		auth=appGlobal.userInfo.getAuth(); 
        name=appGlobal.userInfo.getUsername(); 
		// Expects ID, Sender, userName, Time and Content extras; getInt gives 0 if ID is missing.
		Bundle bundle=getIntent().getExtras();
		ID=bundle.getInt("ID");
		Sender=bundle.getString("Sender");
		userName=bundle.getString("userName");
		Time=bundle.getString("Time");
		Content=bundle.getString("Content");
		setValues();
		  
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the single ID with code 2, the same code the list screen sends for types
				// "A" and "B".
				bindDataDelete(String.format(getString(R.string.request_mail_delete),String.valueOf(ID) ,2,name,auth));			
			}

			
		});
		
		reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes both the display name and the Sender identifier on to the reply screen.
				Bundle bundle=new Bundle();
				Intent intent=new Intent(Mail_Recipient_Detail_Activity.this,Mail_Recipient_Reply_Activity.class);
				bundle.putString("userName", userName);
				bundle.putString("Sender", Sender);
				intent.putExtras(bundle);
				startActivity(intent);
							
			}

			
		});
		
		attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addtoFans();
							
			}

			
		});
	}
	  
	
	 /**
	  * Takes no arguments, so it overloads rather than overrides Activity.findViewById(int), which
	  * its body calls.
	  */
	 private void findViewById(){
    	 title=(TextView)findViewById(R.id.title_name);
    	 time=(TextView)findViewById(R.id.recipient_time);
    	 content=(TextView)findViewById(R.id.recipient_content);
    	 delete=(LinearLayout)findViewById(R.id.recipient_bottom_delete);
    	 reply=(LinearLayout)findViewById(R.id.recipient_bottom_reply);
    	 attention=(LinearLayout)findViewById(R.id.recipient_bottom_attention);
    	 iv_attention=(ImageView)findViewById(R.id.recipient_bottom_iv_attention);
     }
	 
	 private void setValues() { 
		 title.setText("来自"+userName+"的信息");
    	 time.setText(Time);
    	 content.setText(Content);

		// A stored ConcernedPerson under this name means the user is already followed, shown by
		// the filled icon.
		if(ServiceForConcernedPerson.getInstance(Mail_Recipient_Detail_Activity.this).loadConcernedPerson(userName)!=null) {

			
			iv_attention.setImageResource(R.drawable.bdlove_member_attention_true);
		} else {
			
			iv_attention.setImageResource(R.drawable.bdlove_member_attention);
		}
    }
	 private void addtoFans() {		 
		 MainApplication appGlobal = (MainApplication)getApplicationContext();
			if(appGlobal.userInfo!=null) {
				// The request identifies the sender by Sender, so without it no request is made.
				if (Sender==null||Sender.length()<=0) {
					Toast.makeText(Mail_Recipient_Detail_Activity.this, "无法获取关注数据，请刷新重试", Toast.LENGTH_SHORT).show();
				} else {
					// cate "0" asks the server to unfollow a followed user and "1" to follow one
					// not yet followed, decided by the same local lookup as setValues.
					String cate;
					if(ServiceForConcernedPerson.getInstance(Mail_Recipient_Detail_Activity.this).loadConcernedPerson(userName)!=null) {
						cate="0";
					} else {
						cate="1";
					}

					String reqUrl = String.format(getString(R.string.request_fans_update), appGlobal.userInfo.getId(), cate, Sender, appGlobal.userInfo.getUsername(), appGlobal.userInfo.getAuth());
					new ServerRequestGetList(reqUrl, new ServerRequestGetList.BDListListener() {

						@Override
						public void onSuccess(String response) {							
							Log.e("888",response);
							// Only the exact body "true" counts as success; the local store and
							// icon then change to match cate.
							if (response.equals("true")) {
								if (cate.equals("1")) {
									ConcernedPerson concernedPerson = new ConcernedPerson();
									concernedPerson.setFriendname(userName);
									ServiceForConcernedPerson.getInstance(Mail_Recipient_Detail_Activity.this).saveConcernedPerson(concernedPerson);
									iv_attention.setImageResource(R.drawable.bdlove_member_attention_true);
									Toast.makeText(Mail_Recipient_Detail_Activity.this, "关注成功!", Toast.LENGTH_SHORT).show();
								} else {
									ServiceForConcernedPerson.getInstance(Mail_Recipient_Detail_Activity.this).delete(userName);
									iv_attention.setImageResource(R.drawable.bdlove_member_attention);
									Toast.makeText(Mail_Recipient_Detail_Activity.this, "取消关注成功!", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(Mail_Recipient_Detail_Activity.this, "关注失败，请稍后重试!", Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onReturnError(String status, String message) {
							Toast.makeText(Mail_Recipient_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onRequestError(VolleyError error) {
							Toast.makeText(Mail_Recipient_Detail_Activity.this, "关注失败，请稍后重试!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} else {
				Toast.makeText(Mail_Recipient_Detail_Activity.this, "未登录，无法添加关注", Toast.LENGTH_SHORT).show();
			}
			
	 }
	 
	 private void bindDataDelete(String Url) {
			new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {
				
				@Override
				public void onSuccess(String response) {
					// On success the screen closes, since the message it shows has been deleted.
					Toast.makeText(Mail_Recipient_Detail_Activity.this, "删除成功！", Toast.LENGTH_SHORT).show();
					finish();
				}
				
				@Override
				public void onReturnError(String status, String message) {
					Toast.makeText(Mail_Recipient_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onRequestError(VolleyError error) {
					Toast.makeText(Mail_Recipient_Detail_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			});
		}

}
