/*
 * Lets a logged-in user request home-page recommendation for a number of days typed into a field.
 * The save click starts a chain: a login check, then a server check of verification status, then a
 * local check that the red-bean count is at least 20, and finally a GET that submits the request.
 * Failing either check shows a dialog whose confirmation opens Help_Activity.
 */
package love.bandao.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.net.URLEncoder;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.http.ServerRequestGetList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要推荐界面（个人中心）
 */
public class My_Tuijian_Activity extends BaseActivity {
	private TextView save_my_tuijian;
	private EditText et_days;
	private int hdnum;
	private LoadControler mLoadControlerRenZheng,mLoadControlerTuijian;
	/**
	 * Message codes passed to showCustomMessage and received back in dialogOk to tell the two
	 * dialogs apart.
	 */
	private static final int DIALOG_MESSAGE_RENZHENG = 4;
	private static final int DIALOG_MESSAGE_GETHONGDOU = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_tuijian);
		init();
		initEvent();
	}

	public void init() {
		save_my_tuijian = (TextView) findViewById(R.id.save_my_tuijian);
		et_days = (EditText) findViewById(R.id.et_tuijian);
	
	}

	public void initEvent() {
		save_my_tuijian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainApplication userApp = (MainApplication) getApplicationContext();
				// A null userInfo or a null or empty username counts as logged out.
				if (userApp.userInfo == null || userApp.userInfo.getUsername() == null || userApp.userInfo.getUsername().length() <= 0) {
					Toast.makeText(My_Tuijian_Activity.this, getString(R.string.warning_unlogin), Toast.LENGTH_SHORT).show();
					return;
				}
				// Only non-emptiness is checked here; the text itself is URL-encoded when the
				// request is built.
				if(et_days.getText().length()>0){
					renzheng(userApp.userInfo.getUsername());
				}else{
					Toast.makeText(My_Tuijian_Activity.this, "请输入推荐天数!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public void renzheng(String username){
		RequestMap params = new RequestMap();	
		params.put("username", username);
		mLoadControlerRenZheng = RequestManager.getInstance().post(getString(R.string.request_user_verfi), params,requestListenerRenZheng, 2);
	}
	private RequestManager.RequestListener requestListenerRenZheng = new RequestManager.RequestListener() {
		@Override
		public void onSuccess(String data, String url, int request_code) {
			try {
				JSONObject jObject=new JSONObject(data);
				String jsondata=jObject.get("data").toString();
				if(jsondata.equals("false")){
					dialog();
				}else if(jsondata.equals("true")){
					hongdou();
				}
			} catch (JSONException e) {
				Toast.makeText(My_Tuijian_Activity.this, "解析返回值异常，请从新登陆！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
		}
	
		@Override
		public void onError(String errorinfo, String url, int request_code) {
			
		}
	
		@Override
		public void onRequest() {
			
		}
	
	};
	private RequestManager.RequestListener requestListenerTuijian = new RequestManager.RequestListener() {
		@Override
		public void onSuccess(String data, String url, int request_code) {
			try {
				JSONObject jObject=new JSONObject(data);
				// Treats a "data" value of "false" as failure and any other value as success.
				if(jObject.get("data").toString().equals("false")){
					Toast.makeText(My_Tuijian_Activity.this, "推荐失败，请联系客服！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(My_Tuijian_Activity.this, "我要推荐成功！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
		@Override
		public void onError(String errorinfo, String url, int request_code) {
			
		}
	
		@Override
		public void onRequest() {
			
		}
	
	};
	
	/**
	 * The bean count from userInfo is parsed as an int; for example, 19 opens the shortage dialog,
	 * while 20 or more submits the recommendation.
	 */
	private void hongdou(){
		MainApplication userApp = (MainApplication) getApplicationContext();
		String hdnum=userApp.userInfo.getHdnos();
		if(Integer.parseInt(hdnum)<20){
			dialog2();
		}else{
			tuijian();
		}
	}
	
	private void tuijian(){
		String url="http://api.dating.example/index.php?module=user.zwtj";
		MainApplication userApp = (MainApplication) getApplicationContext();
		url+="&username="+userApp.userInfo.getUsername();
		url+="&auth="+userApp.userInfo.getAuth();
		// Only the days value is URL-encoded; username and auth are appended as they are.
		url+="&days="+URLEncoder.encode(et_days.getText().toString());
		new ServerRequestGetList(url, new ServerRequestGetList.BDListListener() {
			@Override
			public void onSuccess(String response) {
				// The raw response is compared directly: exactly "false" means failure and any
				// other body counts as success.
				if (response.equals("false")) {
					Toast.makeText(My_Tuijian_Activity.this, "推荐失败，请联系客服！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(My_Tuijian_Activity.this, "我要推荐成功！", Toast.LENGTH_SHORT).show();
				}
			}
	
			@Override
			public void onReturnError(String errorno, String errormsg) {
				Toast.makeText(My_Tuijian_Activity.this, errormsg, Toast.LENGTH_SHORT).show();
			}
	
			@Override
			public void onRequestError(VolleyError error) {
				
			}
		});
	}
	
	@Override
	protected void dialogOk(int message) {
		super.dialogOk(message);
		switch (message) {
		case DIALOG_MESSAGE_RENZHENG:
			Intent intent=new Intent(My_Tuijian_Activity.this,Help_Activity.class);
			startActivity(intent);
			break;
		case DIALOG_MESSAGE_GETHONGDOU:
			Intent intent2=new Intent(My_Tuijian_Activity.this,Help_Activity.class);
			startActivity(intent2);
			break;
		}
	}
	
	@Override
	protected void dialogCancel(int message) {
		super.dialogCancel(message);
	}
	
	public void dialog(){
		showCustomMessage("提示", "只有认证会员才能使用首页推荐，快去认证吧！", DIALOG_MESSAGE_RENZHENG);
	}
	
	public void dialog2(){
		showCustomMessage("提示", "红豆数不足，查看如何获得更多红豆？", DIALOG_MESSAGE_GETHONGDOU);
	}
}
