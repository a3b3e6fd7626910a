/*
 * Drives the service tab's screens in Robolectric against the stub server that ServerTestBase
 * restarts before each test, then checks both what the screens show and what the server recorded
 * in its `signups`, `applications` and `shakes` collections. The tests open screens with `start`
 * and follow each tap with `next`, which reads the intent the screen asked to start. They fill
 * forms through `fill` and tap unlabeled buttons by their text through `click`. The shake tests
 * first register an accelerometer and log in, then feed one sensor event and advance the main
 * looper's clock past the wait before the app sends its shake.
 */
package love.bandao.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import love.bandao.cn.activity.ActivityForLogin;
import love.bandao.cn.activity.Help_Activity;
import love.bandao.cn.activity.Member_Detail_Activity;
import love.bandao.cn.activity.Service_Dating_Activities_Activity;
import love.bandao.cn.activity.Service_Dating_Activities_Detail_Activity;
import love.bandao.cn.activity.Service_Enter_Activities_Activity;
import love.bandao.cn.activity.Service_Gold_Member_Activity;
import love.bandao.cn.activity.Service_Gold_Member_Detail_Activity;
import love.bandao.cn.activity.Service_Matchmaker_Activity;
import love.bandao.cn.activity.Service_Matchmaker_Apply_Activity;
import love.bandao.cn.activity.ShakeActivity;
import love.bandao.cn.activity.Web_Activity;
import love.bandao.cn.fragment.MainTabsFragment;

/** The service tab: activities and sign-up, matchmaker, gold members, shake and the game page. */
public class ServiceTabTest extends ServerTestBase {

	/** The sign-up form, field by field in the order its checks run: the toast while missing, the field, what to enter or pick. */
	static final Object[][] SIGN_UP = {{"请输入昵称", R.id.enter_nickName, "小美"}, {"请选择出生年份", R.id.enter_birth, 2},
			{"请选择婚姻状况", R.id.enter_marry_status, 1}, {"请输入户口所在地", R.id.enter_address, "青岛"},
			{"请输入身高", R.id.enter_height, "165"}, {"请输入体重", R.id.enter_weight, "100"}, {"请选择学历", R.id.enter_education, 4},
			{"请输入职业", R.id.enter_occupation, "教师"}, {"请输入收入", R.id.enter_income, "5000"},
			{"请输入联系方式", R.id.enter_phone, "13800000009"}};
	/**
	 * The matchmaker form's checks, in the same shape as SIGN_UP; index 0 on the birth and
	 * marriage choosers picks each list's first entry, so the kept marriage status comes out as
	 * 未婚.
	 */
	static final Object[][] APPLY = {{"请输入您的姓名", R.id.apply_realName, "王力"}, {"请选择出生年份", R.id.apply_birth, 0},
			{"请选择婚姻状况", R.id.apply_marry_status, 0}, {"请输入收入", R.id.apply_income, "120000"},
			{"请输入户口所在地", R.id.apply_address, "青岛"}, {"请选择学历", R.id.apply_education, 6},
			{"请输入联系方式", R.id.apply_phone, "13800000008"}};

	@Test
	public void serviceTabOpensItsFiveScreens() {
		// The returned activity is the tab host with its fourth tab already selected.
		Activity main = serviceTab();
		int[] images = {R.id.make_friends_image, R.id.matchmaker_image, R.id.gold_member_image, R.id.bdlove_shake, R.id.bdlove_game};
		Class<?>[] screens = {Service_Dating_Activities_Activity.class, Service_Matchmaker_Activity.class,
				Service_Gold_Member_Activity.class, ShakeActivity.class, Web_Activity.class};
		// The two arrays are paired by index, so tapping images[i] must start screens[i]; `next`
		// consumes each intent, so every pass sees only the screen its own tap opened.
		for (int i = 0; i < images.length; i++) {
			main.findViewById(images[i]).performClick();
			assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
		}
	}

	@Test
	public void gamePageOpensItsAsset() throws Exception {
		Activity main = serviceTab();
		main.findViewById(R.id.bdlove_game).performClick();
		// The intent from the game image is started for real, so the web page's title, hidden
		// enter button and loaded URL can be checked.
		Web_Activity web = start(Web_Activity.class, next(main));
		assertEquals("游戏", text(web, R.id.title_name));
		assertEquals(View.GONE, web.findViewById(R.id.activities_enter).getVisibility());
		assertEquals("file:///android_asset/feidegenggao/index.html", shadowOf((WebView) web.findViewById(R.id.bdfcwwebView)).getLastLoadedUrl());
		// Reading the asset from the APK proves the page the WebView was pointed at exists and is
		// the game page, since the shadow WebView only records the URL and loads nothing.
		try (InputStream in = web.getAssets().open("feidegenggao/index.html")) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<title>游戏</title>"));
		}
	}

	@Test
	public void activitiesListShowsCurrentAndPastAndOpensTheirPages() {
		Service_Dating_Activities_Activity list = start(Service_Dating_Activities_Activity.class, null);
		ListView cur = (ListView) list.findViewById(R.id.activities_new), past = (ListView) list.findViewById(R.id.activities_old);
		// Both lists fill asynchronously from the server, so the test waits until the current list
		// has two rows and the past list one.
		waitFor(() -> cur.getAdapter().getCount() == 2 && past.getAdapter().getCount() == 1);
		// `row` builds a fresh view from the adapter, so its texts are what the adapter binds for
		// position 0 even before the ListView has laid out any children.
		View row = row(cur, 0);
		assertEquals("春季户外联谊会 活动地点：五四广场 活动时间：2030-05-01 邀请人数：50", text(row, R.id.activities_title) + " "
				+ text(row, R.id.activities_address) + " " + text(row, R.id.activities_time) + " " + text(row, R.id.activities_count));
		assertEquals("http://api.example/upload/hd1.png", ((NetworkImageView) row.findViewById(R.id.activity_photo)).getImageURL());
		assertEquals(View.VISIBLE, row.findViewById(R.id.find_btn_enter).getVisibility());
		// Past activities hide the sign-up button, while the current row above shows it.
		assertEquals(View.GONE, row(past, 0).findViewById(R.id.find_btn_enter).getVisibility());

		// The second current row has no page URL, so its click starts nothing, and the following
		// null check proves no intent was queued.
		cur.performItemClick(row(cur, 1), 1, 1); // no page URL: nothing opens
		assertNull(shadowOf(list).getNextStartedActivity());
		cur.performItemClick(row, 0, 0);
		Web_Activity web = start(Web_Activity.class, next(list));
		assertEquals("半岛之恋", text(web, R.id.title_name));
		assertEquals("http://api.example/upload/hd1.html", shadowOf((WebView) web.findViewById(R.id.bdfcwwebView)).getLastLoadedUrl());
		web.findViewById(R.id.activities_enter).performClick();
		Intent enter = next(web);
		assertEquals(Service_Enter_Activities_Activity.class.getName(), enter.getComponent().getClassName());
		// The web page passes the activity's id on as the string extra "ID", which the sign-up
		// form reads.
		assertEquals("1", enter.getStringExtra("ID"));
		past.performItemClick(row(past, 0), 0, 0);
		web = start(Web_Activity.class, next(list));
		// A page opened from the past list hides its enter button.
		assertEquals(View.GONE, web.findViewById(R.id.activities_enter).getVisibility());

		// offline: 刷新 only shows the tip; back online it hides it and loads the lists anew
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is kept so it can be put back after the offline check.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		list.findViewById(R.id.doRefresh).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.match_network_tip).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Appending a deep copy of the first seeded activity with a new id 4 gives the server one
		// more current activity, so a real reload must raise the current list from 2 to 3 rows.
		JsonObject added = server.seed.getAsJsonArray("activities").get(0).getAsJsonObject().deepCopy();
		added.addProperty("id", 4);
		server.seed.getAsJsonArray("activities").add(added);
		list.findViewById(R.id.doRefresh).performClick();
		assertEquals(View.GONE, list.findViewById(R.id.match_network_tip).getVisibility());
		waitFor(() -> cur.getAdapter().getCount() == 3);
	}

	@Test
	public void signUpFromACurrentRowIsKeptByTheServer() {
		// The list must load before its row button exists, so the test waits for two current rows.
		Service_Dating_Activities_Activity list = start(Service_Dating_Activities_Activity.class, null);
		ListView cur = (ListView) list.findViewById(R.id.activities_new);
		waitFor(() -> cur.getAdapter().getCount() == 2);
		row(cur, 0).findViewById(R.id.find_btn_enter).performClick();
		Service_Enter_Activities_Activity form = start(Service_Enter_Activities_Activity.class, next(list));
		// The field checks are covered by the next test, so this one only enters each value.
		fill(form, SIGN_UP, false);
		form.findViewById(R.id.enter_woman).performClick();
		click(form, "提交");
		waitFor(form::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonObject s = server.signups.get(0);
		// The kept record converts the chooser picks into text: marriage index 1 gives 离异,
		// education index 4 gives 本科, and the woman button gives 美女; hdid 1 is the id of the row
		// that was tapped.
		assertEquals("1 小美 美女 离异 本科 13800000009", s.get("hdid").getAsString() + " " + s.get("mname").getAsString() + " "
				+ s.get("sex").getAsString() + " " + s.get("marry").getAsString() + " " + s.get("education").getAsString() + " "
				+ s.get("contact").getAsString());
	}

	@Test
	public void signUpFormChecksEachFieldInOrder() {
		// The form opens straight from an intent for activity 1, with no list in between.
		Service_Enter_Activities_Activity form = start(Service_Enter_Activities_Activity.class, enterIntent("1"));
		fill(form, SIGN_UP, true);
		TextView phone = (TextView) form.findViewById(R.id.enter_phone), income = (TextView) form.findViewById(R.id.enter_income);
		// A 10-digit number and an 11-character value with a letter both fail the 11-digit phone
		// rule.
		for (String bad : new String[] {"1380000000", "1380000000a"}) {
			phone.setText(bad);
			click(form, "提交");
			assertEquals(bad, "联系方式请输入11位数字", ShadowToast.getTextOfLatestToast());
		}
		// An income of "0" is treated the same as an empty one, giving the missing-income toast
		// again.
		income.setText("0");
		click(form, "提交");
		assertEquals("请输入收入", ShadowToast.getTextOfLatestToast());
		// The wait gives any request that was wrongly sent time to reach the server before the
		// server's list is checked.
		idleFor(300);
		assertTrue(server.signups.isEmpty());
		assertFalse(form.isFinishing());
	}

	@Test
	public void signUpForAPastOrUnknownActivityIsRefused() {
		// Each case pairs an activity id with the refusal toast the server's answer should
		// produce: 3 is a past activity and 99 is an unknown one.
		String[][] cases = {{"3", "活动已经结束，不能报名"}, {"99", "活动不存在"}};
		for (String[] c : cases) {
			Service_Enter_Activities_Activity form = start(Service_Enter_Activities_Activity.class, enterIntent(c[0]));
			fill(form, SIGN_UP, false);
			click(form, "提交");
			// The refusal comes back from the server, so the test waits for that toast instead of
			// reading it at once.
			waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(form.isFinishing());
		}
		assertTrue(server.signups.isEmpty());
	}

	@Test
	public void detailPageOpensSignUpAndTheList() {
		// The ID extra goes in as an int, yet the sign-up intent below carries it as the string
		// "1", so the detail screen converts it.
		Intent i = new Intent().putExtra("ID", 1).putExtra("Title", "春季户外联谊会").putExtra("Address", "五四广场")
				.putExtra("Date", "2030-05-01").putExtra("Content", "海边烧烤").putExtra("oldActivity", false);
		Service_Dating_Activities_Detail_Activity d = start(Service_Dating_Activities_Detail_Activity.class, i);
		assertEquals("春季户外联谊会五四广场2030-05-01海边烧烤", text(d, R.id.activities_title) + text(d, R.id.activities_address)
				+ text(d, R.id.activities_time) + text(d, R.id.activities_content));
		d.findViewById(R.id.activities_enter).performClick();
		assertEquals("1", next(d).getStringExtra("ID"));
		d.findViewById(R.id.activities_lists).performClick();
		assertEquals(Service_Dating_Activities_Activity.class.getName(), next(d).getComponent().getClassName());
		// putExtra changes the same intent, so the second start differs only in oldActivity, which
		// hides the enter button.
		d = start(Service_Dating_Activities_Detail_Activity.class, i.putExtra("oldActivity", true));
		assertEquals(View.GONE, d.findViewById(R.id.activities_enter).getVisibility());
	}

	@Test
	public void matchmakerApplicationIsCheckedAndKept() {
		Service_Matchmaker_Activity m = start(Service_Matchmaker_Activity.class, null);
		m.findViewById(R.id.bt_service_apply).performClick();
		Service_Matchmaker_Apply_Activity form = start(Service_Matchmaker_Apply_Activity.class, next(m));
		// With check on, each missing field's toast is confirmed before that field is filled; the
		// final submit below is the first one made with every field filled.
		fill(form, APPLY, true);
		click(form, "提交");
		waitFor(form::isFinishing);
		assertEquals("提交成功,等待审核", ShadowToast.getTextOfLatestToast());
		JsonObject a = server.applications.get(0);
		// No woman button is tapped here, so the sex is kept as 帅哥; index 6 of the education list
		// gives 博士.
		assertEquals("王力 帅哥 未婚 博士 13800000008", a.get("niname").getAsString() + " " + a.get("sex").getAsString() + " "
				+ a.get("type_name").getAsString() + " " + a.get("edu").getAsString() + " " + a.get("mobile").getAsString());
	}

	@Test
	public void goldMembersAndOneMembersPage() {
		Service_Gold_Member_Activity list = start(Service_Gold_Member_Activity.class, null);
		ListView members = (ListView) list.findViewById(R.id.member_list);
		waitFor(() -> members.getAdapter().getCount() == 2);
		// Position 1 is the second member; its name field shows the number 20002.
		View row = row(members, 1);
		assertEquals("20002 28岁 医生", text(row, R.id.gold_member_name) + " " + text(row, R.id.gold_member_age) + " "
				+ text(row, R.id.gold_member_occupation));
		members.performItemClick(row, 1, 1);
		Service_Gold_Member_Detail_Activity d = start(Service_Gold_Member_Detail_Activity.class, next(list));
		assertEquals("20002", text(d, R.id.gold_member_detail_name));
		assertEquals("28岁 100斤 166厘米 医生", text(d, R.id.gold_member_detail_summary));
		assertEquals("顾问眼中的20002", text(d, R.id.gold_member_detail_hnpj_tv));
		// The enter button's label ends in 她, which follows from this member being a woman.
		assertEquals("报名认识她", text(d, R.id.gold_member_detail_enter));
		d.findViewById(R.id.gold_member_detail_enter).performClick();
		assertEquals(Help_Activity.class.getName(), next(d).getComponent().getClassName());
	}

	@Test
	public void shakeFindsTheNearestRecentShakerAndOpensThem() {
		// The sensor has to exist before the screen starts, or `shake` finds no accelerometer to
		// send from.
		accelerometer();
		login("10001");
		long now = System.currentTimeMillis();
		// Each shakes entry is {latitude, longitude, time}; member 2 sits 0.15 degrees of latitude
		// nearer the south than member 3, and both entries are current, so the nearer one should
		// be chosen.
		server.shakes.put(3, new double[] {36.20, 120.19, now});
		server.shakes.put(2, new double[] {36.05, 120.19, now});
		ShakeActivity s = start(ShakeActivity.class, null);
		// One jolt should start the shake animation and the 200 ms vibration pattern straight
		// away, while the request waits.
		shake();
		assertNotNull(s.findViewById(R.id.shakeImgUp).getAnimation());
		Vibrator v = (Vibrator) s.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] {200, 200, 200, 200}, shadowOf(v).getPattern());
		// The looper clock is moved 2.9 s and real time allowed for any request, so nothing may
		// reach the server yet, since the app's own entry appears under key 1 only once it sends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		idleFor(300);
		assertFalse("sent before three seconds", server.shakes.containsKey(1));
		// The last 100 ms reach the 3-second mark, which releases the request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> s.findViewById(R.id.shake_result).getVisibility() == View.VISIBLE);
		// 1.11 km matches a gap of 0.01 degree of latitude at about 111 km per degree, so the
		// result is member 2's entry and not the one 0.15 degrees farther away.
		assertEquals("10002 相距1.11公里", text(s, R.id.shake_name) + " " + text(s, R.id.shake_distance));
		s.findViewById(R.id.shake_result).performClick();
		Intent member = next(s);
		assertEquals(Member_Detail_Activity.class.getName(), member.getComponent().getClassName());
		// The result opens that member's page with a list holding only id 2.
		assertEquals(Arrays.asList(2), member.getIntegerArrayListExtra("ids"));
	}

	@Test
	public void shakePairsTwoUsersWithinTheWindowOnly() {
		accelerometer();
		start(ShakeActivity.class, null);
		// Started without a login, the screen only shows the please-log-in toast.
		assertEquals("还未登录，请登录。", ShadowToast.getTextOfLatestToast());
		// Member 3's entry is one second older than the server's window, so it must be ignored.
		server.shakes.put(3, new double[] {36.04, 120.19, System.currentTimeMillis() - server.shakeWindowMillis - 1000});
		login("10002");
		// This controller is kept so the first screen can be taken through pause, stop and destroy
		// before the second user shakes.
		ActivityController<ShakeActivity> first = Robolectric.buildActivity(ShakeActivity.class).setup();
		shake();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// With only the stale entry on the server, 10002 finds no one.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("抱歉，暂时没有找到"));
		assertEquals(View.GONE, first.get().findViewById(R.id.shake_result).getVisibility());
		click(first.get(), "返回");
		first.pause().stop().destroy();

		// 10002's own shake is still recent on the server, so 10001 should now be paired with
		// 10002.
		login("10001");
		ShakeActivity other = start(ShakeActivity.class, null);
		shake();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> other.findViewById(R.id.shake_result).getVisibility() == View.VISIBLE);
		// Both logins send the same app position here, so the distance reads 0 m.
		assertEquals("10002 相距0米", text(other, R.id.shake_name) + " " + text(other, R.id.shake_distance));
	}

	@Test
	public void shakeSendsThePositionTheAppHolds() {
		accelerometer();
		login("10001");
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// The position is set on the application before the screen starts, and the request should
		// carry exactly these values.
		app.Latitude = 36.30;
		app.Longitude = 120.40;
		start(ShakeActivity.class, null);
		shake();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> server.shakes.containsKey(1));
		// Only the first two entries are compared, because the third is the time of the shake.
		assertArrayEquals(new double[] {36.30, 120.40}, Arrays.copyOf(server.shakes.get(1), 2), 1e-9);
	}

	// --- driving the screens ---

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// The activity runs through create, start and resume before it is returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent next(Activity a) {
		// Robolectric removes the intent from the queue as it returns it, so each started screen
		// can be read only once.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("no screen opened", i);
		return i;
	}

	static Activity serviceTab() {
		// The tab host is an activity, so it starts like any other screen.
		MainTabsFragment main = start(MainTabsFragment.class, null);
		main.findViewById(R.id.rl_home_forth).performClick();
		// Running the looper lets the tab switch apply before the caller looks for the tab's
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static Intent enterIntent(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), Service_Enter_Activities_Activity.class).putExtra("ID", id);
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row each call, so two calls for one
		// position give two separate views.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(Activity a, int id) {
		// Searching from the decor view finds ids anywhere in the window.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the view that shows this label, as a user finds a button without an id. */
	static void click(Activity a, String label) {
		// The search runs over the whole window, so a dialog's buttons are not found this way.
		View v = find(a.getWindow().getDecorView(), label);
		assertNotNull(label, v);
		v.performClick();
	}

	static View find(View v, String label) {
		// The label must equal the view's whole text, so partial matches don't count.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The search is depth-first in child order and returns the first match; the loop never
		// runs for a view that is not a ViewGroup.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), label);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Fills a form step by step; with check, 提交 before each step must name the field still missing. */
	static void fill(Activity a, Object[][] steps, boolean check) {
		for (Object[] s : steps) {
			// The submit happens before this step's value is entered, so the toast must name this
			// very field as the first one still missing.
			if (check) {
				click(a, "提交");
				assertEquals(s[0], ShadowToast.getTextOfLatestToast());
			}
			View field = a.findViewById((Integer) s[1]);
			// An Integer value is an index in the list dialog the field opens, and a String is
			// typed into the field.
			if (s[2] instanceof Integer) {
				field.performClick();
				// The item is clicked in the newest dialog, which is the one this field's click
				// just opened.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem((Integer) s[2]);
			} else {
				((TextView) field).setText((String) s[2]);
			}
		}
	}

	static void login(String username) {
		// Logging in goes through the real login screen with the fixed password 123456.
		ActivityForLogin login = start(ActivityForLogin.class, null);
		((TextView) login.findViewById(R.id.tv_id)).setText(username);
		((TextView) login.findViewById(R.id.tv_pass)).setText("123456");
		login.findViewById(R.id.bt_submit).performClick();
		MainApplication app = (MainApplication) login.getApplication();
		// Matching the username as well keeps an earlier login as another user from satisfying the
		// wait.
		waitFor(() -> app.userInfo != null && app.userInfo.getAuth() != null && username.equals(app.userInfo.getUsername()));
	}

	static void accelerometer() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric has no accelerometer by default.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** A hard jolt of the phone, as the accelerometer reports it. */
	static void shake() {
		// The event goes to every listener registered on the sensor manager for the accelerometer.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {30, 5, 9.8f})
				.setTimestamp(System.nanoTime()).build());
	}
}
