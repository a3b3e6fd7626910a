/*
 * Registers a new account in two network steps and hands the result to Register_Success_Activity.
 * A submit click first checks that the password and phone are filled in and that both password
 * boxes match. getRandom then fetches a keyid/keypsw pair, and getRegister posts the password,
 * keyid, sex, birth year and phone, with a VCODE hash built from keypsw. requestListener reads the
 * reply: when its "return" field is "0" it parses "data" into RegisterInfo and starts the success
 * screen with the username plus the form values. Birth year comes from the ChooseYear dialog and
 * sex from the radio buttons.
 */
package love.bandao.cn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import love.bandao.cn.R;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.http.ServerRequestGet;
import love.bandao.cn.serverModel.RegistRandom;
import love.bandao.cn.serverModel.RegisterInfo;
import love.bandao.cn.serverModel.ServerEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    //声明控件
    private EditText tv_reg_telephone;//电话
    private EditText et_reg_password, et_reg_password2;//密码框，确定密码框

    /**
     * tv_reg_hint holds the birth year picked in ChooseYear; the same text is shown to the user,
     * sent as birthyear and passed on to the success screen.
     */
    private TextView tv_reg_id, tv_reg_hint;//ID，出生年份
    private RadioButton reg_radio_male, reg_radio_female;//性别
    private Button bt_reg_submit; //注册
    /**
     * Handle returned by RequestManager.post for the registration request; the shown code only
     * stores it.
     */
    private LoadControler mLoadControler;


    /*注册请求的监听*/
    private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
        @Override
        public void onRequest() {
        }

        @Override
        public void onSuccess(String response, String url, int actionId) {
            // This empty RegisterInfo is replaced before use, since it is only read in the success
            // branch.
            RegisterInfo reinfo = new RegisterInfo();
            Log.e("response2", response);
            Log.e("uttre", url);
            try {
                JSONObject jobj = new JSONObject(response);
                // The server signals success with a "return" of "0"; any other value shows the
                // server's "message" text. A missing key makes get throw JSONException, which
                // lands in the catch below.
                if (jobj.get("return").toString().equals("0")) {
                    Type registerInfoType = new TypeToken<RegisterInfo>() {
                    }.getType();
                    String jsondata = jobj.get("data").toString();
                    reinfo = new Gson().fromJson(jsondata, registerInfoType);

                    //此处实现获取注册并存储用户名，及跳转页面功能
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // The success screen gets the server's username, but the password, sex, birth
                    // year and phone come from this form, read at the moment the reply arrives.
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(RegisterActivity.this, Register_Success_Activity.class);
                    bundle.putString("username", reinfo.getUsername());
                    bundle.putString("password", et_reg_password.getText().toString());
                    bundle.putString("sex", getSex());
                    bundle.putString("birthYear", tv_reg_hint.getText().toString());
                    bundle.putString("tel", tv_reg_telephone.getText().toString());

                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    Toast.makeText(RegisterActivity.this, jobj.get("message").toString(), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(RegisterActivity.this, "解析返回值异常，请从新注册！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String errorMsg, String url, int actionId) {
            System.out.println("actionId:" + actionId + ", onError!\n" + errorMsg);
            Toast.makeText(RegisterActivity.this, "注册失败,请检测网络,或联系客服人员" + errorMsg, Toast.LENGTH_SHORT).show();

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        init();
        setOnClick();
    }

    private void init() {
        tv_reg_id = (TextView) findViewById(R.id.tv_reg_id);
        tv_reg_hint = (TextView) findViewById(R.id.tv_reg_hint);
        tv_reg_telephone = (EditText) findViewById(R.id.tv_reg_telephone);
        et_reg_password = (EditText) findViewById(R.id.et_reg_password);
        et_reg_password2 = (EditText) findViewById(R.id.et_reg_password2);
        reg_radio_male = (RadioButton) findViewById(R.id.reg_radio_male);
        reg_radio_female = (RadioButton) findViewById(R.id.reg_radio_female);
        bt_reg_submit = (Button) findViewById(R.id.bt_reg_submit);


    }

    /*性别的判断，使用RadioButton的isChecked状态来判断*/
    private String getSex() {
        // When neither button is checked the result is female, because only the male button is
        // tested.
        return reg_radio_male.isChecked() ? "男" : "女";
    }

    /**
     * Shows the years from ServerEnum.NIAN_FEN.toList() and copies the tapped entry into
     * tv_reg_hint. Because which indexes that same array, the label always matches the chosen
     * entry. The View argument is not read.
     */
    public void ChooseYear(View v) {
        final String items[] = ServerEnum.NIAN_FEN.toList();
        AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("请选择出生年份")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tv_reg_hint.setText(items[which]);
                    }
                }).create();
        alertDialog.show();
    }

    //设置监听
    private void setOnClick() {
        bt_reg_submit.setOnClickListener(this);
        // The protocol link and the submit button share onClick, which tells them apart by view
        // id.
        findViewById(R.id.register_user_procotol).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_user_procotol:
                // Opens the user agreement, a page bundled in the app's assets, in Web_Activity.
                Intent it = new Intent(this, Web_Activity.class);
                it.putExtra("url", "file:///android_asset/procotolforuser.html");
                it.putExtra("hdid", "");
                it.putExtra("isnew", "0");
                it.putExtra("title", "用户协议");
                startActivity(it);
                break;
            case R.id.bt_reg_submit:

                // Checks run in order: empty password, then empty phone, then mismatch, and only
                // the first failure is shown. The confirmation box has no emptiness check of its
                // own; an empty one fails the mismatch test instead.
                if (et_reg_password.getText().length() == 0) {
                    Toast.makeText(this, "密码不能为空，请输入密码！", Toast.LENGTH_SHORT).show();
                } else if (tv_reg_telephone.getText().toString().length() == 0) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    //检测第一次输入的密码和第二次输入的密码是否一致
                    String pass1 = et_reg_password.getText().toString();
                    String pass2 = et_reg_password2.getText().toString();
                    if (checkPassword(pass1, pass2)) {
                        // Registration starts by fetching the key pair; getRegister runs only from
                        // that request's success callback.
                        getRandom(getString(R.string.request_register_user_pre));
                    } else {
                        Toast.makeText(this, "两次输入的密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }


    /**
     * Back-arrow handler that behaves like the system back key.
     */
    public void my_back(View v) {
        onBackPressed();
    }


    /**
     * GETs a RegistRandom from url. On success it passes the keyid and keypsw to getRegister,
     * together with the password as it reads at that moment. No failure callback is given here.
     */
    private void getRandom(String url) {

        new ServerRequestGet<RegistRandom>(url, RegistRandom.class, new ServerRequestGet.BDListener<RegistRandom>() {
            @Override
            public void onSuccess(RegistRandom response) {
                String pass = et_reg_password.getText().toString();
                getRegister(pass, response.getKeyid(), response.getKeypsw());
            }
        });
    }


    /**
     * Builds the registration form: psw, keyid as decimal text, HTTP_VCODE, sex, birthyear and
     * tel. The same VCODE hash is sent again as a header. The hash input is a fixed endpoint
     * string followed directly by keypsw, so the hash changes with every key pair.
     */
    public void getRegister(String pass, int keyid, String keypsw) {
        RequestMap params = new RequestMap();
        params.put("psw", pass);
        params.put("keyid", keyid + "");
        String vcmd5 = "http://loveapi.example/index.php?module=user.zc" + keypsw;
        params.put("HTTP_VCODE", MD5(vcmd5));
        params.put("sex", getSex());
        params.put("birthyear", tv_reg_hint.getText().toString());
        params.put("tel", tv_reg_telephone.getText().toString());

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("VCODE", MD5(vcmd5));
        // Posts to the request_register_user string resource; the reply goes to requestListener.
        mLoadControler = RequestManager.getInstance().post(getString(R.string.request_register_user), params, headers, requestListener, 2);

    }


    /**
     * Returns the MD5 digest of input as 32 lowercase hex characters, or "" if no MD5 provider is
     * available. Each char is cast to a byte, which keeps only its low 8 bits, so ASCII input
     * hashes the same as its ASCII bytes.
     */
    public static String MD5(String input) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] charArray = input.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255: byte -1 becomes 255 and prints
            // "ff". Values under 16 get a leading zero, so 10 prints "0a" and every byte takes
            // exactly two characters.
            int val = md5Bytes[i] & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * Builds the same VCODE header that getRegister assembles inline, from the same fixed string
     * plus keypsw.
     */
    public Map<String, String> getHeaders(String keypsw) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("VCODE", MD5("http://loveapi.example/index.php?module=user.zc" + keypsw));
        return headers;

    }


    /**
     * Exact, case-sensitive comparison; both arguments come from EditText text, so neither is null
     * here.
     */
    public boolean checkPassword(String pass1, String pass2) {
        return pass1.equals(pass2);
    }

}
