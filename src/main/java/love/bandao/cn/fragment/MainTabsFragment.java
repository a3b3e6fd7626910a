/*
 * Runs a five-tab main screen in which each tab's icon and container row map a click to a tag, and
 * that tag decides both which fragment fills R.id.content and which tab is highlighted. A switch
 * detaches the current fragment and attaches or adds the new one in one shared transaction, which
 * helpers open on demand and commitTransactions closes. Only the current tag is saved across
 * recreation, so the highlight can be rebuilt while the fragment manager restores the fragments.
 * Login data on the application object decides whether the mail tab shows, and it is checked again
 * on every resume.
 */
package love.bandao.cn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.receiver.BaiduPushUtils;

public class MainTabsFragment extends FragmentActivity implements View.OnClickListener {

    /**
     * Tag of the fragment now attached in R.id.content, null until setCurrentFragment or a restore
     * sets it; switchFragment compares against it to skip reselecting the same tab.
     */
    private String curFragmentTag;
    private FragmentManager fragmentManager;
    /**
     * Transaction shared by the attach, detach and commit helpers; null means none is open, and an
     * empty one left uncommitted is reused by the next switch.
     */
    private FragmentTransaction mFragmentTransaction;
    HomeFragment homeFragment;
    MailFragment mailFragment;
    ServiceFragment serviceFragment;
    MyFragment myFragment;
    SearchFragment searchFragment;
    ImageView iv_tab_home;
    TextView tv_tab_home;
    ImageView iv_tab_mail;
    TextView tv_tab_mail;
    ImageView iv_tab_search;
    TextView tv_tab_search;
    ImageView iv_tab_my;
    TextView tv_tab_my;
    ImageView iv_tab_service;
    TextView tv_tab_service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_toolbar_subview);

        // init and checkLogin look up views, so they must run after setContentView.
        init();
        // 判断Login状态
        checkLogin();

        // Assigned before either branch because setCurrentFragment and every later tab switch
        // begin transactions on it.
        fragmentManager = getSupportFragmentManager();
        // A recreated screen gets its fragments back from the fragment manager, so only the tab
        // that was current is restored here.
        if (savedInstanceState == null) {
            setCurrentFragment();
        } else {
            // Reads the key written in onSaveInstanceState, and switchSelectImage rebuilds the
            // highlight on the recreated tab views.
            curFragmentTag = savedInstanceState.getString("curFragmentTag");
            switchSelectImage(curFragmentTag);
        }
        // 设置LOG 相关参数
        BaiduPushUtils.logStringCache = BaiduPushUtils
                .getLogText(getApplicationContext());

        // 以apikey的方式登录，一般放在主Activity的onCreate中
        PushManager.startWork(getApplicationContext(),
                0,
                "YOUR_BAIDU_PUSH_API_KEY");

    }

    @Override
    public void onClick(View v) {
        // Each tab has an icon and a container view, and both ids of a pair map to the same tag,
        // so tapping either one selects the tab.
        switch (v.getId()) {

            case R.id.rl_home_first:
            case R.id.iv_home_first:
                setTabSelection("home");
                break;

            case R.id.rl_home_second:
            case R.id.iv_home_second:
                setTabSelection("search");
                break;

            case R.id.rl_home_forth:
            case R.id.iv_home_forth:
                setTabSelection("service");
                break;

            case R.id.rl_home_five:
            case R.id.iv_home_five:
                setTabSelection("my");
                break;
            case R.id.fl_home_mail:
            case R.id.iv_home_mail:
                setTabSelection("mail");
                break;
            default:
                break;
        }
    }

    /**
     * Caches each tab's icon and label for switchSelectImage, and registers this activity as the
     * click listener on the icon and on its container.
     */
    void init() {
        iv_tab_home = (ImageView) findViewById(R.id.iv_home_first);
        tv_tab_home = (TextView) findViewById(R.id.tv_home_first);
        iv_tab_home.setOnClickListener(this);
        findViewById(R.id.rl_home_first).setOnClickListener(this);

        iv_tab_search = (ImageView) findViewById(R.id.iv_home_second);
        tv_tab_search = (TextView) findViewById(R.id.tv_home_second);
        iv_tab_search.setOnClickListener(this);
        findViewById(R.id.rl_home_second).setOnClickListener(this);

        iv_tab_service = (ImageView) findViewById(R.id.iv_home_forth);
        tv_tab_service = (TextView) findViewById(R.id.tv_home_forth);
        iv_tab_service.setOnClickListener(this);
        findViewById(R.id.rl_home_forth).setOnClickListener(this);

        iv_tab_my = (ImageView) findViewById(R.id.iv_home_five);
        tv_tab_my = (TextView) findViewById(R.id.tv_home_five);
        iv_tab_my.setOnClickListener(this);
        findViewById(R.id.rl_home_five).setOnClickListener(this);

        iv_tab_mail = (ImageView) findViewById(R.id.iv_home_mail);
        tv_tab_mail = (TextView) findViewById(R.id.tv_home_mail);
        iv_tab_mail.setOnClickListener(this);
        findViewById(R.id.fl_home_mail).setOnClickListener(this);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tag is saved, because the fragment manager keeps the fragments under the tags
        // they were added with.
        outState.putString("curFragmentTag", curFragmentTag);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on each resume so the mail tab's visibility follows the login state every
        // time the screen returns.
        checkLogin();
    }

    public void checkLogin() {
        MainApplication app = (MainApplication) getApplication();
        // Counts as logged in only when userInfo is non-null and its auth string is non-empty;
        // otherwise both mail views are hidden.
        if (app.userInfo != null && app.userInfo.getAuth() != null
                && app.userInfo.getAuth().length() > 0) {

            // Only the exact string "true" hides the mail views; null or any other value shows
            // them.
            if (app.userInfo.getIsBDWUser() != null
                    && app.userInfo.getIsBDWUser().equals("true")) {
                findViewById(R.id.fl_home_mail).setVisibility(View.GONE);
                // 把下面的mail 也禁掉
                findViewById(R.id.rl_home_mail).setVisibility(View.GONE);
            } else {
                // 显示邮件推送
                findViewById(R.id.fl_home_mail).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_home_mail).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.rl_home_mail).setVisibility(View.GONE);
            findViewById(R.id.fl_home_mail).setVisibility(View.GONE);
        }
    }

    /**
     * Goes through setTabSelection, so the fragment swap and the highlight both happen as they
     * would for a tap on the home tab.
     */
    public void gotoHome() {
        setTabSelection("home");
    }

    /**
     * Example: with home current and tag "mail", mailFragment is created if null, switchFragment
     * detaches home and attaches what getFragment returns for "mail", and the mail tab is
     * highlighted. An unknown tag creates nothing, still reaches switchFragment, and leaves every
     * tab unhighlighted.
     */
    public void setTabSelection(String tag) {
        // Opened before any change, so ensureTransaction reuses this transaction instead of
        // beginning one with its fade transition.
        mFragmentTransaction = fragmentManager.beginTransaction();
        Log.e("setTagSele", "currentTag" + curFragmentTag + "-----tag----"
                + tag);

        if (TextUtils.equals(tag, "home")) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
        } else if (TextUtils.equals(tag, "search")) {
            if (searchFragment == null) {
                searchFragment = new SearchFragment();
            }
        } else if (TextUtils.equals(tag, "my")) {
            if (myFragment == null) {
                myFragment = new MyFragment();
            }
        } else if (TextUtils.equals(tag, "service")) {
            if (serviceFragment == null) {
                serviceFragment = new ServiceFragment();
            }

        } else if (TextUtils.equals(tag, "mail")) {
            if (mailFragment == null) {
                mailFragment = new MailFragment();
            }
        }
        switchFragment(tag);
        switchSelectImage(tag);
    }

    /**
     * All five tabs are reset to their normal icon and color first, so a known tag ends with
     * exactly one tab highlighted and any other tag with none.
     */
    private void switchSelectImage(String tag) {
        // 默认色值
        iv_tab_home.setImageResource(R.drawable.bdlove_tabbar_home);
        iv_tab_search.setImageResource(R.drawable.bdlove_tabbar_find); // 放大镜
        iv_tab_mail.setImageResource(R.drawable.bdlove_tabbar_mail); // 邮箱
        iv_tab_service.setImageResource(R.drawable.bdlove_tabbar_service);
        iv_tab_my.setImageResource(R.drawable.bdlove_tabbar_my);
        tv_tab_home.setTextColor(getResources().getColor(
                R.color.tabber_color_normal));
        tv_tab_search.setTextColor(getResources().getColor(
                R.color.tabber_color_normal));
        tv_tab_mail.setTextColor(getResources().getColor(
                R.color.tabber_color_normal));
        tv_tab_service.setTextColor(getResources().getColor(
                R.color.tabber_color_normal));
        tv_tab_my.setTextColor(getResources().getColor(
                R.color.tabber_color_normal));

        // 当前色值
        if (TextUtils.equals(tag, "home")) {
            iv_tab_home.setImageResource(R.drawable.bdlove_tabbar_home_1);
            tv_tab_home.setTextColor(getResources().getColor(
                    R.color.tabber_color_selected));
        } else if (TextUtils.equals(tag, "search")) {
            iv_tab_search.setImageResource(R.drawable.bdlove_tabbar_find_1);
            tv_tab_search.setTextColor(getResources().getColor(
                    R.color.tabber_color_selected));
        } else if (TextUtils.equals(tag, "my")) {
            iv_tab_my.setImageResource(R.drawable.bdlove_tabbar_my_1);
            tv_tab_my.setTextColor(getResources().getColor(
                    R.color.tabber_color_selected));
        } else if (TextUtils.equals(tag, "service")) {
            iv_tab_service
                    .setImageResource(R.drawable.bdlove_tabbar_service_1);
            tv_tab_service.setTextColor(getResources().getColor(
                    R.color.tabber_color_selected));
        } else if (TextUtils.equals(tag, "mail")) {
            iv_tab_mail.setImageResource(R.drawable.bdlove_tabbar_mail_1);
            tv_tab_mail.setTextColor(getResources().getColor(
                    R.color.tabber_color_selected));
        }
    }

    private void setCurrentFragment() {
        mFragmentTransaction = fragmentManager.beginTransaction();

        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            // Added under the tag "home" so later getFragment("home") calls find it in the
            // fragment manager.
            mFragmentTransaction.add(R.id.content, homeFragment, "home");
            commitTransactions();
        }
        // Set even when nothing was added, so the next switch detaches home before attaching the
        // new tab.
        curFragmentTag = "home";
    }

    private void commitTransactions() {
        // An empty transaction is neither committed nor cleared, so the next ensureTransaction
        // call reuses it.
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            mFragmentTransaction.commit();
            // Cleared because a committed transaction cannot be committed again, which makes
            // ensureTransaction begin a new one.
            mFragmentTransaction = null;
        }
    }

    public void switchFragment(String tag) {
        // Reselecting the current tab does nothing, so no detach and no commit happen.
        if (!TextUtils.equals(tag, curFragmentTag)) {
            if (curFragmentTag != null) {
                // The detach and the attach go into the same transaction, committed below, so the
                // swap is applied as one change.
                detachFragment(getFragment(curFragmentTag));
            }
            attachFragment(R.id.content, getFragment(tag), tag);
            curFragmentTag = tag;
            commitTransactions();
        }
    }

    private void attachFragment(int layout, Fragment f, String tag) {
        if (f != null) {
            // A fragment detached earlier is reattached; one never added is added with its tag so
            // findFragmentByTag finds it later; an added, attached fragment is left alone.
            if (f.isDetached()) {
                ensureTransaction();
                mFragmentTransaction.attach(f);
            } else if (!f.isAdded()) {
                ensureTransaction();
                mFragmentTransaction.add(layout, f, tag);
            }
        }
    }

    private void detachFragment(Fragment f) {
        // Skips null and already detached fragments, so no transaction is opened for them.
        if (f != null && !f.isDetached()) {
            ensureTransaction();
            mFragmentTransaction.detach(f);
        }
    }

    private FragmentTransaction ensureTransaction() {
        // Begins a transaction only when none is open, and gives that new one a fade transition.
        if (mFragmentTransaction == null) {
            mFragmentTransaction = fragmentManager.beginTransaction();
            mFragmentTransaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        return mFragmentTransaction;
    }

    private Fragment getFragment(String tag) {
        // The fragment manager is checked first so an existing or restored fragment is reused;
        // BaseFragment.newInstance is called only when no fragment holds this tag.
        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f == null) {
            f = BaseFragment.newInstance(getApplicationContext(), tag);
        }
        return f;
    }

}
