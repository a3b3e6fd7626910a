/*
 * Exercises MainTabsFragment's home tab and tab bar against the stub server. It covers the
 * two-page carousel and its timer, and the recommended grid and member list that lead to
 * Member_Detail_Activity. It also covers the login and register buttons, the offline tip with its
 * refresh button, and switching among five tabs, including after the activity is recreated. Each
 * test builds its own activity and keeps it in main, which next() uses to take the intent that
 * activity started last. Timed behaviour is driven through the main looper's shadow rather than by
 * real waiting.
 */
package love.bandao.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import love.bandao.cn.activity.ActivityForLogin;
import love.bandao.cn.activity.Member_Detail_Activity;
import love.bandao.cn.activity.RegisterActivity;
import love.bandao.cn.activity.Service_Dating_Activities_Activity;
import love.bandao.cn.activity.Web_Activity;
import love.bandao.cn.fragment.MainTabsFragment;

/** The home tab's jobs and the tab bar, against the stub server. */
public class HomeTabTest extends ServerTestBase {

	/**
	 * Set by start() or by tests that hold a controller; next() reads whatever activity this
	 * points at.
	 */
	private MainTabsFragment main;

	private MainTabsFragment start() {
		return main = Robolectric.buildActivity(MainTabsFragment.class).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent from the queue, so successive calls return
	 * successive starts, and null once none is left.
	 */
	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void carouselTurnsEveryThreeSecondsAndOpensItsPage() {
		start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
		TextView title = (TextView) main.findViewById(R.id.tv_title);
		// Waits for both pages to exist and to be attached as pager children, because the clicks
		// below address children 0 and 1.
		waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// A short idle lets the pager settle without reaching the first 3-second turn.
		looper.idleFor(Duration.ofMillis(100));
		assertEquals(0, pager.getCurrentItem());
		// Each 3-second step moves one page; with two pages the second step wraps back to 0, and
		// the title follows the page on show.
		looper.idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		assertEquals("半岛之恋", title.getText().toString());
		looper.idleFor(Duration.ofSeconds(3));
		assertEquals(0, pager.getCurrentItem());
		assertEquals("春季户外联谊会", title.getText().toString());

		// Intents are keyed by target class, so the checks hold whichever child carries which
		// page.
		Map<String, Intent> opened = new HashMap<>();
		for (int i = 0; i < 2; i++) {
			pager.getChildAt(i).performClick();
			Intent it = next();
			opened.put(it.getComponent().getClassName(), it);
		}
		assertTrue(opened.containsKey(Service_Dating_Activities_Activity.class.getName()));
		Intent web = opened.get(Web_Activity.class.getName());
		// The web page for activity id 1 loads the upload URL built from that id and shows its
		// enter button.
		assertEquals("1", web.getStringExtra("hdid"));
		Web_Activity page = Robolectric.buildActivity(Web_Activity.class, web).setup().get();
		assertEquals("http://api.example/upload/hd1.html",
				shadowOf((WebView) page.findViewById(R.id.bdfcwwebView)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.activities_enter).getVisibility());
	}

	@Test
	public void recommendedPictureAndMemberRowOpenThatMember() {
		start();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.fragment_home_gridview);
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.fragment_home_listview);
		// The stub server supplies four recommended members and six listed members.
		waitFor(() -> grid.getAdapter().getCount() == 4 && list.getAdapter().getCount() == 6);
		grid.performItemClick(null, 1, 1);
		Intent picked = next();
		list.performItemClick(null, 0, 0);
		Intent row = next();
		assertEquals(Member_Detail_Activity.class.getName(), row.getComponent().getClassName());
		// the server recommends 10002, 10003, 10004, 10006 and lists the newest first
		assertEquals(3, (int) picked.getIntegerArrayListExtra("ids").get(picked.getIntExtra("index", -1)));
		// The list intent carries the same kind of id list; index 0 of it yields 6, the newest
		// member.
		assertEquals(6, (int) row.getIntegerArrayListExtra("ids").get(row.getIntExtra("index", -1)));

		Member_Detail_Activity detail = Robolectric.buildActivity(Member_Detail_Activity.class, picked).setup().get();
		TextView number = (TextView) detail.findViewById(R.id.member_detail_header_bianhao);
		// The detail screen loads the member from the server, so its number header is awaited
		// rather than read at once.
		waitFor(() -> number.getText().toString().equals("编号：10003"));
	}

	@Test
	public void loginAndRegisterOpenTheirScreensAndHideOnceLoggedIn() {
		// A controller is kept so the screen can go through pause and resume after the login, the
		// point at which the buttons are expected to hide.
		ActivityController<MainTabsFragment> c = Robolectric.buildActivity(MainTabsFragment.class).setup();
		main = c.get();
		main.findViewById(R.id.home_reg).performClick();
		assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());
		main.findViewById(R.id.home_login).performClick();
		Intent login = next();
		assertEquals(ActivityForLogin.class.getName(), login.getComponent().getClassName());

		// Logs in through the real login screen as 10001, with the helper shared from AccountTest.
		AccountTest.logIn(Robolectric.buildActivity(ActivityForLogin.class, login).setup().get(), "10001", "123456");
		c.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.home_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.home_reg).getVisibility());
	}

	@Test
	public void withoutNetworkTheTipShowsAndRefreshTriesAgain() {
		// The current network info is saved so the second half of the test can restore it.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A disconnected Wi-Fi network is installed before the screen is built, so even the first
		// load sees no network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		start();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.fragment_home_gridview);
		View refresh = main.findViewById(R.id.doRefresh);
		refresh.performClick();
		// A fixed idle is used instead of waitFor, because nothing should arrive; the grid must
		// stay empty.
		idleFor(500);
		assertEquals(View.VISIBLE, main.findViewById(R.id.match_network_tip).getVisibility());
		assertEquals(0, grid.getAdapter().getCount());

		// Restoring the saved network and refreshing again fills the grid and hides the tip.
		shadowOf(cm).setActiveNetworkInfo(online);
		refresh.performClick();
		waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(View.GONE, main.findViewById(R.id.match_network_tip).getVisibility());
	}

	@Test
	public void tabBarSwitchesBetweenItsFiveTabs() {
		// Logging in first makes the mail tab visible, so all five tabs can be clicked.
		AccountTest.logIn(Robolectric.buildActivity(ActivityForLogin.class).setup().get(), "10001", "123456");
		start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_home_mail).getVisibility());
		// tags, tabs and labels are aligned by index, ordered so the loop visits home last, after
		// every other tab.
		String[] tags = {"search", "mail", "service", "my", "home"};
		int[] tabs = {R.id.rl_home_second, R.id.fl_home_mail, R.id.rl_home_forth, R.id.rl_home_five, R.id.rl_home_first};
		int[] labels = {R.id.tv_home_second, R.id.tv_home_mail, R.id.tv_home_forth, R.id.tv_home_five, R.id.tv_home_first};
		int selected = main.getResources().getColor(R.color.tabber_color_selected);
		for (int i = 0; i < tags.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idleFor(200);
			for (String tag : tags) {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
				// After each click only the clicked tab's fragment may be added and attached; the
				// others may be missing or detached. The message names the clicked tag and the
				// checked tag.
				assertEquals(tags[i] + "/" + tag, tag.equals(tags[i]), f != null && f.isAdded() && !f.isDetached());
			}
			// The clicked tab's label takes the selected colour.
			assertEquals(selected, ((TextView) main.findViewById(labels[i])).getCurrentTextColor());
		}
	}

	@Test
	public void recreatedScreenKeepsItsTabAndOneHome() {
		// A controller is kept so the activity can be recreated after switching to the search tab.
		ActivityController<MainTabsFragment> c = Robolectric.buildActivity(MainTabsFragment.class).setup();
		c.get().findViewById(R.id.rl_home_second).performClick();
		idleFor(200);
		// recreate() saves state and rebuilds the activity; the rebuilt screen must still hold one
		// fragment view in content and highlight the search tab.
		main = c.recreate().get();
		idleFor(200);
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content);
		assertEquals(1, content.getChildCount());
		int selected = main.getResources().getColor(R.color.tabber_color_selected);
		assertEquals(selected, ((TextView) main.findViewById(R.id.tv_home_second)).getCurrentTextColor());
		// Going home afterwards detaches the restored search fragment instead of adding a second
		// view to content.
		main.findViewById(R.id.rl_home_first).performClick();
		idleFor(200);
		assertEquals(1, content.getChildCount());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("search").isDetached());
		assertEquals(selected, ((TextView) main.findViewById(R.id.tv_home_first)).getCurrentTextColor());
	}
}
