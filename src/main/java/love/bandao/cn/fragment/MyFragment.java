/*
 * Shows the member's own profile tab. On every resume it switches between the logged-in and
 * logged-out header and rows, depending on whether app.userInfo holds a non-empty auth token. When
 * signed in and online, getData fetches the member record and posts MESSAGE_SET_DATA to mHandler;
 * onHandleMessage answers that message with fillupData, which fills the views and caches the
 * values on app.userInfo. When offline, nonetData shows that cached copy instead. Check-in runs in
 * two steps: renzheng asks the server whether the user is verified, and only a reply other than
 * "false" leads to qiandao; a "false" reply shows a dialog that can open the help page. panduanqd
 * sets the check-in label, and exit clears the stored credentials and resets the view to
 * logged-out.
 */
package love.bandao.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.activity.ActivityForLogin;
import love.bandao.cn.activity.Help_Activity;
import love.bandao.cn.activity.My_Album_Activity;
import love.bandao.cn.activity.My_Attention_Activity;
import love.bandao.cn.activity.My_ChangePass_Activity;
import love.bandao.cn.activity.My_Info_Activity;
import love.bandao.cn.activity.My_Modify_Header_Activity;
import love.bandao.cn.activity.My_Tuijian_Activity;
import love.bandao.cn.activity.Settings_Activity;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.MemberInfo;
import love.bandao.cn.widget.CircleNetworkImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so the login button, header image and profile rows wired in
 * initView all land in the single onClick switch keyed on view id.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout. onResume, fillupData and exit look up further views through it
     * by id, so it must be set in onCreateView before any of them run.
     */
    private View mrootView;
    private RelativeLayout xiugai, info, tuijian, attention, album,qiandao;
    // 头像，编号，红豆，头像右边的数据
    private CircleNetworkImageView headerImage;
    private TextView tv_fragment_my_number, tv_sign_status,tv_sign_score;
    private TextView tv_fragment_my_hdnum, fragment_my_age, fragment_my_height,
            fragment_my_job,fragment_my_header_status;

    // 退出按钮
    private Button bt_exit;

    /**
     * Dialog id passed to showCustomMessage and matched again in dialogOk to decide where the OK
     * button leads.
     */
    private static final int DIALOG_GO_TO_RENZHENG_HELP_PAGE = 100;//认证提示
    // 申请认证的类
    private LoadControler mLoadControlerRenZheng;
    /**
     * Sent from getData's success callback after infos is assigned, so fillupData always sees the
     * new list.
     */
    private static final int MESSAGE_SET_DATA = 1;
    /**
     * Member records parsed from the last getData reply; only the first entry is ever read. It
     * stays null until a reply arrives, so fillupData and the header-image click both check it
     * first.
     */
    private List<MemberInfo> infos;

    /**
     * Sent by the verification listener when the server says the user is not verified.
     */
    private static final int MESSAGE_SHOW_DIALOG_NEED_RENZHENG = 3;//认证提示
    /**
     * Set in onCreateView and used by the network callbacks for Toasts and for reading or updating
     * userInfo.
     */
    MainApplication app;

    private String auth;
    /**
     * Copied from app.userInfo when the check-in row is tapped; the verification listener later
     * reads username to start qiandao.
     */
    private String username;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /***
     * 数据初始化handler
     */
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);

        // Dispatches the two message ids this fragment posts to mHandler; any other id is left to
        // the base class.
        switch (msg.what) {
            case MESSAGE_SET_DATA:
                fillupData();
                break;

            case MESSAGE_SHOW_DIALOG_NEED_RENZHENG:
                // Tapping OK reaches dialogOk with DIALOG_GO_TO_RENZHENG_HELP_PAGE, which opens
                // the help screen.
                showCustomMessage("系统提示", "认证会员每日签到赠送1颗红豆，您还不是认证会员，快去认证吧", DIALOG_GO_TO_RENZHENG_HELP_PAGE);
                break;
        }
    }

    @Override
    protected void dialogCancel(int message) {
        super.dialogCancel(message);
    }

    @Override
    protected void dialogOk(int message) {
        super.dialogOk(message);
        // Only the verification prompt has an OK action here; other dialog ids fall through to the
        // base class alone.
        switch (message) {
            case DIALOG_GO_TO_RENZHENG_HELP_PAGE:
                //跳转到真人认证
                Intent intent=new Intent(getActivity(), Help_Activity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mrootView = inflater.inflate(R.layout.fragment_my_head, null);
        // 初始化
        initView(mrootView);
        // Assigned after initView but before panduanqd and before any click can fire, so the
        // callbacks that use app find it set.
        app = (MainApplication) getActivity().getApplicationContext();

        // 点击了“退出”按钮
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // Queries the check-in status once at creation; onResume queries it again for signed-in
        // users, so the label also refreshes after returning from login.
        panduanqd();

        return mrootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Kept hidden until fillupData or nonetData fills it, so an old status does not show while
        // a request is still pending.
        fragment_my_header_status.setVisibility(View.GONE);
        MainApplication app = (MainApplication) getActivity()
                .getApplicationContext();

        // A non-empty auth token is what counts as signed in here. The row clicks in onClick test
        // only whether userInfo is null.
        if (app.userInfo != null
                && app.userInfo.getAuth() != null
                && app.userInfo.getAuth().length() > 0) {
            mrootView.findViewById(R.id.fragment_my_header_unlogin).setVisibility(
                    View.GONE);
            mrootView
                    .findViewById(R.id.fragment_my_header_login).setVisibility(
                    View.VISIBLE);

            // Accounts whose flag is exactly "true" get no change-password row; null or any other
            // value shows it.
            if (app.userInfo.getIsBDWUser()!=null && app.userInfo.getIsBDWUser().equals("true")) {
                mrootView.findViewById(R.id.relative_my_xiugai).setVisibility(View.GONE);
            }else{
                mrootView.findViewById(R.id.relative_my_xiugai).setVisibility(View.VISIBLE);
            }

            mrootView.findViewById(R.id.fragment_my_number).setVisibility(View.VISIBLE);
            mrootView.findViewById(R.id.fragment_my_redbean).setVisibility(View.VISIBLE);

             bt_exit.setVisibility(View.VISIBLE);
            // The header image is made clickable only on the signed-in path; onClick repeats the
            // auth check before opening the avatar editor.
            headerImage.setOnClickListener(this);
            // 有网络时向服务器获取资料，否则显示本地保存的资料
            if (isOpenNetwork()) {
                getData("" + app.userInfo.getId());
            } else {
                nonetData();
            }
            panduanqd();
        } else {
            // Logged-out layout: show the login header and hide every row and button that needs an
            // account.
            mrootView.findViewById(R.id.fragment_my_header_unlogin).setVisibility(
                    View.VISIBLE);
            mrootView.findViewById(R.id.fragment_my_header_login).setVisibility(
                    View.GONE);
            mrootView.findViewById(R.id.relative_my_xiugai).setVisibility(View.GONE);
            mrootView.findViewById(R.id.fragment_my_number).setVisibility(View.GONE);
            mrootView.findViewById(R.id.fragment_my_redbean).setVisibility(View.GONE);
            bt_exit.setVisibility(View.GONE);
        }
    }

    /**
     * 方法只负责，初始化要用的控件
     */
    private void initView(View rootView) {
        // Must run before any other method touches these fields. The exit button gets its own
        // listener in onCreateView rather than going through onClick.
        bt_exit = (Button) rootView.findViewById(R.id.bt_exit);

        xiugai = (RelativeLayout) rootView.findViewById(R.id.relative_my_xiugai);
        info = (RelativeLayout) rootView.findViewById(R.id.relative_my_info);
        tuijian = (RelativeLayout) rootView.findViewById(R.id.relative_my_tuijian);
        attention = (RelativeLayout) rootView.findViewById(R.id.relative_my_attention);
        album = (RelativeLayout) rootView.findViewById(R.id.relative_my_album);
        tv_fragment_my_number = (TextView) rootView
                .findViewById(R.id.tv_fragment_my_number);
        tv_fragment_my_hdnum = (TextView) rootView
                .findViewById(R.id.tv_fragment_my_hdnum);
        fragment_my_age = (TextView) rootView.findViewById(R.id.fragment_my_age);
        fragment_my_height = (TextView) rootView.findViewById(R.id.fragment_my_height);
        fragment_my_job = (TextView) rootView
                .findViewById(R.id.fragment_my_job);
        fragment_my_header_status = (TextView) rootView
                .findViewById(R.id.fragment_my_header_status);

        qiandao = (RelativeLayout) rootView.findViewById(R.id.relative_my_qiandao);
        tv_sign_status= (TextView) rootView.findViewById(R.id.fragment_my_sign_status);
        tv_sign_score= (TextView) rootView.findViewById(R.id.fragment_my_sign_score);
        headerImage = (CircleNetworkImageView) rootView
                .findViewById(R.id.member_detail_header_img);

        //登入按钮
        rootView.findViewById(R.id.fragment_my_bt_myinfo_login).setOnClickListener(this);

        //修改密码
        xiugai.setOnClickListener(this);
        //个人资料
        info.setOnClickListener(this);
        //我的推荐
        tuijian.setOnClickListener(this);
        //关注
        attention.setOnClickListener(this);
        //我的相册
        album.setOnClickListener(this);
        //签到
        qiandao.setOnClickListener(this);
        // The settings row is kept as no field; it is only wired to onClick.
        rootView.findViewById(R.id.relative_my_settings).setOnClickListener(this);
    }

    /**
     * 从服务器获取用户资料
     *
     * @param Id 用户id
     */

    private void getData(String Id) {
        // String.format fills the member id into the format placeholder of the
        // request_member_userlist resource.
        String reqUrl = String.format(getString(R.string.request_member_userlist), Id);

        // Errors only raise a Toast and leave infos and the views as they were; only onSuccess
        // updates the screen.
        new ServerRequestGetList(reqUrl,
                new ServerRequestGetList.BDListListener() {
                    @Override
                    public void onReturnError(String status, String message) {
                        Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestError(VolleyError arg0) {
                        Toast.makeText(app, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        Type listType = new TypeToken<ArrayList<MemberInfo>>() {
                        }.getType();
                        // TypeToken supplies the full generic type ArrayList<MemberInfo>, which a
                        // plain class literal cannot carry, so Gson builds MemberInfo elements.
                        infos = new Gson().fromJson(response, listType);
                        // View updates are handed to fillupData through mHandler instead of being
                        // done in the callback.
                        mHandler.sendEmptyMessage(MESSAGE_SET_DATA);
                    }
                });
    }

    /**
     * 有网络状态的
     */
    private void fillupData() {


        // A null or empty list falls to the else branch, which shows only the cached username.
        if (infos != null && infos.size() > 0) {
            if (infos.get(0).getXxphoto() != null
                    && infos.get(0).getXxphoto().length() > 0) {
                // The avatar URL is the upload base from resources plus the photo file name. With
                // no photo name, the image keeps whatever it already showed.
                headerImage.setImageUrl(getString(R.string.request_server_user_upload_file) + infos.get(0).getXxphoto(),
                        ImageCacheManager.getInstance().getImageLoader());
            }
            tv_fragment_my_number.setText(infos.get(0).getUsername());
            tv_fragment_my_hdnum.setText(infos.get(0).getHdnos());

            fragment_my_header_status.setVisibility(View.VISIBLE);

            // Status "1" maps to looking-for-friends, "2" to dating, and any other value, null
            // included, to found-someone. The label is kept in status so it can also be cached.
            String status;

            // 征友进行中/ 正在约会中/ 找到了中意的人选
            if ("1".equals(infos.get(0).getStatus())) {
                fragment_my_header_status
                        .setText("征友进行中");
                status = "征友进行中";
            } else if ("2".equals(infos.get(0).getStatus())) {
                fragment_my_header_status
                        .setText("正在约会中");
                status = "正在约会中";
            } else {
                fragment_my_header_status
                        .setText("找到了中意的人选");
                status = "找到了中意的人选";
            }

            // Caches the fresh values on app.userInfo with their units already appended, so
            // nonetData can show them as they are. A height of "175" is stored as "175cm".
            if (app.userInfo != null) {
                app.userInfo.setUsername(infos.get(0).getUsername());
                app.userInfo.setHdnos(infos.get(0).getHdnos());
                app.userInfo.setFriendStatus(status);

                if (infos.get(0).getBirthyear() != null
                        && infos.get(0).getBirthyear().length() > 0) 
                {
                    // getAge turns the birth year into an age string, and the 岁 suffix is added
                    // here.
                    app.userInfo.setBirthyear(getAge(infos.get(0).getBirthyear()) + "岁");
                }

                if (infos.get(0).getHeight() != null
                        && infos.get(0).getHeight().length() > 0) {
                    app.userInfo.setHeight(infos.get(0).getHeight() + "cm");
                }
                
                // Occupation is cached only when non-null; an empty string is still copied.
                if(infos.get(0).getOccu()!=null){
                	 app.userInfo.setOccupation("" + infos.get(0).getOccu());
                }
               
            }
            // The visible age, height and job follow the same null and empty rules as the cached
            // copies above.
            if (infos.get(0).getBirthyear() != null
                    && infos.get(0).getBirthyear().length() > 0) {
                fragment_my_age.setText(getAge(infos.get(0).getBirthyear()) + "岁");
            }

            if (infos.get(0).getHeight() != null
                    && infos.get(0).getHeight().length() > 0) {
                fragment_my_height.setText(infos.get(0).getHeight() + "cm");
            }
            if(infos.get(0).getOccu()!=null){
            	fragment_my_job.setText("" + infos.get(0).getOccu());
            }
        } else {
            // No record came back: show the username already held in userInfo and hide the
            // red-bean row.
            tv_fragment_my_number.setText(app.userInfo.getUsername());
            mrootView.findViewById(R.id.fragment_my_redbean).setVisibility(
                    View.GONE);
        }
    }

    /**
     * 没网络状况下
     */
    private void nonetData() {
        // Offline path: shows the values fillupData cached earlier, which already carry their 岁
        // and cm suffixes. It is called only after onResume has confirmed userInfo is set.
        tv_fragment_my_number.setText(app.userInfo.getUsername());

        tv_fragment_my_hdnum.setText(app.userInfo.getHdnos());
        fragment_my_header_status.setVisibility(View.VISIBLE);
        fragment_my_header_status
                .setText(app.userInfo.getFriendStatus());
        fragment_my_age.setText(app.userInfo.getBirthyear());
        fragment_my_height.setText(app.userInfo.getHeight());
        fragment_my_job.setText(app.userInfo.getOccupation());
    }

    /**
     * 没网络情况也没用登入
     */
    private void emptyData() {
        // Puts back the default avatar and makes the image unclickable, so a logged-out tap no
        // longer reaches the avatar editor.
        headerImage.setImageResource(R.drawable.bdlove_default_header);
        headerImage.setClickable(false);
        tv_fragment_my_hdnum.setText("");
        fragment_my_age.setText("");
        fragment_my_height.setText("");
        fragment_my_job.setText("");
        fragment_my_header_status.setText("");
        tv_fragment_my_number.setText("");
    }

    /**
     * 退出按钮，执行操作
     */
    private void exit() {
        ((MainApplication) getActivity().getApplicationContext()).userInfo = null;

        // The saved credentials are overwritten with empty strings in the "user" preferences file
        // rather than removed.
        SharedPreferences sp = getActivity().getSharedPreferences("user",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("username", "");
        editor.putString("password", "");
        // commit writes synchronously, so the blanked credentials are stored before the view
        // resets.
        editor.commit();
        emptyData();
        mrootView.findViewById(R.id.relative_my_xiugai).setVisibility(
                View.GONE);
        mrootView.findViewById(R.id.fragment_my_number).setVisibility(View.GONE);
        mrootView.findViewById(R.id.fragment_my_redbean).setVisibility(
                View.GONE);
        fragment_my_header_status.setVisibility(View.GONE);

        bt_exit.setVisibility(View.GONE);
        mrootView.findViewById(R.id.fragment_my_header_unlogin).setVisibility(
                View.VISIBLE);
        mrootView.findViewById(R.id.fragment_my_header_login).setVisibility(
                View.GONE);

        ((MainTabsFragment) getActivity()).onResume();
        // Resets the check-in label, because panduanqd is not called for a logged-out user.
        tv_sign_status.setText("签到");
        tv_sign_score.setVisibility(View.GONE);
    }

    /**
     * 关闭所在的Activity
     */
    private void finish() {
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        MainApplication app = (MainApplication) getActivity().getApplicationContext();
        switch (v.getId()) {
            // Opens the avatar editor only for a signed-in user, passing the current photo name
            // under "photo" once a record has loaded.
            case R.id.member_detail_header_img: {//修改头像
                if (app.userInfo != null && app.userInfo.getAuth() != null
                        && app.userInfo.getAuth().length() > 0) {

                    Bundle bundle = new Bundle();
                    Intent intentHead = new Intent(getActivity(), My_Modify_Header_Activity.class);

                    if (infos != null && infos.size() > 0) {
                        bundle.putString("photo",infos.get(0).getXxphoto());
                    }

                    intentHead.putExtras(bundle);
                    startActivity(intentHead);

                }
                break;
            }

            case R.id.fragment_my_bt_myinfo_login: {//我的登入
                //跳转到登入的界面
                Intent intentLogin = new Intent(getActivity(), ActivityForLogin.class);
                startActivity(intentLogin);
                break;
            }
            // When signed in, this records username and auth and starts the verification check;
            // qiandao runs only from that check's reply. Otherwise it opens login.
            case R.id.relative_my_qiandao: {

                if (app.userInfo != null) {
                    username=app.userInfo.getUsername();
                    auth=app.userInfo.getAuth();
                    //先检查认证，再签到
                    renzheng(username);
                }else{
                    Intent intentSignIn = new Intent(getActivity(), ActivityForLogin.class);
                    startActivity(intentSignIn);
                }

                break;
            }
            // This row and the next three follow one rule: a non-null userInfo opens the screen,
            // otherwise the login screen opens.
            case R.id.relative_my_info: {//我的资料

                if (app.userInfo != null) {
                    Intent intentMyInfo = new Intent(getActivity(), My_Info_Activity.class);
                    startActivity(intentMyInfo);
                } else {
                    Intent intentMyInfo = new Intent(getActivity(), ActivityForLogin.class);
                    startActivity(intentMyInfo);
                }

                break;
            }
            case R.id.relative_my_tuijian://推荐朋友
            {
                if (app.userInfo != null) {
                    Intent intentMyTuijian= new Intent(getActivity(), My_Tuijian_Activity.class);
                    startActivity(intentMyTuijian);
                } else {
                    Intent intentMyTuijian = new Intent(getActivity(), ActivityForLogin.class);
                    startActivity(intentMyTuijian);
                }
                break;
            }
            case R.id.relative_my_album://我的相册
            {
                if (app.userInfo != null) {
                    Intent intentMyAlbum= new Intent(getActivity(), My_Album_Activity.class);
                    startActivity(intentMyAlbum);
                } else {
                    Intent intentMyAlbum = new Intent(getActivity(), ActivityForLogin.class);
                    startActivity(intentMyAlbum);
                }
                break;
            }
            case R.id.relative_my_attention://关注
            {
                if (app.userInfo != null) {
                    Intent intentMyAttention= new Intent(getActivity(), My_Attention_Activity.class);
                    startActivity(intentMyAttention);
                } else {
                    Intent intentMyAttention = new Intent(getActivity(), ActivityForLogin.class);
                    startActivity(intentMyAttention);
                }
                break;
            }
            // No sign-in check here; onResume shows this row only on the signed-in path for
            // accounts that are not flagged.
            case R.id.relative_my_xiugai://修改密码
            {
                Intent intent = new Intent(getActivity(), My_ChangePass_Activity.class);
                startActivity(intent);
                break;
            }
            case R.id.relative_my_settings://设置
            {
                Intent intentSettings = new Intent(getActivity(), Settings_Activity.class);
                startActivity(intentSettings);
                break;
            }
        }
    }

    /**
     * 计算年龄
     */
    public String getAge(String year) {
        // Takes the current year in GMT+8 and subtracts the birth year, so a birth year 25 below
        // the current year returns "25". A non-numeric year makes parseInt throw
        // NumberFormatException.
        Time time = new Time("GMT+8");
        time.setToNow();
        int curyear = time.year;
        int age = curyear - Integer.parseInt(year);
        return age + "";
    }

    // 网络申请返回认证网络监听
    private RequestManager.RequestListener requestListenerRenZheng = new RequestManager.RequestListener() {

        @Override
        public void onSuccess(String response, String url,
                              int actionId) {
            // The reply can arrive after the fragment is detached; getActivity is then null, and
            // the code below would fail on it.
            if (getActivity() == null) {
                return; // the user left the screen
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Reads the "data" field as a string. Only the exact text "false" counts as not
                // verified; any other value starts the check-in.
                String data = jsonObject.get("data").toString();

                if (data.equals("false")) {
                    //你还不是认证用户
                    mHandler.sendEmptyMessage(MESSAGE_SHOW_DIALOG_NEED_RENZHENG);
                } else {
                    //发起签到
                    MainApplication app = (MainApplication) getActivity().getApplicationContext();
                    String auth = app.userInfo.getAuth();
                    // Uses the username captured in onClick and the auth token read fresh from
                    // userInfo.
                    qiandao(username, auth);
                }

            } catch (JSONException e) {
                // A malformed reply is only logged; neither the dialog nor the check-in happens.
                e.printStackTrace();
            }
        }

        @Override
        public void onRequest() {
        }

        @Override
        public void onError(String errorMsg, String url,
                            int actionId) {
            Toast.makeText(app, "签到失败！", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Posts the username to the verification endpoint with action id 2; the reply goes to
     * requestListenerRenZheng. The returned handle is kept in mLoadControlerRenZheng.
     */
    public void renzheng(String username) {
        RequestMap params = new RequestMap();
        params.put("username", username);
        mLoadControlerRenZheng = RequestManager.getInstance().post(
                getString(R.string.request_user_verfi),
                params, requestListenerRenZheng, 2);
    }

    //判断是否签到
    public void  panduanqd(){
        MainApplication app = (MainApplication) getActivity()
                .getApplicationContext();

        // Runs only for a signed-in user; otherwise the label stays as it is.
        if (app.userInfo!=null && app.userInfo.getAuth()!=null &&app.userInfo.getAuth().length()>0) {
             String url = "http://api.example/index.php?module=user.isqd";
             // Username and auth are added to the query string by plain concatenation.
             String requrl = url + "&username="+ app.userInfo.getUsername() + "&auth="+ app.userInfo.getAuth();
             Log.e("0000", url + "&username=" + app.userInfo.getUsername());
             new ServerRequestGetList(requrl, new ServerRequestGetList.BDListListener() {
                 @Override
                 public void onReturnError(String status, String message) {
                		 // A server-reported error is shown as not yet checked in, without a
                		 // Toast.
                		 tv_sign_status.setText("签到");
                		 tv_sign_score.setVisibility(View.GONE);
                 }

                 @Override
                 public void onRequestError(VolleyError arg0) {
                     Toast.makeText(getActivity(), "签到失败！", Toast.LENGTH_SHORT).show();
                 }

                 @Override
                 public void onSuccess(String response) {
                     Log.e("sign000000000",response);

                     // Only the exact reply "true" marks the user as checked in; any other reply
                     // resets the label.
                     if (response.equals("true")) {
                         tv_sign_status.setText("已签到");
                         tv_sign_score.setVisibility(View.VISIBLE);
                     } else {
                    	 tv_sign_status.setText("签到");
                    	 tv_sign_score.setVisibility(View.GONE);
                     }
                 }
             });
        }
    }

    /*
	 * 签到
	 */
    public void qiandao(String username, String auth){

        // Sends the check-in request with the username and auth taken from the verification step.
        String url = "http://api.example/index.php?module=user.qd";
        String requrl = url + "&username="+ username + "&auth="+ auth;
        new ServerRequestGetList(requrl,
                new ServerRequestGetList.BDListListener() {
                    @Override
                    public void onReturnError(String status, String message) {

                        //失败
                        Toast.makeText(getActivity(), "签到失败：" + message,  Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestError(VolleyError arg0) {

                        Toast.makeText(getActivity(), "签到失败！",  Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.e("sign",response);

                        // Only the exact reply "true" counts as success; server errors show the
                        // returned message instead.
                        if (response.equals("true")) {
                            Toast.makeText(getActivity(), "签到成功！",  Toast.LENGTH_SHORT).show();
                            tv_sign_status.setText("已签到");
                            tv_sign_score.setVisibility(View.VISIBLE);
                            // Raises the shown red-bean count by one locally instead of fetching
                            // it again, so "12" becomes "13". This is skipped while the count is
                            // still empty.
                            if(tv_fragment_my_hdnum.getText().length()>0){
                                int hd=Integer.parseInt(tv_fragment_my_hdnum.getText().toString())+1;
                                tv_fragment_my_hdnum.setText(String.valueOf(hd));
                            }

                        } else {
                            Toast.makeText(getActivity(), "签到失败！",  Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
}
