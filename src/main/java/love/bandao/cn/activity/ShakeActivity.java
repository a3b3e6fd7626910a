/*
 * Runs the shake-to-match screen. On a shake it plays a split-panel animation and a vibration,
 * then posts a delayed message; when that message is handled, the app's current coordinates are
 * sent and the first user returned is shown with photo, name and distance. Tapping the result
 * opens that user's detail page through the ids list. The shake setup happens only for a logged-in
 * user, because initView is called only then.
 */
package love.bandao.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.ShakeInfo;
import love.bandao.cn.utility.Tools;

public class ShakeActivity extends BaseActivity {
    private SlidingDrawer mDrawer;
    private Button mDrawerBtn;
    private RelativeLayout mImgUp;
    private RelativeLayout mImgDn;
    private RelativeLayout mTitle;
    private RelativeLayout shakeResult;
    private NetworkImageView photo;
    private TextView name;
    private TextView distance;

    /**
     * Coordinates copied from MainApplication once in onCreate; distances are measured from here,
     * not from the coordinates sent later in updateShakeLocation.
     */
    private double lat1, lon1;

    ShakeListener mShakeListener = null;
    Vibrator mVibrator;
    /**
     * Message code posted by the shake callback and handled in onHandleMessage.
     */
    final int shake_post_refresh = 1;

    private ArrayList<ShakeInfo> results = new ArrayList<ShakeInfo>();

    /**
     * Always prints two decimals and at least one integer digit, for example 0.5 becomes "0.50".
     */
    DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * Holds at most the first result's user id after a successful shake; it is the list passed to
     * Member_Detail_Activity with index 0.
     */
    private ArrayList<Integer> ids = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_activity);
        MainApplication app = (MainApplication) getApplicationContext();

        // Without a logged-in username initView is never called, so no views are bound and no
        // shake listener is made; only a toast is shown.
        if (null != app.userInfo && null != app.userInfo.getUsername() && app.userInfo.getUsername().length() != 0) {
            lon1 = ((MainApplication) getApplication()).Longitude;
            lat1 = ((MainApplication) getApplication()).Latitude;
            initView();
            shakeResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShakeActivity.this, Member_Detail_Activity.class);
                    intent.putExtra("index", 0);
                    intent.putIntegerArrayListExtra("ids", ids);
                    startActivity(intent);
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "还未登录，请登录。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case shake_post_refresh:
                // Stops any vibration still running, then sends the location request.
                mVibrator.cancel();
                updateShakeLocation();
                break;
        }
    }

    private void initView() {
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        mImgUp = (RelativeLayout) this.findViewById(R.id.shakeImgUp);
        mImgDn = (RelativeLayout) this.findViewById(R.id.shakeImgDown);
        mTitle = (RelativeLayout) this.findViewById(R.id.shake_title_bar);
        shakeResult = (RelativeLayout) this.findViewById(R.id.shake_result);
        photo = (NetworkImageView) this.findViewById(R.id.shake_photo);
        name = (TextView) this.findViewById(R.id.shake_name);
        distance = (TextView) this.findViewById(R.id.shake_distance);
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

            public void onShake() {
                startAnim();
                startVibrato();
                // The 3000 ms delay gives the 1500 ms animation and the vibration time to finish
                // before the request is sent.
                baseHandler.sendEmptyMessageDelayed(shake_post_refresh, 3000);
            }
        });
    }

    private void updateShakeLocation() {
        MainApplication app = (MainApplication) getApplicationContext();

        double Latitude = app.Latitude;
        double Longitude = app.Longitude;

        // The request_shake_location format takes the username, the auth value, then latitude and
        // longitude as strings, in that order.
        String Url = String.format(getString(R.string.request_shake_location), app.userInfo.getUsername(), app.userInfo.getAuth(), "" + Latitude, "" + Longitude);
        new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {
            @Override
            public void onSuccess(String result) {
                Log.e("yyy", result);
                Type listType = new TypeToken<ArrayList<ShakeInfo>>() {
                }.getType();
                // Gson turns the reply into a list of ShakeInfo. A null or empty list falls
                // through to the "no one found" toast.
                results = new Gson().fromJson(result, listType);
                if (null != results && results.size() > 0) {
                    shakeResult.setVisibility(View.VISIBLE);
                    // Clearing first means the detail page only ever gets the newest match.
                    ids.clear();
                    ids.add(results.get(0).getUserid());

                    // The default and error images follow the first result's sex field, with a
                    // neutral header image for any other value.
                    if (results.get(0).getSex().equals("男")) {
                        photo.setDefaultImageResId(R.drawable.bdlove_default_male);
                        photo.setErrorImageResId(R.drawable.bdlove_default_male);
                    } else if (results.get(0).getSex().equals("女")) {
                        photo.setDefaultImageResId(R.drawable.bdlove_default_female);
                        photo.setErrorImageResId(R.drawable.bdlove_default_female);
                    } else {
                        photo.setDefaultImageResId(R.drawable.bdlove_default_header);
                        photo.setErrorImageResId(R.drawable.bdlove_default_header);
                    }
                    photo.setImageUrl(getString(R.string.request_server_user_upload_file) + results.get(0).getXxphoto(), ImageCacheManager.getInstance().getImageLoader());
                    name.setText(results.get(0).getUsername());
                    // Tools.latitudeLongitudeDist takes longitude before latitude for both points,
                    // and the result is treated as metres.
                    double Distance = Tools.latitudeLongitudeDist(lon1, lat1, results.get(0).getLng(), results.get(0).getLat());
                    // Above 1000 the distance is shown in kilometres with two decimals, for
                    // example 2345.6 becomes "2.35公里". Values up to 1000, including exactly 1000,
                    // are cut to whole metres, so 999.9 shows "999米".
                    if (Distance > 1000) {
                        distance.setText("相距" + df.format(Distance / 1000) + "公里");
                    } else {
                        distance.setText("相距" + (int) Distance + "米");
                    }
                } else {
                    Toast.makeText(ShakeActivity.this, "抱歉，暂时没有找到\n在同一时刻摇一摇的人。\n再试一次吧！", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onReturnError(String errType, String message) {
                Toast.makeText(ShakeActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestError(VolleyError error) {
                Log.e("update location error2", "error2");
                Toast.makeText(ShakeActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests request_shake for the current username; the reply and any return error are only
     * logged.
     */
    private void getShakeUserFromServer() {
        MainApplication app = (MainApplication) getApplicationContext();
        String Url = String.format(getString(R.string.request_shake), app.userInfo.getUsername());
        Log.e("update location ,", Url);
        new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {
            @Override
            public void onSuccess(String result) {
                Log.e("yyy", result);

            }

            @Override
            public void onReturnError(String errType, String message) {
                Log.e("update location error", message);
            }

            @Override
            public void onRequestError(VolleyError error) {
            }
        });
    }

    /**
     * Each panel moves half its own height apart over 500 ms (the upper one up, the lower one
     * down), waits, then at 1000 ms moves back over 500 ms, so both return to their start by 1500
     * ms.
     */
    public void startAnim() //定义摇一摇动画动画
    {

        // true makes the two translations in each set share one interpolator.
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimup0.setDuration(500);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimup1.setDuration(500);
        mytranslateanimup1.setStartOffset(1000);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        mImgUp.startAnimation(animup);

        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimdn0.setDuration(500);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimdn1.setDuration(500);
        mytranslateanimdn1.setStartOffset(1000);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        mImgDn.startAnimation(animdn);
    }

    public void startVibrato() //定义震动
    {
        // The array alternates off and on times starting with a wait: wait 200, buzz 200, wait
        // 200, buzz 200 ms. The -1 means the pattern plays once without repeating.
        mVibrator.vibrate(new long[]{200, 200, 200, 200}, -1);
    }

    public void shake_activity_back(View v) {
        finish();
    }

    /**
     * Replays only the animation, with no vibration or request.
     */
    public void linshi(View v) {
        startAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is null when the user was not logged in, so the check avoids calling stop
        // on null.
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }
}
