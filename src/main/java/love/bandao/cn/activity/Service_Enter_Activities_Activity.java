/*
 * Collects a sign-up form for one event, checks the fields in a fixed order, and posts the values
 * to a server endpoint. onCreate binds the views and reads the event id from the launching Intent.
 * Two image toggles set the sex value, and three picker methods fill the birth-year,
 * marital-status and education labels from list dialogs. The submit method stops at the first
 * failing check and shows a toast. Once every check passes, it builds a request map and hands it
 * to the shared RequestManager. The listener at the end then closes the screen when "return" is
 * "0", or shows the server's message otherwise.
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

import love.bandao.cn.R;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.serverModel.ServerEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class Service_Enter_Activities_Activity extends BaseActivity {
    private ImageView sexMan;
    private ImageView sexWoman;
    /**
     * Starts at the same value the man toggle sets, so a form sent without touching either toggle
     * carries this value.
     */
    private String sex = "帅哥";

    private EditText nickName;
    private TextView birth;
    private TextView marryStatus;
    private EditText address;
    private EditText height;
    private EditText weight;
    private TextView education;
    private EditText occupation;
    private EditText income;
    private EditText phone;
    /**
     * Event id from the "ID" extra. It is sent unchanged as "hdid", and is null if the extra was
     * never put.
     */
    private String ID;

    /**
     * Handle returned by the request manager for the latest submit; it is replaced on each
     * successful validation.
     */
    private LoadControler mLoadControler = null;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_service_enter_activities);
        // Has to run after setContentView and before the listeners below are attached, because
        // those listeners and the lookups depend on the inflated layout.
        findViewById();

        ID = getIntent().getStringExtra("ID");

        sexMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked option gets bdlove_radio and the other gets bdlove_radio_1, so the
                // two images always show opposite states.
                sexMan.setImageResource(R.drawable.bdlove_radio);
                sexWoman.setImageResource(R.drawable.bdlove_radio_1);
                sex = "帅哥";
            }
        });

        sexWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexMan.setImageResource(R.drawable.bdlove_radio_1);
                sexWoman.setImageResource(R.drawable.bdlove_radio);
                sex = "美女";
            }
        });

    }

    /**
     * Overload with no arguments that calls the framework's one-argument findViewById for each
     * form field. A view id missing from the layout leaves that field null.
     */
    private void findViewById() {
        nickName = (EditText) findViewById(R.id.enter_nickName);
        sexMan = (ImageView) findViewById(R.id.enter_man);
        sexWoman = (ImageView) findViewById(R.id.enter_woman);
        birth = (TextView) findViewById(R.id.enter_birth);
        marryStatus = (TextView) findViewById(R.id.enter_marry_status);
        address = (EditText) findViewById(R.id.enter_address);
        height = (EditText) findViewById(R.id.enter_height);
        weight = (EditText) findViewById(R.id.enter_weight);
        education = (TextView) findViewById(R.id.enter_education);
        occupation = (EditText) findViewById(R.id.enter_occupation);
        income = (EditText) findViewById(R.id.enter_income);
        phone = (EditText) findViewById(R.id.enter_phone);
    }

    public void enter_birth(View v) {
        // The array is final so the click listener can index it. Tapping row n writes items[n]
        // into the label.
        final String[] items = ServerEnum.NIAN_FEN.toList();

        Dialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("请选择出生年份")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index; for example, the third row gives
                        // items[2].
                        birth.setText(items[which]);
                    }
                })
                .create();

        alertDialog.show();
    }

    public void enter_marryStatus(View v) {
        // Fixed list of three marital states; the chosen text is later sent as "marry".
        final String[] items = new String[]{"未婚", "离异", "丧偶"};

        Dialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("请选择婚姻状况")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        marryStatus.setText(items[which]);
                    }
                })
                .create();

        alertDialog.show();
    }

    public void enter_education(View v) {
        // Seven fixed education levels; the chosen text is later sent as "education".
        final String[] items = new String[]{"初中", "高中", "中专", "大专", "本科", "硕士", "博士"};

        Dialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("请选择学历")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        education.setText(items[which]);
                    }
                })
                .create();

        alertDialog.show();
    }

    /**
     * The checks run top to bottom and only the first failure is reported. Picker labels fail when
     * empty or still showing the literal "请选择" text. Income and phone also reject the text "0".
     */
    public void enter_activities_submit(View v) {

        if (nickName.getText().length() == 0) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
        } else if (birth.getText().length() == 0 || birth.getText().toString().equals("请选择")) {
            Toast.makeText(this, "请选择出生年份", Toast.LENGTH_SHORT).show();
        } else if (marryStatus.getText().length() == 0 || marryStatus.getText().toString().equals("请选择")) {
            Toast.makeText(this, "请选择婚姻状况", Toast.LENGTH_SHORT).show();
        } else if (address.getText().length() == 0) {
            Toast.makeText(this, "请输入户口所在地", Toast.LENGTH_SHORT).show();
        } else if (height.getText().length() == 0) {
            Toast.makeText(this, "请输入身高", Toast.LENGTH_SHORT).show();
        } else if (weight.getText().length() == 0) {
            Toast.makeText(this, "请输入体重", Toast.LENGTH_SHORT).show();
        } else if (education.getText().length() == 0 || education.getText().toString().equals("请选择")) {
            Toast.makeText(this, "请选择学历", Toast.LENGTH_SHORT).show();
        } else if (occupation.getText().length() == 0) {
            Toast.makeText(this, "请输入职业", Toast.LENGTH_SHORT).show();
        } else if (income.getText().length() == 0 || income.getText().toString().equals("0")) {
            Toast.makeText(this, "请输入收入", Toast.LENGTH_SHORT).show();
        } else if (phone.getText().length() == 0 || phone.getText().toString().equals("0")) {
            Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
        } else {
            // The phone must be exactly 11 digits: "12345678901" passes, while a 10-digit value or
            // one with a leading "+" shows the toast instead.
            if (!isMobileNO(phone.getText().toString())) {
                Toast.makeText(this, "联系方式请输入11位数字", Toast.LENGTH_SHORT).show();
            } else {
                url = getString(R.string.request_service_enter_activities);
                RequestMap params = new RequestMap();
                params.put("hdid", ID);
                params.put("mname", nickName.getText().toString());
                params.put("sex", sex);
                params.put("birthyear", birth.getText().toString());
                params.put("height", height.getText().toString());
                params.put("weight", weight.getText().toString());
                params.put("marry", marryStatus.getText().toString());
                // house is always sent as an empty string.
                params.put("house", "");
                params.put("education", education.getText().toString());
                params.put("occu", occupation.getText().toString());
                // The address field is sent under the key "hk".
                params.put("hk", address.getText().toString());
                params.put("income", income.getText().toString());
                params.put("contact", phone.getText().toString());

                // The trailing 2 is the action id. The listener callbacks receive an actionId
                // parameter, which onError prints.
                mLoadControler = RequestManager.getInstance().post(url, params, requestListener, 2);
            }
        }
    }

    /**
     * String.matches must match the whole input, so any non-digit or a length other than 11
     * returns false.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "^\\d{11}$";
        return mobiles.matches(telRegex);
    }

    // 网络请求回调监听
    private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
        @Override
        public void onSuccess(String response, String requestUrl, int actionId) {
            try {
                JSONObject jobj = new JSONObject(response);
                // A response without a "return" key throws JSONException, which is only printed,
                // so the user sees no toast.
                if (jobj.get("return").toString().equals("0")) {
                    Toast.makeText(Service_Enter_Activities_Activity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    // Closes the form only after the server accepts it; on any other code the
                    // entered values stay for correction.
                    finish();
                } else {
                    Toast.makeText(Service_Enter_Activities_Activity.this, jobj.get("message").toString(), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String errorMsg, String requestUrl, int actionId) {
            // Network failures are logged to standard output and shown as a generic retry toast,
            // and the form stays open.
            System.out.println("actionId:" + actionId + ", onError!\n" + errorMsg);
            Toast.makeText(Service_Enter_Activities_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequest() {
            System.out.println("request send...");
        }

    };
}
