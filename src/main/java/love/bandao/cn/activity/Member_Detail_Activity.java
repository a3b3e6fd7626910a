/*
 * Shows one member's profile from the server and lets the user page through a list of member ids
 * passed in the launching intent, follow or unfollow the member, open a reply screen and reveal a
 * phone number. onCreate reads "index" and "ids", blanks the screen with emptyData, then calls
 * getData and getMobile for ids[curindex]. getData parses a JSON array into infos and posts
 * MESSAGE_SET_DATA, so setupData fills the views from infos.get(0) on the handler. Button taps go
 * through checkRenZhengHuiYuan, whose listener posts handler messages or opens dialogs, and
 * dialogOk then opens Help_Activity or calls userHongDouGetMobile. setupData fills the photos
 * list, and GridAdapter reads it by position.
 */
package love.bandao.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.dao.ConcernedPerson;
import love.bandao.cn.dao.ServiceForConcernedPerson;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.MemberInfo;
import love.bandao.cn.serverModel.ServerEnum;
import love.bandao.cn.utility.ScreenUtils;
import love.bandao.cn.widget.CircleNetworkImageView;
import love.bandao.cn.widget.NoScrollGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class Member_Detail_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Position in ids of the member on screen. Next advances it and wraps it to 0 past the end,
     * and the handler and dialog callbacks read it to pick the id to request.
     */
    private int curindex;
    /**
     * Read from the dp dimension resource in initPhotoGridView.
     */
    private float dp;

    /**
     * Member ids to browse. onCreate replaces this empty list with the "ids" extra.
     */
    private ArrayList<Integer> ids = new ArrayList<>();

    /**
     * Parsed result of getData, null until the first response arrives. Only element 0 is ever
     * displayed.
     */
    private List<MemberInfo> infos;

    private CircleNetworkImageView headerImage;

    private TextView tv_header_bianhao;

    private TextView tv_header_summary;

    private TextView tv_header_status;

    private TextView tv_zhenqinggaobai;

    private ImageView iv_attention;

    private TextView tv_me_sex;

    private TextView tv_me_age;

    private TextView tv_me_shengao;

    private TextView tv_me_tizhong;

    private TextView tv_me_hunyin;

    private TextView tv_me_xueli;

    private TextView tv_me_zhiye;

    private TextView tv_me_shouru;

    private TextView tv_me_zhufang;

    private TextView tv_me_hukou;

    private TextView tv_me_zhuzhi;

    private TextView tv_me_mobile;

    private TextView tv_zeou_age;

    private TextView tv_zeou_hunyin;

    private TextView tv_zeou_shengao;

    private TextView tv_zeou_zhufang;

    private TextView tv_zeou_hukou;

    private TextView tv_zeou_xueli;

    private TextView tv_zeou_shouru;

    private TextView tv_zeou_zhaopian;

    private TextView tv_zhenyoumiaoshu;

    private LinearLayout ll_member_detail_photo;


    private ImageView img_renzheng;

    /**
     * Handle that RequestManager.post returns for the verification request started in
     * checkRenZhengHuiYuan.
     */
    private LoadControler mLoadControlerRenZheng;

    /**
     * Photo grid, looked up in initPhotoGridView. emptyData and setupData show or hide it.
     */
    private NoScrollGridView gridview;

    /**
     * Handler codes handled in onHandleMessage. The dialog codes 100 and 200 below come back
     * through dialogOk instead.
     */
    private static final int MESSAGE_SET_DATA = 1;

    private static final int MESSAGE_SHOW_DIALOG_RENZHENG = 3;

    private static final int MESSAGE_SHOW_MOBILE = 4;

    private static final int MESSAGE_SHOW_REPLY = 5;

    private static final int MESSAGE_SHOW_REPLY_RENZHENG = 6;

    private static final int MESSAGE_SHOW_REPLY_DIALOG = 200;


    /**
     * actionId values. checkRenZhengHuiYuan passes one to the request, and
     * requestListenerRenZheng.onSuccess gets it back to tell which button started the check.
     */
    private static final int RENZHENG_MSG_MOBILE = 1;

    private static final int RENZHENG_MSG_SENDMESSAGE = 2;

    /**
     * Dialog code for the paid phone-number confirmation. An OK on that dialog makes dialogOk call
     * userHongDouGetMobile.
     */
    private static final int DIALOG_KOUCHU_HONGDOU = 100;

    /**
     * Photo file names for the current member. GridAdapter reads them by position, and emptyData
     * and setupData clear the list before it is refilled.
     */
    private ArrayList<String> photos = new ArrayList<>();

    /**
     * Replaced by a new adapter on every gridViewInit call.
     */
    private GridAdapter adapter;

    private Button btn_ShowMobile;

    //检查当前用户是否有认证
    private RequestManager.RequestListener requestListenerRenZheng = new RequestManager.RequestListener() {
        @Override
        public void onRequest() {

        }

        // Branches on actionId first and then on whether the "data" value is "false". With
        // RENZHENG_MSG_MOBILE, "false" posts the not-verified dialog and anything else opens the
        // charge confirmation. With any other actionId, "false" posts MESSAGE_SHOW_REPLY_RENZHENG
        // and anything else posts MESSAGE_SHOW_REPLY. Example: data true with actionId 2 opens the
        // reply screen.
        @Override
        public void onSuccess(String response, String url, int actionId) {
            try {
                JSONObject Jsonobj = new JSONObject(response);
                // toString turns both a JSON boolean false and the string "false" into "false", so
                // either form matches below. A missing "data" key throws, and the catch at the end
                // then leaves the screen unchanged.
                String jsondata = Jsonobj.get("data").toString();
                if(actionId == RENZHENG_MSG_MOBILE) {
                    if (jsondata.equals("false")) {

                        baseHandler.sendEmptyMessage(MESSAGE_SHOW_DIALOG_RENZHENG);
                    } else {
                        // This branch opens its dialog directly in the callback instead of posting
                        // a handler message.
                        showCustomMessage("提示", "查看联系方式需要支付一颗红豆", DIALOG_KOUCHU_HONGDOU);
                    }
                }else {
                    if (jsondata.equals("false")) {

                        baseHandler.sendEmptyMessage(MESSAGE_SHOW_REPLY_RENZHENG);
                    } else {
                        baseHandler.sendEmptyMessage(MESSAGE_SHOW_REPLY);
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String errorMsg, String url, int actionId) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView. initView and initPhotoGridView must also run
        // before emptyData, which touches every cached view and gridview.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_detail);
        initView();
        initPhotoGridView();
        Bundle bundle = this.getIntent().getExtras();
        // "index" is the starting position within the "ids" list.
        curindex = bundle.getInt("index");
        ids  = bundle.getIntegerArrayList("ids");
        // Blanks every field so nothing shows before the first response arrives.
        emptyData();
        // With zero or one id, Next could only reload the same member, so the button is hidden.
        if(ids.size() <= 1){
            this.findViewById(R.id.member_detail_bottom_next).setVisibility(View.GONE);
        }
        // The requests are made only when the index is inside the list. Otherwise the screen stays
        // blank.
        if(ids.size() > curindex) {
            // The Integer id is turned into a String for the URL format.
            getData("" + String.valueOf(ids.get(curindex)));
            // Both responses write tv_me_mobile. setupData copies the profile's mobile and
            // getMobile's success sets the fetched one, so whichever lands last decides the text.
            getMobile("" + String.valueOf(ids.get(curindex)));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        // app.userInfo holds the signed-in user and is null when nobody is signed in.
        MainApplication app = (MainApplication) this.getApplicationContext();
        switch (view.getId()){
            case R.id.member_bottom_member_fans:
                addtoFans();
                break;
            case R.id.member_detail_bottom_send_message:
                // Sending a message needs a signed-in user with a non-empty username. Otherwise
                // the login screen opens.
                if(app.userInfo != null && app.userInfo.getUsername()!=null && app.userInfo.getUsername().length()>0) {
                    // When getIsBDWUser is "true", no server check is made and the not-verified
                    // dialog is queued at once. Otherwise the server is asked with
                    // RENZHENG_MSG_SENDMESSAGE.
                    if(app.userInfo.getIsBDWUser() != null && app.userInfo.getIsBDWUser().equals("true")){
                        baseHandler.sendEmptyMessage(MESSAGE_SHOW_REPLY_RENZHENG);
                    }else{
                        checkRenZhengHuiYuan(RENZHENG_MSG_SENDMESSAGE);
                    }
                }else{
                    Intent intent = new Intent(this, ActivityForLogin.class);
                    startActivity(intent);
                }
                break;
            case R.id.member_detail_bottom_next:
                // Example with 3 ids and curindex 2: it becomes 3, fails the size check and wraps
                // to 0, so ids[0] reloads. Both branches blank the screen first so the old
                // member's fields do not linger.
                curindex++;
                if(ids.size() > curindex) {
                    emptyData();
                    getData("" + String.valueOf(ids.get(curindex)));
                    getMobile("" + String.valueOf(ids.get(curindex)));
                }else{
                    curindex=0;
                    emptyData();
                    getData("" + String.valueOf(ids.get(curindex)));
                    getMobile("" + String.valueOf(ids.get(curindex)));
                }
                break;
            // Both phone-number views share this path. It only checks userInfo for null, while
            // send-message also requires a username.
            case R.id.member_detail_button_show_mobile:
            case R.id.member_detail_rl_moblile_button:
                if (app.userInfo != null) {
                    checkRenZhengHuiYuan(RENZHENG_MSG_MOBILE);
                }else{
                    Intent intentSignIn = new Intent(this, ActivityForLogin.class);
                    startActivity(intentSignIn);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // The codes come from requestListenerRenZheng and from getData's success callback.
        switch (msg.what) {
            case MESSAGE_SHOW_MOBILE:
                // Requests the mobile for the current id, the same call the DIALOG_KOUCHU_HONGDOU
                // OK path makes.
                userHongDouGetMobile("" + String.valueOf(ids.get(curindex)));
                break;
            case MESSAGE_SHOW_DIALOG_RENZHENG:
                // Both not-verified dialogs use MESSAGE_SHOW_REPLY_DIALOG, so OK on either opens
                // Help_Activity.
                showCustomMessage("提示", "您还不是认证会员，不能查看联系方式，快去认证吧", MESSAGE_SHOW_REPLY_DIALOG);
                break;
            case MESSAGE_SHOW_REPLY_RENZHENG:
                showCustomMessage("提示", "您还不是认证会员，不能发送小纸条，快去认证吧", MESSAGE_SHOW_REPLY_DIALOG);
                break;
            case MESSAGE_SHOW_REPLY:
                // Opens the reply screen for infos[0], passing its username and its numeric id as
                // "Sender". If the profile has not loaded yet, a toast is shown instead.
                if (infos != null && infos.size() > 0) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(this, Mail_Recipient_Reply_Activity.class);
                    bundle.putString("userName", infos.get(0).getUsername());
                    bundle.putString("Sender", String.valueOf(infos.get(0).getId()));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "无法获取当前数据信息，请刷新重试", Toast.LENGTH_SHORT).show();
                }
                break;
            case MESSAGE_SET_DATA:
                Log.e("123", "MESSAGE_REFRESH_LIST");
                // The views are filled here on the handler, not in the network callback that set
                // infos.
                setupData();
                break;
            default:
                break;
        }
    }


    @Override
    protected void dialogOk(int message) {
        // message is the code given to showCustomMessage when the dialog was opened.
        super.dialogOk(message);
        switch (message) {
            case MESSAGE_SHOW_REPLY_DIALOG:
                Intent intent = new Intent(this, Help_Activity.class);
                startActivity(intent);
                break;
            case DIALOG_KOUCHU_HONGDOU:
                // OK on the charge confirmation makes the request that returns the number for
                // ids[curindex].
                userHongDouGetMobile("" + String.valueOf(ids.get(curindex)));
                break;
            default:
                break;
        }
    }

    @Override
    protected void dialogCancel(int message) {
        super.dialogCancel(message);
    }

    /**
     * Caches the view references that later methods reuse and wires five click targets to onClick.
     * Other views are looked up by id where they are used.
     */
    private void initView(){
        headerImage = (CircleNetworkImageView) this.findViewById(R.id.member_detail_header_img);
        img_renzheng = (ImageView) this.findViewById(R.id.identification_img);
        tv_header_bianhao = (TextView) this.findViewById(R.id.member_detail_header_bianhao);
        tv_header_summary = (TextView) this.findViewById(R.id.member_detail_header_summary);
        tv_header_status = (TextView) this.findViewById(R.id.member_detail_header_status);
        tv_zhenqinggaobai = (TextView) this.findViewById(R.id.memeber_detail_zhenqinggaobai);
        tv_me_sex = (TextView) this.findViewById(R.id.member_detail_sex);
        tv_me_age = (TextView) this.findViewById(R.id.member_detail_age);
        tv_me_shengao = (TextView) this.findViewById(R.id.member_detail_shengao);
        tv_me_tizhong = (TextView) this.findViewById(R.id.member_detail_tizhong);
        tv_me_hunyin = (TextView) this.findViewById(R.id.member_detail_hunyin);
        tv_me_xueli = (TextView) this.findViewById(R.id.member_detail_xueli);
        tv_me_zhiye = (TextView) this.findViewById(R.id.member_detail_zhiye);
        tv_me_shouru = (TextView) this.findViewById(R.id.member_detail_shouru);
        tv_me_zhufang = (TextView) this.findViewById(R.id.member_detail_zhufang);
        tv_me_hukou = (TextView) this.findViewById(R.id.member_detail_hukou);
        tv_me_zhuzhi = (TextView) this.findViewById(R.id.member_detail_zhuzhi);
        tv_me_mobile = (TextView) this.findViewById(R.id.member_detail_mobile);
        tv_zeou_age = (TextView) this.findViewById(R.id.member_detail_zeou_age);
        tv_zeou_hunyin = (TextView) this.findViewById(R.id.member_detail_zeou_hunyin);
        tv_zeou_shengao = (TextView) this.findViewById(R.id.member_detail_zeou_shengao);
        tv_zeou_zhufang = (TextView) this.findViewById(R.id.member_detail_zeou_zhufang);
        tv_zeou_hukou = (TextView) this.findViewById(R.id.member_detail_zeou_hukou);
        tv_zeou_xueli = (TextView) this.findViewById(R.id.member_detail_zeou_xueli);
        tv_zeou_shouru = (TextView) this.findViewById(R.id.member_detail_zeou_shouru);
        tv_zeou_zhaopian = (TextView) this.findViewById(R.id.member_detail_zeou_zhaopian);
        tv_zhenyoumiaoshu = (TextView) this.findViewById(R.id.memeber_detail_zhengyoumiaoshu);
        ll_member_detail_photo = (LinearLayout) this.findViewById(R.id.member_detail_ll_photo);
        iv_attention = (ImageView) this.findViewById(R.id.member_detail_iv_attention);
        btn_ShowMobile = (Button) this.findViewById(R.id.member_detail_button_show_mobile);
        this.findViewById(R.id.member_bottom_member_fans).setOnClickListener(this);
        this.findViewById(R.id.member_detail_bottom_send_message).setOnClickListener(this);
        this.findViewById(R.id.member_detail_bottom_next).setOnClickListener(this);
        this.findViewById(R.id.member_detail_rl_moblile_button).setOnClickListener(this);
        btn_ShowMobile.setOnClickListener(this);
    }

    private void getData(String id){
        // The request_member_userlist format takes the member id. The response is expected to be a
        // JSON array of MemberInfo.
        String reqUrl = String.format(getString(R.string.request_member_userlist), id);
        new ServerRequestGetList(reqUrl, new ServerRequestGetList.BDListListener() {
            @Override
            public void onSuccess(String response) {
                Log.e("888", response);
                Type listType = new TypeToken<ArrayList<MemberInfo>>() {
                }.getType();
                // Gson builds an ArrayList<MemberInfo> through the TypeToken. An empty array
                // leaves the screen blank, because setupData checks the size.
                infos = new Gson().fromJson(response, listType);
                baseHandler.sendEmptyMessage(MESSAGE_SET_DATA);
            }

            @Override
            public void onReturnError(String status, String message) {
                // A server-side error status shows the server's message as a toast.
                Toast.makeText(Member_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestError(VolleyError error) {
            }
        });
    }


    private void getMobile(String id){
        MainApplication app = (MainApplication) this.getApplicationContext();
        // The check runs only for a signed-in user. The URL carries that user's auth and username
        // plus the viewed member's id.
        if (app.userInfo != null) {
            String reqUrl = String.format(getString(R.string.request_mamber_detail_checkMobile), app.userInfo.getAuth(), app.userInfo.getUsername(), id);
            Log.e("hongdou", id);
            new ServerRequestGetList(reqUrl, new ServerRequestGetList.BDListListener() {
                @Override
                public void onSuccess(String response) {
                    Log.e("aaaaaaa", response);
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // When isviewed is true, the number row replaces the button. When it is
                        // false nothing changes, so the button stays as emptyData left it.
                        if (jobj.getBoolean("isviewed")) {
                            tv_me_mobile.setText(jobj.getString("mobile"));
                            Member_Detail_Activity.this.findViewById(R.id.member_detail_rl_moblile_text).setVisibility(View.VISIBLE);
                            Member_Detail_Activity.this.findViewById(R.id.member_detail_rl_moblile_button).setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReturnError(String status, String message) {
                    // Status "6" hides both the number row and the button. Any other status hides
                    // the number and shows the button.
                    if (status.equals("6")) {
                        Member_Detail_Activity.this.findViewById(R.id.member_detail_rl_moblile_text).setVisibility(View.GONE);
                        Member_Detail_Activity.this.findViewById(R.id.member_detail_rl_moblile_button).setVisibility(View.GONE);
                    } else {
                        Member_Detail_Activity.this.findViewById(R.id.member_detail_rl_moblile_text).setVisibility(View.GONE);
                        Member_Detail_Activity.this.findViewById(R.id.member_detail_rl_moblile_button).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onRequestError(VolleyError error) {
                }
            });
        }else{
            // Without a signed-in user the button is shown. Tapping it leads to the login screen
            // through onClick.
            Member_Detail_Activity.this.findViewById(R.id.member_detail_rl_moblile_text).setVisibility(View.GONE);
            Member_Detail_Activity.this.findViewById(R.id.member_detail_rl_moblile_button).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same auth, username and id parameters as getMobile but a different endpoint.
     */
    private void userHongDouGetMobile(String id){
        MainApplication app = (MainApplication) this.getApplicationContext();
        if (app.userInfo != null) {
            String reqUrl = String.format(getString(R.string.request_mamber_detail_getMobileuseHongdou), app.userInfo.getAuth(), app.userInfo.getUsername(), id);
            new ServerRequestGetList(reqUrl, new ServerRequestGetList.BDListListener() {
                @Override
                public void onSuccess(String response) {
                    Log.e("hongdou", response);
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // Unlike getMobile there is no isviewed check, so the "mobile" value is
                        // shown whenever present. A missing key throws, and the rows stay
                        // unchanged.
                        tv_me_mobile.setText(jobj.getString("mobile"));
                        Member_Detail_Activity.this.findViewById(R.id.member_detail_rl_moblile_text).setVisibility(View.VISIBLE);
                        Member_Detail_Activity.this.findViewById(R.id.member_detail_rl_moblile_button).setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReturnError(String status, String message) {

                }

                @Override
                public void onRequestError(VolleyError error) {
                }
            });
        }else{
            // Same fallback as getMobile when no user is signed in.
            Member_Detail_Activity.this.findViewById(R.id.member_detail_rl_moblile_text).setVisibility(View.GONE);
            Member_Detail_Activity.this.findViewById(R.id.member_detail_rl_moblile_button).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every view from infos.get(0) and does nothing when infos is null or empty. Fields
     * without a null check pass their value straight to setText.
     */
    private void setupData(){
        if(infos != null && infos.size()>0) {

            //设置关注图标
            if(ServiceForConcernedPerson.getInstance(this).loadConcernedPerson(infos.get(0).getUsername())!=null){
                // The follow icon comes from the local ServiceForConcernedPerson store, keyed by
                // username, not from the server response.
                iv_attention.setImageResource(R.drawable.bdlove_member_attention_true);
            }else{
                iv_attention.setImageResource(R.drawable.bdlove_member_attention);
            }

            //设置头像
            headerImage.setImageUrl(getString(R.string.request_server_user_upload_file) + infos.get(0).getXxphoto(), ImageCacheManager.getInstance().getImageLoader());
            //编号header
            tv_header_bianhao.setText("编号：" + infos.get(0).getUsername());
            Log.e("retUrlretUrl2", infos.get(0).getMstatus());
            Log.e("retUrlretUrl3", infos.get(0).getLovehy());
            // The badge is visible only when getMstatus and getLovehy both equal "1".
            if(infos.get(0).getMstatus().equals("1") && infos.get(0).getLovehy().equals("1")){
                img_renzheng.setVisibility(View.VISIBLE);
            }else{
                img_renzheng.setVisibility(View.GONE);
            }

            //简介
            StringBuilder sb = new StringBuilder();
            // Age, height and occupation are joined with unit suffixes, skipping nulls. Example:
            // age "28", height "170", occu null gives "28岁 170厘米 ".
            if (infos.get(0).getAge() != null) {
                sb.append(infos.get(0).getAge() + "岁 ");
            }
            if (infos.get(0).getHeight() != null) {
                sb.append(infos.get(0).getHeight() + "厘米 ");
            }
            if (infos.get(0).getOccu() != null) {
                sb.append(infos.get(0).getOccu());
            }
            tv_header_summary.setText(sb.toString());
            //当前状态
            if(infos.get(0).getZyzt()!=null){
                tv_header_status.setVisibility(View.VISIBLE);
                // getZyzt is parsed as an int and mapped to display text through
                // ServerEnum.ZHEGN_YOU_ZHUANG_TAI.
                tv_header_status.setText(ServerEnum.ZHEGN_YOU_ZHUANG_TAI.getName(Integer.parseInt(infos.get(0).getZyzt())));
            }

            //真情告白
            if (infos.get(0).getZqgb() != null && infos.get(0).getZqgb().length()>0 ) {
                this.findViewById(R.id.member_detail_zhenqinggaobai_title).setVisibility(View.VISIBLE);
                this.findViewById(R.id.memeber_detail_zhenqinggaobai_content).setVisibility(View.VISIBLE);
                tv_zhenqinggaobai.setText(infos.get(0).getZqgb());
            }else{
                this.findViewById(R.id.member_detail_zhenqinggaobai_title).setVisibility(View.GONE);
                this.findViewById(R.id.memeber_detail_zhenqinggaobai_content).setVisibility(View.GONE);
            }
            //性别
            tv_me_sex.setText(infos.get(0).getSex());
            //年龄
            if (infos.get(0).getAge() != null && infos.get(0).getAge().length()>0) {
                tv_me_age.setText(infos.get(0).getAge() + " 岁");
            }
            //身高
            if (infos.get(0).getHeight() != null && infos.get(0).getHeight().length()>0) {
                tv_me_shengao.setText(infos.get(0).getHeight() + " 厘米");
            }
            //体重
            if (infos.get(0).getWeight() != null ) {
                tv_me_tizhong.setText(infos.get(0).getWeight() + " 斤");
            }
            //婚姻
            tv_me_hunyin.setText(infos.get(0).getType_name());
            //学历
            tv_me_xueli.setText(infos.get(0).getEduc_name());
            //职业
            tv_me_zhiye.setText(infos.get(0).getOccu());
            //收入
            if (infos.get(0).getIncome() != null) {
                tv_me_shouru.setText(infos.get(0).getIncome() + " 元/月");
            }
            //住房
            tv_me_zhufang.setText(infos.get(0).getHouse());
            //户口
            tv_me_hukou.setText(infos.get(0).getHkcity());
            //住址
            tv_me_zhuzhi.setText(infos.get(0).getAddr());
            //手机号码
            tv_me_mobile.setText(infos.get(0).getMobile());
            //征择对象年龄
            if (infos.get(0).getBage() != null && infos.get(0).getBage().length()>0 && infos.get(0).getEage() != null && infos.get(0).getEage().length()>0) {
                tv_zeou_age.setText(infos.get(0).getBage() + "-" + infos.get(0).getEage() + " 岁");
            } else if (infos.get(0).getBage() != null && infos.get(0).getBage().length()>0 ) {
                tv_zeou_age.setText(infos.get(0).getBage() + " 岁");
            }
            //征择婚姻
            tv_zeou_hunyin.setText(infos.get(0).getMarryinfo());
            //征择身高
            if (infos.get(0).getBheight() != null && infos.get(0).getEheight() != null && infos.get(0).getEheight().length()>0) {
                tv_zeou_shengao.setText(infos.get(0).getBheight() + "-" + infos.get(0).getEheight() + " 厘米");
            } else if (infos.get(0).getBheight() != null) {
                tv_zeou_shengao.setText(infos.get(0).getBheight() + " 厘米");
            }
            //择偶对象住房
            tv_zeou_zhufang.setText(infos.get(0).getZohouse());
            //择偶对象户口
            tv_zeou_hukou.setText(infos.get(0).getZohk());
            //征择学历
            tv_zeou_xueli.setText(infos.get(0).getEduinfo());
            //征择收入
            tv_zeou_shouru.setText(infos.get(0).getSrinfo());

            //征择照片
            if (infos.get(0).getIsphoto() != null && !infos.get(0).getIsphoto().equals("0")) {
                tv_zeou_zhaopian.setText("有照片");
            } else {
                tv_zeou_zhaopian.setText("不限制");
            }

            //征友描述
            tv_zhenyoumiaoshu.setText(infos.get(0).getRequire());
            // The text is set before the check, but the section is only visible when non-empty.
            if (infos.get(0).getRequire() != null && infos.get(0).getRequire().length()>0 ) {
                this.findViewById(R.id.member_detail_zhengyoumiaoshu_title).setVisibility(View.VISIBLE);
                this.findViewById(R.id.memeber_detail_zhengyoumiaoshu).setVisibility(View.VISIBLE);
            }else{
                this.findViewById(R.id.member_detail_zhengyoumiaoshu_title).setVisibility(View.GONE);
                this.findViewById(R.id.memeber_detail_zhengyoumiaoshu).setVisibility(View.GONE);
            }

            // Cleared before refilling so a previous member's photos do not carry over.
            if (photos != null) {
                photos.clear();
            }
            // Up to ten non-empty names are added in order 1 to 10, skipping gaps. Example: photo1
            // and photo3 set gives ["p1","p3"], so grid position 1 shows photo3.
            if (infos.get(0).getPhoto1() != null && infos.get(0).getPhoto1().length()>0 ) {
                photos.add(infos.get(0).getPhoto1());
            }
            if (infos.get(0).getPhoto2() != null && infos.get(0).getPhoto2().length()>0 ) {
                photos.add(infos.get(0).getPhoto2());
            }
            if (infos.get(0).getPhoto3() != null && infos.get(0).getPhoto3().length()>0 ) {
                photos.add(infos.get(0).getPhoto3());
            }
            if (infos.get(0).getPhoto4() != null && infos.get(0).getPhoto4().length()>0 ) {
                photos.add(infos.get(0).getPhoto4());
            }
            if (infos.get(0).getPhoto5() != null && infos.get(0).getPhoto5().length()>0 ) {
                photos.add(infos.get(0).getPhoto5());
            }
            if (infos.get(0).getPhoto6() != null && infos.get(0).getPhoto6().length()>0 ) {
                photos.add(infos.get(0).getPhoto6());
            }
            if (infos.get(0).getPhoto7() != null && infos.get(0).getPhoto7().length()>0 ) {
                photos.add(infos.get(0).getPhoto7());
            }
            if (infos.get(0).getPhoto8() != null && infos.get(0).getPhoto8().length()>0 ) {
                photos.add(infos.get(0).getPhoto8());
            }
            if (infos.get(0).getPhoto9() != null && infos.get(0).getPhoto9().length()>0 ) {
                photos.add(infos.get(0).getPhoto9());
            }
            if (infos.get(0).getPhoto10() != null && infos.get(0).getPhoto10().length()>0 ) {
                photos.add(infos.get(0).getPhoto10());
            }
            for (int i = 0; i < photos.size(); i++) {
                Log.e("777ttt", photos.get(i));
            }
            // gridViewInit builds a fresh adapter that reads the new list, and also scrolls back
            // to the top.
            if (photos.size() > 0) {
                ll_member_detail_photo.setVisibility(View.VISIBLE);
                this.findViewById(R.id.member_detail_photo_title).setVisibility(View.VISIBLE);
                gridview.setVisibility(View.VISIBLE);
                gridViewInit();
            } else {
                ll_member_detail_photo.setVisibility(View.GONE);
                this.findViewById(R.id.member_detail_photo_title).setVisibility(View.GONE);
                gridview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the screen before each load so paging with Next never shows the previous member's
     * values. The header keeps only its label, the photo grid is rebuilt empty and hidden, and the
     * mobile button replaces the number row.
     */
    private void emptyData(){
        headerImage.setDefaultImageResId(R.drawable.bdlove_default_header);
        tv_header_bianhao.setText("编号：");
        tv_header_summary.setText("");
        tv_header_status.setText("");
        tv_header_status.setVisibility(View.GONE);
        tv_zhenqinggaobai.setText("");
        tv_me_sex.setText("");
        tv_me_age.setText("");
        tv_me_shengao.setText("");
        tv_me_tizhong.setText("");
        tv_me_hunyin.setText("");
        tv_me_xueli.setText("");
        tv_me_zhiye.setText("");
        tv_me_shouru.setText("");
        tv_me_zhufang.setText("");
        tv_me_hukou.setText("");
        tv_me_zhuzhi.setText("");
        tv_zeou_age.setText("");
        tv_zeou_hunyin.setText("");
        tv_zeou_shengao.setText("");
        tv_zeou_zhufang.setText("");
        tv_zeou_hukou.setText("");
        tv_zeou_xueli.setText("");
        tv_zeou_shouru.setText("");
        tv_zeou_zhaopian.setText("");
        tv_zhenyoumiaoshu.setText("");
        photos.clear();
        gridViewInit();
        ll_member_detail_photo.setVisibility(View.GONE);
        this.findViewById(R.id.member_detail_photo_title).setVisibility(View.GONE);
        gridview.setVisibility(View.GONE);
        this.findViewById(R.id.member_detail_rl_moblile_text).setVisibility(View.GONE);
        this.findViewById(R.id.member_detail_rl_moblile_button).setVisibility(View.VISIBLE);
    }

    /**
     * The signed-in username is posted to request_user_verfi. message is sent as the actionId, and
     * requestListenerRenZheng.onSuccess gets it back to choose a branch.
     */
    private void checkRenZhengHuiYuan(int message) {
        MainApplication app = (MainApplication) this.getApplicationContext();
        if (app.userInfo != null) {
            RequestMap params = new RequestMap();
            params.put("username", app.userInfo.getUsername());
            mLoadControlerRenZheng = RequestManager.getInstance().post(getString(R.string.request_user_verfi), params, requestListenerRenZheng, message);
        }else{
            // With no signed-in user, the login screen opens and no check is sent.
            Intent intentSignIn = new Intent(this, ActivityForLogin.class);
            startActivity(intentSignIn);
        }
    }


    /**
     * 照片一览
     */
    private void initPhotoGridView(){
        // The grid is looked up once here. Later, gridViewInit only swaps its adapter and click
        // listener.
        dp = getResources().getDimension(R.dimen.dp);
        gridview = (NoScrollGridView) findViewById(R.id.member_detail_pricurelist);
        //透明选择器，点击时不显示高亮
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridViewInit();
    }

    /**
     * Each call builds a new adapter whose count is read from photos, so the grid reflects the
     * list as it is now, then scrolls the page to the top. Tapping a cell opens
     * Member_Detail_Album_Activity with the tapped index, the member's username and the photos
     * list.
     */
    public void gridViewInit() {
        adapter = new GridAdapter(this);
        // The selected position is stored, but getView does not use it.
        adapter.setSelectedPosition(0);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                Intent intent = new Intent(Member_Detail_Activity.this, Member_Detail_Album_Activity.class);
                intent.putExtra("index", i);
                // infos is read at tap time. The grid only has cells after setupData has filled
                // photos from a loaded infos.
                intent.putExtra("username", infos.get(0).getUsername());
                intent.putStringArrayListExtra("album", photos);
                startActivity(intent);
            }
        });
        ((ScrollView) findViewById(R.id.member_detail_scrollview)).smoothScrollTo(0, 0);
    }


    /**
     * Backs the photo grid with the activity's photos list, creating each cell as a
     * NetworkImageView in code rather than from a layout. getItem and getItemId return fixed
     * placeholders, and the selectedPosition and shape fields are only stored.
     */
    public class GridAdapter extends BaseAdapter {
        private int selectedPosition = -1;
        private LayoutInflater listContainer;
        private boolean shape;
        private Context mContext;

        public GridAdapter(Context context) {
            mContext = context;
            listContainer = LayoutInflater.from(context);

        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        /**
         * Reads the outer list on every call, so the grid follows changes made by setupData and
         * emptyData.
         */
        public int getCount() {
            return photos.size();
        }

        public Object getItem(int arg0) {

            return null;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            final NetworkImageView imageView;
            if (convertView == null) {
                imageView = new NetworkImageView(mContext);
                // Cells use a 3:4 ratio from the screen width: the width is a third minus one
                // pixel and the height is four ninths. Example: a 1080-pixel screen gives 359 by
                // 480.
                int width = ScreenUtils.getScreenW(Member_Detail_Activity.this)/3;
                int height = ScreenUtils.getScreenW(Member_Detail_Activity.this)*4/9;
                imageView.setLayoutParams(new AbsListView.LayoutParams(width-1, height));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // A recycled cell keeps its size and scale type. Only its URL is replaced below.
                imageView = (NetworkImageView) convertView;
            }

            // Guards against a position beyond the current list, which leaves the recycled image
            // in place.
            if (photos.size() > position){
                Log.e("777", getString(R.string.request_server_user_upload_file) + photos.get(position));
                // The upload-file base string plus the stored file name gives the URL, loaded
                // through the shared ImageLoader.
                imageView.setImageUrl(getString(R.string.request_server_user_upload_file) + photos.get(position), ImageCacheManager.getInstance().getImageLoader());
            }

            return imageView;
        }

        public class ViewHolder {
            public ImageView image;
            public Button bt;
        }
    }

    /**
     * 关注成员
     */
    private void addtoFans(){
        // Follow and unfollow share one toggle, and the login screen opens when no username is
        // signed in.
        MainApplication app = (MainApplication) this.getApplicationContext();
        if(app.userInfo != null && app.userInfo.getUsername()!=null && app.userInfo.getUsername().length()>0) {
            if(infos != null && infos.size()>0) {
                String cat;
                // The local store decides the direction: "0" when the member is already followed,
                // "1" when not.
                if(ServiceForConcernedPerson.getInstance(this).loadConcernedPerson(infos.get(0).getUsername())!=null){
                    cat = "0";
                }else{
                    cat = "1";
                }
                // A final copy is needed so the anonymous listener can read the chosen direction.
                final String cate = cat;
                // The request carries the user's id, the direction, the target member's id, the
                // username and the auth value.
                String reqUrl = String.format(getString(R.string.request_fans_update), app.userInfo.getId(), cat, "" + infos.get(0).getId(), app.userInfo.getUsername(), app.userInfo.getAuth());
                new ServerRequestGetList(reqUrl, new ServerRequestGetList.BDListListener() {
                    @Override
                    public void onSuccess(String response) {

                        // Only a body of exactly "true" counts as success. Any other body shows
                        // the failure toast and leaves the local store alone.
                        if(response.equals("true")) {
                            if(cate.equals("1")) {
                                // Following stores the member's username and sex locally so that
                                // setupData and the next toggle see them as followed.
                                ConcernedPerson item = new ConcernedPerson();
                                item.setFriendname(infos.get(0).getUsername());
                                item.setSex(infos.get(0).getSex());
                                ServiceForConcernedPerson.getInstance(Member_Detail_Activity.this).saveConcernedPerson(item);
                                iv_attention.setImageResource(R.drawable.bdlove_member_attention_true);
                                Toast.makeText(Member_Detail_Activity.this, "关注成功!", Toast.LENGTH_SHORT).show();
                            }else{
                                // Unfollowing deletes the local record by username and resets the
                                // icon.
                                ServiceForConcernedPerson.getInstance(Member_Detail_Activity.this).delete(infos.get(0).getUsername());
                                iv_attention.setImageResource(R.drawable.bdlove_member_attention);
                                Toast.makeText(Member_Detail_Activity.this, "取消关注成功!", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(Member_Detail_Activity.this, "关注失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onReturnError(String status, String message) {
                        Toast.makeText(Member_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestError(VolleyError error) {
                        // A network failure leaves the local store and the icon as they were.
                        Toast.makeText(Member_Detail_Activity.this, "关注失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                    }
                });

            }else{
                Toast.makeText(this, "无法获取关注数据，请刷新重试", Toast.LENGTH_SHORT).show();
            }
        }else{
            Intent intent = new Intent(this, ActivityForLogin.class);
            startActivity(intent);
        }
    }
}
