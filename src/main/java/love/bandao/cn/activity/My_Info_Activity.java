/*
 * Shows and edits the signed-in member's own profile and partner preferences. onCreate reads the
 * user from MainApplication, and getData fetches the member record. Its callback stores the parsed
 * list in infos and posts MESSAGE_SET_DATA, so onHandleMessage runs fillupData, which copies the
 * first record into the form. Picker methods fill choice fields from ServerEnum lists, and the
 * save button calls updateDataToServer, which checks the phone number, URL-encodes the fields into
 * a query string, sends it and reports the outcome by toast. The photo and status fields are
 * converted between ServerEnum index values and display names in both directions.
 */
package love.bandao.cn.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.serverModel.MemberInfo;
import love.bandao.cn.serverModel.ServerEnum;

public class My_Info_Activity extends BaseActivity implements View.OnClickListener{
    /**
     * Kept as text because it is only used inside the update request; it stays empty when nobody
     * is signed in, and updateDataToServer sends nothing in that case.
     */
    String userId="";
    /**
     * The message code that baseHandler carries from the fetch callback to onHandleMessage, which
     * then fills the form.
     */
    private static final int MESSAGE_SET_DATA=1;
    /**
     * Written only by the getData callback and read only by fillupData; it stays null until a
     * fetch succeeds, and only index 0 is ever shown.
     */
    private List<MemberInfo> infos;
    /**
     * Set in onCreate and sent back in the update; a null name would go out as the text "null"
     * through enc.
     */
    String username;
    private TextView tv_info_userid;
    private TextView me_tv_sex;
    private TextView me_tv_birthyear;
    private TextView me_tv_marry_info;
    private EditText me_et_hkcity;
    private TextView me_tv_xueli_hint;
    private EditText me_et_occu;
    private EditText me_et_info_shouru_hint;
    private EditText me_et_info_mobile_hint;
    private EditText zeou_et_age_from;
    private EditText zeou_et_age_to;
    private EditText zeou_et_height_from;
    private EditText zeou_et_height_to;
    private TextView zeou_tv_marry_info;
    private TextView zeou_tv_xueli;
    private EditText zeou_et_info_shouru;
    private TextView zeou_tv_picture;
    private int isphoto;
    private EditText zeou_et_require;
    private EditText me_et_info_height_hint;
    private EditText me_et_info_weight_hint;
    private String marryinfo,eduinfo,occu,srinfo,zohk,zohouse,require,zqgb;
    private int bage,eage,bheight,eheight;
    private TextView me_tv_zhufang_hint;
    private TextView zeou_tv_zhufang;
    private TextView zeou_tv_hukou;
    private EditText et_info_zqgb_hint;
    private TextView tv_status;
    String url ="http://api.example/index.php?module=user.info.updt";
    String auth123="";
    private String city;
    private int zyzt;
    private TextView save;

    /**
     * Both the user fields and the fetch depend on app.userInfo. When nobody is signed in, only a
     * toast is shown and the form stays empty, though the views and the save listener are still
     * set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_info);
        initView();
        MainApplication app= (MainApplication) getApplicationContext();
        if(app.userInfo!=null){
            username= app.userInfo.getUsername();
            userId= app.userInfo.getId()+"";
            getData(app.userInfo.getId()+"");
        }
        else {
            Toast.makeText(this,"用户未登录，请登录！",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Must run before the fetch result arrives and before any picker is used, because fillupData
     * and the pickers write straight into these view fields. Save is the only view this class
     * registers a click listener on here.
     */
    private void initView() {
        tv_info_userid= (TextView) findViewById(R.id.tv_info_userid);
        me_tv_sex= (TextView) findViewById(R.id.my_info_me_tv_sex);
        me_tv_birthyear= (TextView) findViewById(R.id.my_info_me_tv_birthday);
        me_tv_marry_info= (TextView) findViewById(R.id.my_info_me_marry_hint);
        me_et_hkcity= (EditText) findViewById(R.id.my_info_me_et_hkcity);
        me_tv_zhufang_hint= (TextView) findViewById(R.id.my_info_me_tv_zhufang_hint);
        me_et_info_height_hint= (EditText) findViewById(R.id.my_info_me_et_info_height_hint);
        me_et_info_weight_hint= (EditText) findViewById(R.id.my_info_me_et_info_weight_hint);
        me_tv_xueli_hint= (TextView) findViewById(R.id.my_info_me_tv_xueli_hint);
        me_et_occu= (EditText) findViewById(R.id.my_info_me_et_occu);
        me_et_info_shouru_hint= (EditText) findViewById(R.id.my_info_me_et_info_shouru_hint);
        me_et_info_mobile_hint= (EditText) findViewById(R.id.my_info_me_et_info_mobile_hint);
        zeou_et_age_from= (EditText) findViewById(R.id.my_info_zeou_et_age_from);
        zeou_et_age_to= (EditText) findViewById(R.id.my_info_zeou_et_age_to);
        zeou_et_height_from= (EditText) findViewById(R.id.my_info_zeou_et_height_from);
        zeou_et_height_to= (EditText) findViewById(R.id.my_info_zeou_et_height_to);
        zeou_tv_marry_info= (TextView) findViewById(R.id.my_info_zeou_tv_marry_hint);
        zeou_tv_xueli= (TextView) findViewById(R.id.my_info_zeou_tv_xueli);
        zeou_et_info_shouru= (EditText) findViewById(R.id.my_info_zeou_et_info_shouru);
        zeou_tv_picture= (TextView) findViewById(R.id.my_info_zeou_tv_picture_hint);
        zeou_tv_zhufang= (TextView) findViewById(R.id.my_info_zeou_tv_zhufang_hint);
        zeou_tv_hukou= (TextView) findViewById(R.id.my_info_zeou_tv_hukou);
        zeou_et_require= (EditText) findViewById(R.id.my_info_zeou_et_require);
        tv_status= (TextView) findViewById(R.id.my_info_tv_status);
        et_info_zqgb_hint= (EditText) findViewById(R.id.et_info_zqgb_hint);
        save= (TextView) findViewById(R.id.save_my_info);
        save.setOnClickListener(this);
    }

    /**
     * Only MESSAGE_SET_DATA has its own branch; other message codes get only the base class
     * handling done by the super call.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what){
            case MESSAGE_SET_DATA:{
                fillupData();
                break;
            }
        }
    }

    /**
     * Does nothing when infos is null or empty. Otherwise it copies the first member record into
     * the form, self fields first and then partner-preference fields.
     */
    private void fillupData() {
        if(infos!=null && infos.size()>0){
            tv_info_userid.setText(infos.get(0).getUsername());
            // Only the two known sex values set a display label. Any other or missing value leaves
            // the sex field unchanged, and updateDataToServer maps the second label back to its
            // server value.
            if(infos.get(0).getSex()!=null && infos.get(0).getSex().equals("男"))
                me_tv_sex.setText("帅哥");
            if(infos.get(0).getSex()!=null && infos.get(0).getSex().equals("女"))
                me_tv_sex.setText("美女");
            me_tv_birthyear.setText(infos.get(0).getBirthyear());
            me_tv_marry_info.setText(infos.get(0).getType_name());
            me_tv_xueli_hint.setText(infos.get(0).getEduc_name());
            me_et_hkcity.setText(infos.get(0).getHkcity());
            me_tv_zhufang_hint.setText(infos.get(0).getHouse());
            me_et_info_height_hint.setText(infos.get(0).getHeight());
            me_et_info_weight_hint.setText(infos.get(0).getWeight());
            me_et_occu.setText(infos.get(0).getOccu());
            me_et_info_shouru_hint.setText(infos.get(0).getIncome());
            me_et_info_mobile_hint.setText(infos.get(0).getMobile());
            zeou_et_age_from.setText(infos.get(0).getBage());
            if(infos.get(0).getEage()!=null)
            zeou_et_age_to.setText(infos.get(0).getEage());
            zeou_et_height_from.setText(infos.get(0).getBheight());
            zeou_et_height_to.setText(infos.get(0).getEheight());
            zeou_tv_marry_info.setText(infos.get(0).getMarryinfo());
            zeou_tv_xueli.setText(infos.get(0).getEduinfo());
            zeou_et_info_shouru.setText(infos.get(0).getSrinfo());
            // isphoto arrives as text and is parsed to an index for ServerEnum.ZHAO_PIAN. A
            // non-numeric value makes parseInt throw NumberFormatException.
            if(infos.get(0).getIsphoto()!=null)
                zeou_tv_picture.setText(ServerEnum.ZHAO_PIAN.getName(Integer.parseInt(infos.get(0).getIsphoto())));
            zeou_tv_zhufang.setText(infos.get(0).getZohouse());
            zeou_tv_hukou.setText(infos.get(0).getZohk());
            zeou_et_require.setText(infos.get(0).getRequire());
            // zyzt also has to be non-empty, so an empty string leaves the status field unchanged
            // instead of reaching parseInt.
            if(infos.get(0).getZyzt()!=null && infos.get(0).getZyzt().length()>0)
                tv_status.setText(ServerEnum.ZHEGN_YOU_ZHUANG_TAI.getName(Integer.parseInt(infos.get(0).getZyzt())));
            et_info_zqgb_hint.setText(infos.get(0).getZqgb());


        }
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the caught exception is not expected
     * in practice; it is only printed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save_my_info:
                try {
                    updateDataToServer();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Reads every form field again and sends them in one GET-style request built on the
     * request_update_selfinfo resource. Nothing happens without a signed-in user, and nothing is
     * sent while the phone check fails.
     */
    private void updateDataToServer() throws UnsupportedEncodingException {
        StringBuilder sb=new StringBuilder();
        MainApplication app= (MainApplication) getApplicationContext();
        if (app.userInfo != null) {
            // A phone field that is empty or exactly "0" counts as missing. Only after that does
            // the 11-digit check run, so each failure gets its own message.
            if(me_et_info_mobile_hint.getText().length()==0 || me_et_info_mobile_hint.getText().toString().equals("0")) {
                Toast.makeText(this,"请输入联系方式",Toast.LENGTH_SHORT).show();
            }
            else if(!isMobileNO(me_et_info_mobile_hint.getText().toString())){
                Toast.makeText(this,"联系方式请输入11位数字",Toast.LENGTH_SHORT).show();

            }
            else {
                // Each pair starts with '&', and the built string is appended to the resource text
                // as is. For example, id 42 yields "&id=42" directly after that text.
                sb.append("&id=").append(enc(userId));
                sb.append("&username=").append(enc(username));
                sb.append("&auth=").append(enc(app.userInfo.getAuth()));
                // The sex field's second label maps back to its server value. Any other text,
                // including an empty field when nothing was loaded, is sent as the other value.
                String sex = URLEncoder.encode(me_tv_sex.getText().toString().equals("美女") ? "女" : "男", "UTF-8");
                sb.append("&sex=").append(sex);
                // These five self fields are left out when empty. The fields below are always
                // sent, so an empty weight goes out as "&weight=" with no value.
                if(me_tv_birthyear.getText().length()>0) {
                    sb.append("&birthyear=").append(enc(me_tv_birthyear.getText()));
                }
                if(me_tv_marry_info.getText().length()>0) {
                    sb.append("&type_name=").append(enc(me_tv_marry_info.getText()));
                }
                if(me_et_hkcity.getText().length()>0) {
                    sb.append("&hkcity=").append(enc(me_et_hkcity.getText()));
                }
                if(me_tv_zhufang_hint.getText().length()>0) {
                    sb.append("&house=").append(enc(me_tv_zhufang_hint.getText()));
                }
                if(me_et_info_height_hint.getText().length()>0) {
                    sb.append("&height=").append(enc(me_et_info_height_hint.getText()));
                }
                sb.append("&weight=").append(enc(me_et_info_weight_hint.getText()));
                sb.append("&educ_name=").append(enc(me_tv_xueli_hint.getText()));
                sb.append("&occu=").append(enc(me_et_occu.getText()));
                sb.append("&income=").append(enc(me_et_info_shouru_hint.getText()));
                sb.append("&mobile=").append(enc(me_et_info_mobile_hint.getText()));
                sb.append("&bage=").append(enc(zeou_et_age_from.getText()));
                sb.append("&eage=").append(enc(zeou_et_age_to.getText()));
                sb.append("&bheight=").append(enc(zeou_et_height_from.getText()));
                sb.append("&eheight=").append(enc(zeou_et_height_to.getText()));
                sb.append("&marryinfo=").append(enc(zeou_tv_marry_info.getText()));
                sb.append("&eduinfo=").append(enc(zeou_tv_xueli.getText()));
                sb.append("&srinfo=").append(enc(zeou_et_info_shouru.getText()));
                // The photo and status labels are turned back into index values with
                // getIndexValue, the reverse of getName in fillupData, and are appended without
                // enc.
                sb.append("&isphoto=").append(ServerEnum.ZHAO_PIAN.getIndexValue(zeou_tv_picture.getText().toString()));
                sb.append("&zohouse=").append(enc(zeou_tv_zhufang.getText()));
                sb.append("&zohk=").append(enc(zeou_tv_hukou.getText()));
                sb.append("&require=").append(enc(zeou_et_require.getText()));
                sb.append("&zyzt=").append(ServerEnum.ZHEGN_YOU_ZHUANG_TAI.getIndexValue(tv_status.getText().toString()));
                sb.append("&zqgb=").append(enc(et_info_zqgb_hint.getText()));
                String requrl = getString(R.string.request_update_selfinfo)+ sb.toString();

                // Only the exact body "true" brings the success toast; any other body is only
                // logged. Server-reported errors and network failures each show their own failure
                // toast.
                new ServerRequestGetList(requrl, new ServerRequestGetList.BDListListener() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("update status:", response);
                        if(response.equals("true"))
                            Toast.makeText(My_Info_Activity.this,"资料提交成功。您提交的资料需要经过我们审核后才会更新",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onReturnError(String status, String message) {
                        Toast.makeText(My_Info_Activity.this,"提交失败："+message,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestError(VolleyError arg0) {
                        Toast.makeText(My_Info_Activity.this,"提交失败：网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
    /**
     * Accepts exactly eleven ASCII digits and nothing else. "13800000000" passes, while
     * "+8613800000000" and "138 0000 0000" fail. matches() already tests the whole string, so the
     * anchors add no further rule, and the argument must not be null.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "^\\d{11}$";
        return mobiles.matches(telRegex);
    }

    /**
     * Takes any value so that Editable or CharSequence field text can be passed directly.
     * String.valueOf turns it into text, giving "null" for a null reference, and URLEncoder
     * encodes it as UTF-8, turning a space into '+' so "a b" becomes "a+b".
     */
    private static String enc(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }


    /**
     * Puts the id into the request_member_userlist format string. The response is parsed as a JSON
     * array of MemberInfo; the TypeToken tells Gson the element type of the generic list. Views
     * are not touched here, because the handler message leads to fillupData through
     * onHandleMessage.
     */
    private void getData(String id) {
        String reqUrl = String.format(getString(R.string.request_member_userlist),id);
        new ServerRequestGetList(reqUrl, new ServerRequestGetList.BDListListener() {
            @Override
            public void onSuccess(String response) {
                Log.e("888", response);
                Type listType = new TypeToken<ArrayList<MemberInfo>>() {
                }.getType();
                infos = new Gson().fromJson(response, listType);
                baseHandler.sendEmptyMessage(MESSAGE_SET_DATA);
            }

            // A server-reported error shows the server's message as is, and the form stays empty.
            @Override
            public void onReturnError(String status, String message) {
                Toast.makeText(My_Info_Activity.this,message,Toast.LENGTH_SHORT).show();
            }

            // A network failure is ignored here, leaving the form empty with no message.
            @Override
            public void onRequestError(VolleyError arg0) {

            }
        });
    }
    /**
     * Each picker below follows the same pattern: it shows a ServerEnum list in a dialog and
     * writes the chosen item's text into one view. Nothing is sent until save is pressed.
     */
    public void sex(View v) {
        final String[] items = ServerEnum.XING_BIE.toList();
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择性别").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                me_tv_sex.setText(items[which]);
            }
        }).create();
        alertDialog.show();
    }
    /**
     * The chosen year is sent only when the field is non-empty, so leaving it unset omits
     * birthyear from the update.
     */
    public void year(View v) {
        final String[] items=ServerEnum.NIAN_FEN.toList();
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择出生年份").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                me_tv_birthyear.setText(items[which]);
            }
        }).create();
        alertDialog.show();
    }

    public void marry(View v) {
        final String[] items=ServerEnum.HUN_YIN.toList();
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择婚姻状态").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                me_tv_marry_info.setText(items[which]);
            }
        }).create();
        alertDialog.show();
    }
    /**
     * Uses the same HUN_YIN list as marry but fills the partner's marriage field instead of the
     * member's own.
     */
    public void marry2(View v) {
        final String[] items=ServerEnum.HUN_YIN.toList();
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择婚姻状态").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                zeou_tv_marry_info.setText(items[which]);
            }
        }).create();
        alertDialog.show();
    }
    public void xueli(View v) {
        final String[] items=ServerEnum.XUE_LI.toList();
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                me_tv_xueli_hint.setText(items[which]);
            }
        }).create();
        alertDialog.show();
    }
    /**
     * Uses the same XUE_LI list as xueli but fills the partner's education field.
     */
    public void xueli2(View v) {
        final String[] items=ServerEnum.XUE_LI.toList();
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                zeou_tv_xueli.setText(items[which]);
            }
        }).create();
        alertDialog.show();
    }
    /**
     * The label written here is what updateDataToServer turns back into an index with
     * ZHAO_PIAN.getIndexValue.
     */
    public void zhaopian(View v) {
        final String[] items=ServerEnum.ZHAO_PIAN.toList();
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                zeou_tv_picture.setText(items[which]);
            }
        }).create();
        alertDialog.show();
    }
    /**
     * Uses the ZHU_FANG_ME list for the member's own housing, whereas zhufang2 uses the separate
     * ZHU_FANG list for the partner field.
     */
    public void zhufangMe(View v) {
        final String[] items=ServerEnum.ZHU_FANG_ME.toList();
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                me_tv_zhufang_hint.setText(items[which]);
            }
        }).create();
        alertDialog.show();
    }
    public void zhufang2(View v) {
        final String[] items=ServerEnum.ZHU_FANG.toList();
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                zeou_tv_zhufang.setText(items[which]);
            }
        }).create();
        alertDialog.show();
    }
    /**
     * Fills the partner registration field, which is always sent as zohk even when empty.
     */
    public void hukou(View v) {
        final String[] items=ServerEnum.HU_KOU.toList();
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                zeou_tv_hukou.setText(items[which]);
            }
        }).create();
        alertDialog.show();
    }
    /**
     * The status label written here is sent as an index through
     * ZHEGN_YOU_ZHUANG_TAI.getIndexValue, matching how fillupData turns the stored index into a
     * label.
     */
    public void zhengyou(View v) {
        final String[] items=ServerEnum.ZHEGN_YOU_ZHUANG_TAI.toList();
        Dialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_status.setText(items[which]);
            }
        }).create();
        alertDialog.show();
    }

}
