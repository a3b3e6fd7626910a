/*
 * Drives the settings screen. It keeps a location-sharing switch in step with the int
 * "share_location" in the "setting" preferences, and when the user is logged in it also reports
 * each change to the server. It handles taps on four rows: clear cache, check for updates, the row
 * labelled feedback, and instructions. The update check compares the installed versionName with
 * the version the server returns, and hands the download URL to UpdateManager when they differ.
 */
package love.bandao.cn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.utility.DataCleanManager;
import love.bandao.cn.utility.UpdateManager;
import love.bandao.cn.widget.SlideSwitch.SlideSwitch;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings_Activity extends BaseActivity implements View.OnClickListener {
    public Settings_Activity() {
    }

    /**
     * Holds the same key string that initShareOption reads, so the value written on a switch
     * change is the one read back on the next launch.
     */
    final String SHARE_REFERENCE_ITEM_NAME = "share_location";
    SlideSwitch shareposition;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        initView();

    }


    /**
     * Set from the server's "url" field during the update check and then passed to UpdateManager.
     */
    String updateUrl = "";

    private void initView() {
        shareposition = (SlideSwitch) findViewById(R.id.settings_share_position);
        // Must run after shareposition is found, because it sets the switch state and attaches its
        // listener.
        initShareOption();

        findViewById(R.id.relative_settings_clear_cache).setOnClickListener(this);
        findViewById(R.id.relative_settings_check_update).setOnClickListener(this);
        findViewById(R.id.relative_settings_feedback).setOnClickListener(this);
        findViewById(R.id.relative_settings_instruction).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_settings_clear_cache:
                // Runs four DataCleanManager clean-ups in a row, then shows a confirmation toast
                // whatever they did.
                DataCleanManager.cleanInternalCache(this);
                DataCleanManager.cleanExternalCache(this);
                DataCleanManager.cleanSharedPreference(this);
                DataCleanManager.cleanFiles(this);
                Toast.makeText(this, "缓存已被清除！", Toast.LENGTH_SHORT).show();
                break;
            // 点击“检查更新”
            case R.id.relative_settings_check_update:
                // 检查更新请求服务器
                checkUpdate();
                break;
            // 点击“意见反馈”
            case R.id.relative_settings_feedback:
                // The feedback row opens AboutUs_Activity.
                intent = new Intent(Settings_Activity.this, AboutUs_Activity.class);
                startActivity(intent);
                break;
            // 点击“使用说明”
            case R.id.relative_settings_instruction:
                intent = new Intent(this, Web_Activity.class);
                // Web_Activity is given a local asset page plus hdid, isnew and title extras, with
                // hdid empty and isnew "0".
                intent.putExtra("url", "file:///android_asset/disclaimer.html");
                intent.putExtra("hdid", "");
                intent.putExtra("isnew", "0");
                intent.putExtra("title", "免责声明");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the server version, then compares strings with equals, not by version order. Any
     * difference starts an update, so app "1.2" against server "1.10" triggers one, and so does a
     * server version lower than the app's.
     */
    private void checkUpdate() {
        String url = getString(R.string.requst_url_check_version);
        new ServerRequestGetList(url, new ServerRequestGetList.BDListListener() {
            @Override
            public void onSuccess(String result) {
                Log.e("99999999999999999999999", result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String versionFromServer = obj.get("version").toString();
                    // The URL is stored before the comparison, so updateUrl is set even when no
                    // update follows.
                    updateUrl = obj.get("url").toString();
                    Log.e("888888888888888888888", versionFromServer);
                    PackageManager manager = Settings_Activity.this.getPackageManager();
                    try {
                        PackageInfo info = manager.getPackageInfo(Settings_Activity.this.getPackageName(), 0);
                        String appVersion = info.versionName;
                        if (!appVersion.equals(versionFromServer)) //update
                        {
                            UpdateManager um = new UpdateManager(Settings_Activity.this);
                            um.checkUpdateInfo(updateUrl);
                        } else {
                            Toast.makeText(Settings_Activity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReturnError(String errType, String result) {
                // Shows the server-supplied error text unchanged.
                Toast.makeText(Settings_Activity.this, result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestError(VolleyError arg0) {
                Toast.makeText(Settings_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initShareOption() {

        SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
        // A missing key defaults to 1, so sharing starts on until the user turns it off; any
        // stored value other than 1 shows the switch off.
        int sharestatus = sp.getInt("share_location", 1);
        if (sharestatus == 1) {
            shareposition.setStatus(true);
        } else {
            shareposition.setStatus(false);
        }

        shareposition.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(SlideSwitch obj, int status) {
                // Only the statuses 0 and 1 are stored and reported; any other status from the
                // switch is ignored.
                if (status == 1 || status == 0) {
                    shareLocation(status);
                }
            }
        });
    }

    private void shareLocation(int cat) {
        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SHARE_REFERENCE_ITEM_NAME, cat);
        // commit writes the preference synchronously, before the network request is made.
        editor.commit();
        MainApplication app = (MainApplication) getApplicationContext();
        // The server is told only when a user is logged in with a non-empty username; otherwise
        // the choice is just saved locally.
        if (null != app.userInfo && null != app.userInfo.getUsername() && app.userInfo.getUsername().length() > 0) {
            // The request_share_location format string takes the username, the auth value and the
            // status int, in that order.
            String requrl = String.format(getString(R.string.request_share_location),
                    app.userInfo.getUsername(),
                    app.userInfo.getAuth(), cat);
            // All three callbacks are empty, so the result of the report is ignored and the local
            // preference stays as written.
            new ServerRequestGetList(requrl, new ServerRequestGetList.BDListListener() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onReturnError(String errType, String result) {
                }

                @Override
                public void onRequestError(VolleyError arg0) {
                }
            });
        }
    }
}
