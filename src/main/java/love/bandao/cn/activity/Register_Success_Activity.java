/*
 * Shows the newly registered username and logs that account in when the user taps the button.
 * onCreate reads the username, password, sex, birth year and phone from the intent extras and
 * writes them into the shared MainApplication.userInfo. login posts the stored username and
 * password. On a "return" of "0", requestListener replaces userInfo with the server's LoginInfo,
 * saves the credentials in the "user" preferences and opens MainTabsFragment.
 */
package love.bandao.cn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.fragment.MainTabsFragment;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.serverModel.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_Success_Activity extends BaseActivity implements View.OnClickListener {

    private Button bt_rightNow;
    private TextView tv_username;
    private String username,password;
    private String sex,birthYear,tel;
    private LoadControler mLoadControler = null;

    private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
        @Override
        public void onRequest() {
        }

        @Override
        public void onSuccess(String response, String url, int actionId) {
            LoginInfo info = new LoginInfo();
            Log.e("register:",response);
            try {
                // Any text before the first "{" is dropped, so "ok{...}" is parsed from index 2.
                // With no brace, indexOf gives -1, Math.max turns it into 0 and the whole reply is
                // parsed, which then fails into the catch.
                int jsonStart=response.indexOf("{");
                String json=response.substring(Math.max(jsonStart, 0));
                JSONObject jobj = new JSONObject(json);
                if (jobj.get("return").toString().equals("0")) {
                    Type loginInfoType = new TypeToken<LoginInfo>() {}.getType();
                    String jsondata = jobj.get("data").toString();
                    info = new Gson().fromJson(jsondata, loginInfoType);
                    Toast.makeText(Register_Success_Activity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    MainApplication app = (MainApplication) getApplicationContext();
                    // This replaces the object filled in onCreate, so sex, birth year and phone
                    // survive only if the server's data carries them; the username is set back
                    // explicitly.
                    app.userInfo = info;
                    app.userInfo.setUsername(username);

                    //如果登录成功，将当前的用户名、密码写入sharepreference
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("username", username);
                    editor.putString("password", password);
                    // commit writes synchronously, so the values are stored before the screen
                    // switches.
                    editor.commit();
                    //跳转到主页
                    Intent intent = new Intent(Register_Success_Activity.this, MainTabsFragment.class);
                    startActivity(intent);
                    // finish removes this screen, so pressing back does not return to it.
                    finish();
                } else {
                    Toast.makeText(Register_Success_Activity.this, jobj.get("message").toString(), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(Register_Success_Activity.this, "解析返回值异常，请从新登陆！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String errorMsg, String url, int actionId) {
            System.out.println("actionId:" + actionId + ", onError!\n" + errorMsg);
            Toast.makeText(Register_Success_Activity.this, "登陆失败,请检测网络,或联系客服人员" + errorMsg, Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_success);
        init();

        // Requires extras, as RegisterActivity supplies them. birthYear falls back to "" when
        // absent; the other keys fall back to null.
        Bundle b = getIntent().getExtras();
        username = b.getString("username");
        password=b.getString("password");
        sex=b.getString("sex");
        birthYear=b.getString("birthYear","");
        tel=b.getString("tel");
        Log.e("sex",sex+birthYear);

        MainApplication app=(MainApplication)getApplicationContext();
        // userInfo may not exist yet on a fresh registration, so one is created before the setters
        // run.
        if(app.userInfo==null){
            app.userInfo=new LoginInfo();
        }
        app.userInfo.setUsername(username);
        app.userInfo.setSex(sex);
        app.userInfo.setBirthyear(birthYear);
        app.userInfo.setTel(tel);
        Log.e("sexx",app.userInfo.getSex()+app.userInfo.getBirthyear());
        Log.e("app2",app.userInfo.getSex()+app.userInfo.getBirthyear());

        tv_username.setText(username);
        setOnClick();
    }

    public void init() {
        tv_username = (TextView) findViewById(R.id.register_success_username);
        bt_rightNow = (Button) findViewById(R.id.bt_rightnow);
    }

    public void setOnClick() {

        bt_rightNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_rightnow:
                // Uses the credentials captured in onCreate; nothing is typed on this screen.
                login(username,password);
                break;
        }
    }


    /**
     * Posts the username and password as form parameters; the reply is handled by requestListener.
     */
    private void login(String name, String pass) {
        String url = "http://loveapi.example/index.php?module=login";
        RequestMap params = new RequestMap();
        params.put("username", name);
        params.put("password", pass);

        mLoadControler = RequestManager.getInstance().post(url, params, requestListener, 2);
    }
}
