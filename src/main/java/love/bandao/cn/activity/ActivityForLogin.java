/*
 * Login screen that posts the typed username and password and, when the server returns code "0",
 * installs the parsed LoginInfo on the MainApplication. It then saves the credentials to the
 * "user" preferences that MainApplication.autoLogin reads at the next start. Next it fires two
 * independent GET requests: one replaces the stored concerned-person list, and one sets the user
 * flag and then closes the screen. Any other outcome shows a toast and keeps the screen open, so
 * the user can try again or open registration.
 */
package love.bandao.cn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.dao.ConcernedPerson;
import love.bandao.cn.dao.ServiceForConcernedPerson;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.serverModel.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityForLogin extends BaseActivity implements View.OnClickListener {
	/**
	 * Set by login before each post.
	 */
	private String url;
	private LoadControler mLoadControler = null;
	private EditText tv_id, tv_pass;
	/**
	 * Written and read only through its accessors and not used in the login flow.
	 */
	private  String password;
	private Button bt_submit, bt_reg;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Copies of the values from the login response, held across the callback.
	 */
	private  String sex;
	private  String birthYear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
		setOnClick();

	}

	public void init() {
		tv_id = (EditText) findViewById(R.id.tv_id);
		tv_pass = (EditText) findViewById(R.id.tv_pass);

		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_reg = (Button) findViewById(R.id.bt_reg);
	}

	private void setOnClick() {
		bt_submit.setOnClickListener(this);// 提交按钮监听
		bt_reg.setOnClickListener(this);// 注册

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_submit:
			// The length test uses the untrimmed text, so input of only spaces passes and is sent
			// trimmed to an empty username; the password is never checked.
			if (tv_id.getText().length() == 0) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			} else {
				login(tv_id.getText().toString().trim(), tv_pass.getText()
						.toString());
			}
			break;
		// 注册
		case R.id.bt_reg:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Acts the same as pressing the back key.
	 */
	public void my_back(View v) {
		onBackPressed();
	}

	/******************************************************************
	 * 
	 * login submit
	 ******************************************************************/
	private void login(String username, String pass) {
		url = "http://api.example/index.php?module=login";
		RequestMap params = new RequestMap();
		params.put("username", username);
		params.put("password", pass);
		mLoadControler = RequestManager.getInstance().post(url, params,
				requestListener, 2);
	}

	/**
	 * Request listener
	 */
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onSuccess(String JSONString, String url, int RequestType) {
			String errcode;
			LoginInfo results = new LoginInfo();
			try {
				// Same prefix stripping as in MainApplication: text before the first '{' is
				// dropped, and a body with no '{' fails parsing and shows the error toast.
				int first_index = JSONString.indexOf("{");
				JSONString = JSONString.substring(Math.max(first_index, 0));
				JSONObject jobj = new JSONObject(JSONString);

				// Result code
				errcode = jobj.get("return").toString();
				// On success the screen stays open; it is closed only by the isBanDaoUser
				// callback.
				if (errcode.equals("0")) {
					Type loginInfoType = new TypeToken<LoginInfo>() {
					}.getType();
					String jsondata = jobj.get("data").toString();
					Gson gson = new Gson();
					results = gson
							.fromJson(jsondata, loginInfoType);

					Toast.makeText(ActivityForLogin.this, "登录成功",
							Toast.LENGTH_SHORT).show();

					// 获取 MainApplication 全局变量对象
					MainApplication app = (MainApplication) getApplicationContext();
					String username = tv_id.getText().toString().trim();
					app.userInfo = results;
					// Uses the trimmed input because the parsed response may not carry the
					// username.
					app.userInfo.setUsername(username);

					// 获取 生日 和 性别
				    sex = app.userInfo.getSex();
					birthYear = app.userInfo.getBirthyear();

					app.userInfo.setSex(sex);
					app.userInfo.setBirthyear(birthYear);
					// 将登入信息添加到SharedPreferences
					SharedPreferences sp = getSharedPreferences("user",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("username", tv_id.getText().toString()
							.trim());
					editor.putString("password", tv_pass.getText().toString());
					// commit writes synchronously, so the credentials are on disk before the
					// follow-up requests start.
					editor.commit();

					// Not linked to finish(); its callback uses the activity as context and can
					// run after the screen has closed.
					getConcernedPerson(tv_id.getText().toString().trim(),
							app.userInfo.getAuth());
					isBanDaoUser(username);

				} else {
					// A missing "message" key throws JSONException and leads to the parse-error
					// toast instead.
					Toast.makeText(ActivityForLogin.this,
							jobj.get("message").toString(), Toast.LENGTH_SHORT)
							.show();
				}

			} catch (JSONException e) {
				Toast.makeText(ActivityForLogin.this, "解析返回值异常，请从新登陆！",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

		@Override
		public void onError(String errorMsg, String url, int RequestType) {
			System.out.println("actionId:" + RequestType + ", onError!\n"
					+ errorMsg);
			Toast.makeText(ActivityForLogin.this,
					"登陆失败,请检测网络,或联系客服人员" + errorMsg, Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onRequest() {
		}

	};

	/*******************************************************************************
	 * REQUEST
	 *******************************************************************************/
	private void isBanDaoUser(String username) {
		String url = String.format(
				getString(R.string.request_user_is_bandao_user), username);
		new ServerRequestGetList(url,
				new ServerRequestGetList.BDListListener() {

					@Override
					public void onSuccess(String response) {
						MainApplication app = (MainApplication) getApplicationContext();
						if (response.equals("true")) {
							app.userInfo.setIsBDWUser("true");
						} else {
							app.userInfo.setIsBDWUser("false");
						}
						finish();
					}

					@Override
					public void onRequestError(VolleyError arg0) {
						MainApplication app = (MainApplication) getApplicationContext();
						app.userInfo.setIsBDWUser("false");
						finish();
					}

					@Override
					public void onReturnError(String status, String message) {
						MainApplication app = (MainApplication) getApplicationContext();
						app.userInfo.setIsBDWUser("false");
						finish();
					}

				});
	}

	/**
	 * Fetches up to 10000 entries from 1, replaces the local list on success, and leaves it
	 * unchanged on either error.
	 */
	protected void getConcernedPerson(String userName, String auth) {
		int Num = 10000;
		int StartNum = 1;
		String requrl = String.format(getString(R.string.request_fans_list),
				userName, auth, StartNum, Num);
		new ServerRequestGetList(requrl,
				new ServerRequestGetList.BDListListener() {

					@Override
					public void onSuccess(String response) {
						Type personListType = new TypeToken<ArrayList<ConcernedPerson>>() {
						}.getType();
						Gson gson = new Gson();
						ArrayList<ConcernedPerson> results = gson
								.fromJson(response, personListType);
						ServiceForConcernedPerson.getInstance(
								ActivityForLogin.this).deleteAll();
						ServiceForConcernedPerson.getInstance(
								ActivityForLogin.this).saveConcernedLists(
								results);
					}

					@Override
					public void onRequestError(VolleyError arg0) {

					}

					@Override
					public void onReturnError(String status, String message) {

					}

				});
	}

}
