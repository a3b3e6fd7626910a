/*
 * Shared helpers for the my-tab tests, built on ServerTestBase, which supplies the stub server and
 * the waitFor and idleFor helpers. login drives the real login screen, myTab builds the main
 * screen switched to its fifth tab, and follow and started read the intent a screen started last.
 */
package love.bandao.cn.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.ServerTestBase;
import love.bandao.cn.activity.ActivityForLogin;
import love.bandao.cn.fragment.MainTabsFragment;

/** Logs in by the login screen and follows the screens the my tab opens. */
public abstract class MyTabTestBase extends ServerTestBase {

	static MainApplication app() {
		return (MainApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Every login uses the password 123456. The login screen finishes once login succeeds, so
	 * waiting for isFinishing marks the end of login; if login fails, waitFor's condition is never
	 * met.
	 */
	static void login(String username) {
		ActivityForLogin login = Robolectric.buildActivity(ActivityForLogin.class).setup().get();
		((EditText) login.findViewById(R.id.tv_id)).setText(username);
		((EditText) login.findViewById(R.id.tv_pass)).setText("123456");
		login.findViewById(R.id.bt_submit).performClick();
		waitFor(login::isFinishing);
	}

	/** The main screen switched to its my tab. */
	static ActivityController<MainTabsFragment> myTab() {
		ActivityController<MainTabsFragment> c = Robolectric.buildActivity(MainTabsFragment.class).setup();
		// The fifth tab button switches to the my tab; the 300 ms idle lets the switch and its
		// loading run.
		c.get().findViewById(R.id.rl_home_five).performClick();
		idleFor(300);
		return c;
	}

	/** Asserts that the screen started cls last and starts it with that intent. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	static String started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Null when no screen was started, so callers can compare the result directly.
		return next == null ? null : next.getComponent().getClassName();
	}
}
