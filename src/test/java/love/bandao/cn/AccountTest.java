package love.bandao.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import love.bandao.cn.activity.ActivityForLogin;
import love.bandao.cn.activity.My_ChangePass_Activity;
import love.bandao.cn.activity.RegisterActivity;
import love.bandao.cn.activity.Register_Success_Activity;
import love.bandao.cn.activity.Web_Activity;
import love.bandao.cn.dao.ServiceForConcernedPerson;
import love.bandao.cn.fragment.MainTabsFragment;
import love.bandao.cn.http.ServerRequestGet;
import love.bandao.cn.serverModel.RegistRandom;

/** Account: log in, stay logged in, register, the agreement, change the password. */
public class AccountTest extends ServerTestBase {

	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in on the login screen and waits until it closes. */
	static void logIn(ActivityForLogin login, String username, String password) {
		type(login, R.id.tv_id, username);
		type(login, R.id.tv_pass, password);
		login.findViewById(R.id.bt_submit).performClick();
		waitFor(login::isFinishing);
	}

	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private SharedPreferences user() {
		return app.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	private String password(String username) {
		return server.member(username).get("password").getAsString();
	}

	@Test
	public void logInKeepsTheUserAndStoresTheFollowedList() {
		ActivityForLogin login = Robolectric.buildActivity(ActivityForLogin.class).setup().get();
		login.findViewById(R.id.bt_reg).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.bt_submit).performClick();
		idleFor(300);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		assertNull(app.userInfo);

		logIn(login, "10001", "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("10001", user().getString("username", ""));
		assertEquals("123456", user().getString("password", ""));
		assertEquals("10001", app.userInfo.getUsername());
		assertEquals("25", app.userInfo.getHdnos());
		assertFalse(app.userInfo.getAuth().isEmpty());
		assertEquals("false", app.userInfo.getIsBDWUser());
		ServiceForConcernedPerson followed = ServiceForConcernedPerson.getInstance(app);
		waitFor(() -> followed.loadConcernedPerson("10003") != null);
		assertEquals("女", followed.loadConcernedPerson("10002").getSex());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndKeepsTheScreen() {
		ActivityForLogin login = Robolectric.buildActivity(ActivityForLogin.class).setup().get();
		type(login, R.id.tv_id, "10001");
		type(login, R.id.tv_pass, "654321");
		login.findViewById(R.id.bt_submit).performClick();
		waitForToast("用户名或密码错误");
		idleFor(300);
		assertFalse(login.isFinishing());
		assertNull(app.userInfo);
		assertEquals("", user().getString("username", ""));
	}

	@Test
	public void bandaoUserHasNoMailTabNorPasswordRow() {
		logIn(Robolectric.buildActivity(ActivityForLogin.class).setup().get(), "10005", "123456");
		assertEquals("true", app.userInfo.getIsBDWUser());
		MainTabsFragment main = Robolectric.buildActivity(MainTabsFragment.class).setup().get();
		assertEquals(android.view.View.GONE, main.findViewById(R.id.rl_home_mail).getVisibility());
		main.findViewById(R.id.rl_home_five).performClick();
		idleFor(300);
		assertEquals(android.view.View.GONE, main.findViewById(R.id.relative_my_xiugai).getVisibility());
	}

	@Test
	public void nextStartLogsInWithTheKeptNameAndPassword() {
		user().edit().putString("username", "10001").putString("password", "123456").commit();
		server.member("10001").remove("lat");
		app.onCreate();
		waitFor(() -> app.userInfo.getAuth() != null && server.member("10001").has("lat")
				&& ServiceForConcernedPerson.getInstance(app).loadConcernedPerson("10002") != null);
		assertEquals("10001", app.userInfo.getUsername());
		assertEquals(36.04, server.member("10001").get("lat").getAsDouble(), 1e-9);
		assertEquals(120.19, server.member("10001").get("lng").getAsDouble(), 1e-9);
	}

	@Test
	public void nextStartSendsTheDevicesPositionOnceLoggedIn() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.3);
		here.setLongitude(120.5);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		user().edit().putString("username", "10001").putString("password", "123456").commit();
		server.member("10001").remove("lat");
		app.onCreate();
		waitFor(() -> app.userInfo.getAuth() != null && server.member("10001").has("lat"));
		idleFor(300);
		assertEquals(36.3, server.member("10001").get("lat").getAsDouble(), 1e-9);
		assertEquals(120.5, server.member("10001").get("lng").getAsDouble(), 1e-9);
	}

	@Test
	public void registerFromHomeThenLogInRightNow() {
		MainTabsFragment main = Robolectric.buildActivity(MainTabsFragment.class).setup().get();
		main.findViewById(R.id.home_reg).performClick();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		reg.findViewById(R.id.tv_reg_hint).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(38);
		reg.findViewById(R.id.reg_radio_female).performClick();
		type(reg, R.id.tv_reg_telephone, "13900000007");
		type(reg, R.id.et_reg_password, "abc123");
		type(reg, R.id.et_reg_password2, "abc123");
		reg.findViewById(R.id.bt_reg_submit).performClick();
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", password("10007"));
		assertEquals("女", server.member("10007").get("sex").getAsString());
		assertEquals("1988", server.member("10007").get("birthyear").getAsString());
		assertEquals("13900000007", server.member("10007").get("mobile").getAsString());

		Register_Success_Activity done = Robolectric.buildActivity(Register_Success_Activity.class,
				shadowOf(reg).getNextStartedActivity()).setup().get();
		assertEquals("10007", ((TextView) done.findViewById(R.id.register_success_username)).getText().toString());
		done.findViewById(R.id.bt_rightnow).performClick();
		waitFor(() -> shadowOf(done).peekNextStartedActivity() != null);
		assertEquals(MainTabsFragment.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		assertEquals("10007", user().getString("username", ""));
		assertFalse(app.userInfo.getAuth().isEmpty());
		main = Robolectric.buildActivity(MainTabsFragment.class).setup().get();
		assertEquals(android.view.View.GONE, main.findViewById(R.id.home_login).getVisibility());
	}

	@Test
	public void agreementOpensTheAssetPage() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.register_user_procotol).performClick();
		Web_Activity web = Robolectric.buildActivity(Web_Activity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
		assertEquals("用户协议", ((TextView) web.findViewById(R.id.title_name)).getText().toString());
		String url = shadowOf((WebView) web.findViewById(R.id.bdfcwwebView)).getLastLoadedUrl();
		assertEquals("file:///android_asset/procotolforuser.html", url);
		try (InputStream in = app.getAssets().open("procotolforuser.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>用户协议</title>"));
		}
	}

	@Test
	public void changePasswordFromMyTabThenOnlyTheNewOneLogsIn() {
		logIn(Robolectric.buildActivity(ActivityForLogin.class).setup().get(), "10001", "123456");
		MainTabsFragment main = Robolectric.buildActivity(MainTabsFragment.class).setup().get();
		main.findViewById(R.id.rl_home_five).performClick();
		idleFor(300);
		main.findViewById(R.id.relative_my_xiugai).performClick();
		My_ChangePass_Activity change = Robolectric.buildActivity(My_ChangePass_Activity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		type(change, R.id.my_oldpass, "123456");
		type(change, R.id.my_newpass, "654321");
		type(change, R.id.my_newpass2, "654321");
		change.findViewById(R.id.changepsw_save).performClick();
		waitForToast("修改密码成功");
		assertEquals("654321", password("10001"));
		Intent next = shadowOf(change).getNextStartedActivity();
		assertEquals(ActivityForLogin.class.getName(), next.getComponent().getClassName());

		ActivityForLogin login = Robolectric.buildActivity(ActivityForLogin.class, next).setup().get();
		type(login, R.id.tv_id, "10001");
		type(login, R.id.tv_pass, "123456");
		login.findViewById(R.id.bt_submit).performClick();
		waitForToast("用户名或密码错误");
		logIn(login, "10001", "654321");
	}

	@Test
	public void registerChecksThePasswordsAndPhoneFirst() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String[][] cases = {{"", "139", "", "密码不能为空，请输入密码！"}, {"abc", "", "abc", "手机号码不能为空"},
				{"abc", "139", "abd", "两次输入的密码不一致，请重新输入！"}};
		for (String[] c : cases) {
			type(reg, R.id.et_reg_password, c[0]);
			type(reg, R.id.tv_reg_telephone, c[1]);
			type(reg, R.id.et_reg_password2, c[2]);
			reg.findViewById(R.id.bt_reg_submit).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		idleFor(500);
		assertEquals(6, server.members.size());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void vcodeRefusesAWrongCodeAndAUsedKey() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.tv_reg_telephone, "13900000008");
		RegistRandom[] keys = new RegistRandom[2];
		for (int i = 0; i < 2; i++) {
			final int k = i;
			new ServerRequestGet<RegistRandom>(reg.getString(R.string.request_register_user_pre), RegistRandom.class, r -> keys[k] = r);
		}
		waitFor(() -> keys[0] != null && keys[1] != null);

		reg.getRegister("abc123", keys[0].getKeyid(), keys[0].getKeypsw() + "0");
		waitForToast("校验码错误，注册失败");
		reg.getRegister("abc123", keys[1].getKeyid(), keys[1].getKeypsw());
		waitFor(() -> shadowOf(reg).getNextStartedActivity() != null);
		reg.getRegister("abc123", keys[1].getKeyid(), keys[1].getKeypsw());
		waitForToast("注册码已失效，请重新注册");
		assertEquals(7, server.members.size());
		assertNotNull(server.member("10007"));
	}

	@Test
	public void changePasswordChecksItsFieldsAndTheOldPassword() {
		logIn(Robolectric.buildActivity(ActivityForLogin.class).setup().get(), "10001", "123456");
		My_ChangePass_Activity change = Robolectric.buildActivity(My_ChangePass_Activity.class).setup().get();
		String[][] cases = {{"", "a", "a", "请输入旧密码"}, {"123456", "", "a", "请输入新密码"}, {"123456", "a", "", "请输入确认密码"},
				{"123456", "a", "b", "新密码和确认密码不一致"}, {"111111", "a", "a", "原密码错误"}};
		for (String[] c : cases) {
			type(change, R.id.my_oldpass, c[0]);
			type(change, R.id.my_newpass, c[1]);
			type(change, R.id.my_newpass2, c[2]);
			change.findViewById(R.id.changepsw_save).performClick();
			waitForToast(c[3]);
		}
		idleFor(300);
		assertEquals("123456", password("10001"));
		assertNull(shadowOf(change).getNextStartedActivity());
	}

	@Test
	public void anEmptyReplyToLogInShowsTheParseMessage() throws Exception {
		int port = server.getPort();
		server.stop();
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		empty.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		try {
			ActivityForLogin login = Robolectric.buildActivity(ActivityForLogin.class).setup().get();
			type(login, R.id.tv_id, "10001");
			type(login, R.id.tv_pass, "123456");
			login.findViewById(R.id.bt_submit).performClick();
			waitForToast("解析返回值异常，请从新登陆！");
			ShadowToast.reset();
			Intent intent = new Intent().putExtra("username", "10001").putExtra("password", "123456").putExtra("sex", "男")
					.putExtra("birthYear", "1985").putExtra("tel", "13900000001");
			Register_Success_Activity done = Robolectric.buildActivity(Register_Success_Activity.class, intent).setup().get();
			done.findViewById(R.id.bt_rightnow).performClick();
			waitForToast("解析返回值异常，请从新登陆！");
		} finally {
			empty.stop(0);
		}
	}
}
