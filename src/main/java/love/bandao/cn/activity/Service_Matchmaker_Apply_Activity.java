/*
 * Collects a matchmaking-service application form and posts it to the server. Text fields are
 * typed by the user, while birth year, marital status and education are filled from pick-lists
 * shown in dialogs, and sex is toggled by two image buttons that share the sex field.
 * apply_experience_submit checks the fields in a fixed order, stops at the first one that fails
 * with a toast, and only then builds the request. The reply goes to requestListener, which closes
 * the screen on success or shows the server's message.
 */
package love.bandao.cn.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import love.bandao.cn.R;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.serverModel.ServerEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class Service_Matchmaker_Apply_Activity extends BaseActivity {
    private EditText realName;//姓名
    private ImageView sexMan, sexWoman;//性别-男 性别-女
    private TextView birth;//出生年份
    private TextView marryStatus;//婚姻状况
    private EditText income;//年收入
    private EditText address;//户口所在地
    private TextView education;//学历
    private EditText phone;//联系方式
    private String url;
    /**
     * Holds the literal value sent as "sex"; it starts as the male value, so a user who taps
     * neither button is submitted as male.
     */
    private String sex="帅哥";//性别

    private LoadControler mLoadControler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_matchmaker_apply_experience);
        findViewById();
        // The two listeners swap which image shows the selected radio drawable and set sex to
        // match, so the images and the submitted value stay in step.
        sexMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexMan.setImageResource(R.drawable.bdlove_radio);
                sexWoman.setImageResource(R.drawable.bdlove_radio_1);
                sex="帅哥";
            }
        });
        sexWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexMan.setImageResource(R.drawable.bdlove_radio_1);
                sexWoman.setImageResource(R.drawable.bdlove_radio);
                sex="美女";
            }
        });


    }

    private void findViewById() {
        realName= (EditText) findViewById(R.id.apply_realName);
        sexMan= (ImageView) findViewById(R.id.apply_man);
        sexWoman= (ImageView) findViewById(R.id.apply_woman);
        birth= (TextView) findViewById(R.id.apply_birth);
        marryStatus= (TextView) findViewById(R.id.apply_marry_status);
        income= (EditText) findViewById(R.id.apply_income);
        address= (EditText) findViewById(R.id.apply_address);
        education= (TextView) findViewById(R.id.apply_education);
        phone= (EditText) findViewById(R.id.apply_phone);
    }
    //选择出生年份
    public void apply_birth(View v){
        // The dialog shows whatever ServerEnum.NIAN_FEN.toList() returns, and the chosen row is
        // copied as text into birth, which is later sent as "birthyear".
        final String[] items = ServerEnum.NIAN_FEN.toList();
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).
                setTitle("请选择出生年份").
                setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, so it always falls inside items.
                        birth.setText(items[which]);
                    }
                })
                .create();
        alertDialog.show();
    }
    //婚姻状况
    public void apply_marryStatus(View v){
        final String[] items = {"未婚","离异","丧偶"};
        Dialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).
                setTitle("请选择婚姻状况").
                setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        marryStatus.setText(items[which]);
                    }
                })
                .create();
        alertDialog.show();
    }
    //学历
    public void apply_education(View v){
        final String[] items = {"初中","高中","中专","大专","本科","硕士","博士"};
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).
                setTitle("请选择学历").
                setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        education.setText(items[which]);
                    }
                })
                .create();
        alertDialog.show();
    }

    /*提交*/
    public void apply_experience_submit(View v){
        // Checks run top to bottom and only the first failure is reported. A picker still showing
        // the "请选择" placeholder counts as empty, and for income and phone a lone "0" is rejected,
        // but a value such as "00" passes because the match is exact text.
        if(realName.getText().length()==0){
            Toast.makeText(this,"请输入您的姓名",Toast.LENGTH_SHORT).show();
        }else if(birth.getText().length()==0||birth.getText().toString().equals("请选择")){
            Toast.makeText(this,"请选择出生年份",Toast.LENGTH_SHORT).show();
        }else if(marryStatus.getText().length()==0||marryStatus.getText().toString().equals("请选择")){
            Toast.makeText(this,"请选择婚姻状况",Toast.LENGTH_SHORT).show();
        }else if(income.getText().length()==0||income.getText().toString().equals("0")){
            Toast.makeText(this,"请输入收入",Toast.LENGTH_SHORT).show();
        }else if(address.getText().length()==0){
            Toast.makeText(this,"请输入户口所在地",Toast.LENGTH_SHORT).show();
        }else if(education.getText().length()==0||education.getText().toString().equals("请选择")){
            Toast.makeText(this,"请选择学历",Toast.LENGTH_SHORT).show();
        }else if(phone.getText().length()==0||phone.getText().toString().equals("0")){
            Toast.makeText(this,"请输入联系方式",Toast.LENGTH_SHORT).show();
        }else{
            // Every field value is sent as the raw text on screen, with no trimming or number
            // parsing.
            url = getString(R.string.request_service_matchmaker_apply);
            RequestMap params = new RequestMap();
            params.put("niname", realName.getText().toString());
            params.put("sex", sex);
            params.put("birthyear", birth.getText().toString());
            params.put("type_name", marryStatus.getText().toString());
            params.put("income", income.getText().toString());
            params.put("hkcity", address.getText().toString());
            params.put("edu", education.getText().toString());
            params.put("mobile",phone.getText().toString());
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("enctype", "multipart/form-data");
            // Action id 2 is passed back to the listener callbacks.
            mLoadControler = RequestManager.getInstance().post(url, params, headers, requestListener, 2);
        }
    }


    private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

        @Override
        public void onSuccess(String json, String url, int actionId) {
            System.out.println("success:"+json);
            JSONObject jobj = null;
            try {
                jobj = new JSONObject(json);
                // The reply must be JSON with a "return" field. Only the text "0" counts as
                // success, which closes the activity; any other value shows the server's "message"
                // field.
                if(jobj.get("return").toString().equals("0")){
                    Toast.makeText(Service_Matchmaker_Apply_Activity.this, "提交成功,等待审核", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }else{
                    Toast.makeText(Service_Matchmaker_Apply_Activity.this, jobj.get("message").toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String errorMsg, String url, int actionId) {
            System.out.println("actionId:"+actionId+", onError!\n"+errorMsg);
            // Network failures show a generic retry toast and leave the form as it is, so the user
            // can submit again.
            Toast.makeText(Service_Matchmaker_Apply_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequest() {
            System.out.println("request send...");
        }
    };
}
