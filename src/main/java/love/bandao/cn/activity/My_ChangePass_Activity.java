/*
 * Lets a signed-in user change their password. changePass runs when save is tapped. It checks the
 * three fields in order and shows one toast for the first problem found. When all pass, it adds
 * the URL-encoded new password, old password, username and auth to a base URL and sends a GET-list
 * request. On success it opens the login screen and finishes. It requires MainApplication.userInfo
 * to be set, since its auth and username are read without a check.
 */
package love.bandao.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.http.ServerRequestGetList;

import org.json.JSONException;
import org.json.JSONObject;

public class My_ChangePass_Activity extends Activity{
    /**
     * Old password, new password and confirmation inputs; save triggers changePass.
     */
    private EditText et_oldPass, et_newPass, et_newPass2;
    private TextView save;
    private String url;
    private LoadControler mLoadControler;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_changepsw);
        init();
        // URLEncoder.encode with a charset name declares a checked UnsupportedEncodingException,
        // so the click handler must catch it; "UTF-8" is always supported on Java platforms.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    changePass();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void init(){
        et_oldPass = (EditText)findViewById(R.id.my_oldpass);
        et_newPass = (EditText)findViewById(R.id.my_newpass);
        et_newPass2 = (EditText)findViewById(R.id.my_newpass2);
        save = (TextView)findViewById(R.id.changepsw_save);
    }

    /**
     * Shows a toast only when the two strings are equal, and does nothing otherwise.
     */
    public void checkPass(String pass1 , String pass2){
        if(pass1.equals(pass2)){
            Toast.makeText(this,"两次输入的密码相同", Toast.LENGTH_SHORT).show();
        }
    }

    public void changePass() throws UnsupportedEncodingException {
        // Checks run in a fixed order, so an empty old password is reported even if the other
        // fields are also wrong.
        if(et_oldPass.getText().length()==0){
            Toast.makeText(this,"请输入旧密码",Toast.LENGTH_SHORT).show();
        }else if(et_newPass.getText().length()==0){
            Toast.makeText(this,"请输入新密码",Toast.LENGTH_SHORT).show();
        }else if(et_newPass2.getText().length()==0){
            Toast.makeText(this,"请输入确认密码",Toast.LENGTH_SHORT).show();
        }else if(!et_newPass.getText().toString().equals(et_newPass2.getText().toString())){
            Toast.makeText(this,"新密码和确认密码不一致",Toast.LENGTH_SHORT).show();
        }else {
            url = getString(R.string.request_change_password);
            RequestMap params = new RequestMap();
            MainApplication app = (MainApplication) getApplicationContext();
            params.put("psw", et_newPass.getText().toString());
            params.put("opsw", et_oldPass.getText().toString());
            String encodedAuth = URLEncoder.encode(app.userInfo.getAuth().toString(), "UTF-8");
            params.put("auth", app.userInfo.getAuth());
            params.put("username",app.userInfo.getUsername());
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("enctype","multipart/form-data");
            // Each value is URL-encoded before it is appended, so characters such as '&' or '=' in
            // a password cannot break the query. The base string is expected to already contain a
            // '?' and parameters, since everything here is appended with '&'.
            String requrl = url+"&psw="+URLEncoder.encode(et_newPass.getText().toString(), "UTF-8")+"&opsw="+URLEncoder.encode(et_oldPass.getText().toString(), "UTF-8")+"&username="+URLEncoder.encode(app.userInfo.getUsername(), "UTF-8")+"&auth="+encodedAuth;
            new ServerRequestGetList(requrl,headers,
                    new ServerRequestGetList.BDListListener() {
                        @Override
                        public void onSuccess(String response) {
                            Toast.makeText(My_ChangePass_Activity.this,"修改密码成功",Toast.LENGTH_SHORT).show();
                            // After a change the user must sign in again: login is opened and this
                            // screen is finished, so back does not return here.
                            Intent intent = new Intent(My_ChangePass_Activity.this,ActivityForLogin.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onReturnError(String status, String message) {
                            Toast.makeText(My_ChangePass_Activity.this, message.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRequestError(VolleyError arg0) {
                            Toast.makeText(My_ChangePass_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    public void back(View v){onBackPressed();}

    /**
     * On success, it treats the response as valid only if it parses as a JSON object; otherwise it
     * shows a parse-error toast. onError shows the error message after a fixed prefix.
     */
    private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
        @Override
        public void onRequest() {

        }

        @Override
        public void onSuccess(String response, String url, int actionId) {
            Log.e("www",response);
            try {
                new JSONObject(response);
                Log.e("qweqwe",response);
                Toast.makeText(My_ChangePass_Activity.this,"修改成功！",Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(My_ChangePass_Activity.this,"解析返回值异常！",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String errorMsg, String url, int actionId) {
            Toast.makeText(My_ChangePass_Activity.this,"错误！"+errorMsg,Toast.LENGTH_SHORT).show();

        }
    };
}
