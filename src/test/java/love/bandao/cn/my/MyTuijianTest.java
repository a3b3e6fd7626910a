/*
 * Tests the self-recommend screen. recommend builds My_Tuijian_Activity directly, enters the day
 * count and taps save with cleared toasts. okOpensHelp waits for the refusal dialog and checks
 * that its OK starts Help. The tests check the member's tjto end time on the stub server and,
 * after logging in as another member, that the recommended member appears in the home grid.
 */
package love.bandao.cn.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import love.bandao.cn.R;
import love.bandao.cn.activity.Help_Activity;
import love.bandao.cn.activity.My_Tuijian_Activity;
import love.bandao.cn.fragment.MainTabsFragment;

/** Recommend myself: the checks before it and the home page's recommendations after it. */
public class MyTuijianTest extends MyTabTestBase {

	static My_Tuijian_Activity recommend(String days) {
		My_Tuijian_Activity a = Robolectric.buildActivity(My_Tuijian_Activity.class).setup().get();
		((EditText) a.findViewById(R.id.et_tuijian)).setText(days);
		// Cleared so callers can read this tap's toast without waiting.
		ShadowToast.reset();
		a.findViewById(R.id.save_my_tuijian).performClick();
		return a;
	}

	/** The dialog the screen shows: its OK opens Help. */
	static void okOpensHelp(My_Tuijian_Activity a) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ok).performClick();
		assertEquals(Help_Activity.class.getName(), started(a));
		// Cleared so a later wait on getLatestDialog cannot see this dialog.
		ShadowDialog.reset();
	}

	@Test
	public void recommendedMemberJoinsHomeRecommendationsForTheirSex() {
		login("10001");
		MainTabsFragment main = myTab().get();
		main.findViewById(R.id.relative_my_tuijian).performClick();
		My_Tuijian_Activity a = follow(main, My_Tuijian_Activity.class).get();
		((EditText) a.findViewById(R.id.et_tuijian)).setText("3");
		a.findViewById(R.id.save_my_tuijian).performClick();
		waitFor(() -> "我要推荐成功！".equals(ShadowToast.getTextOfLatestToast()));
		// tjto is an end time in milliseconds. For 3 days, the time left must be more than 2 days
		// and at most 3, which allows for time passed since the save.
		long to = server.member("10001").get("tjto").getAsLong() - System.currentTimeMillis();
		assertTrue(to > 2 * 86400000L && to <= 3 * 86400000L);

		login("10002");
		MainTabsFragment home = Robolectric.buildActivity(MainTabsFragment.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.fragment_home_gridview);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		List<Integer> ids = detail.getIntegerArrayListExtra("ids");
		// Member 10002's home recommendations must include id 1, the member 10001 who just
		// recommended themselves.
		assertTrue(ids.toString(), ids.contains(1));
	}

	@Test
	public void refusedLoggedOutWithoutDaysAndForUncertified() {
		// Logged out, the warning toast is read immediately after the tap.
		recommend("3");
		assertEquals(app().getString(R.string.warning_unlogin), ShadowToast.getTextOfLatestToast());
		login("10003");
		recommend("");
		assertEquals("请输入推荐天数!", ShadowToast.getTextOfLatestToast());
		// 10003 is uncertified, so entering 3 days gets the dialog that leads to Help.
		okOpensHelp(recommend("3"));
	}

	@Test
	public void needsTwentyRedBeans() {
		// At 19 red beans the request is refused with the dialog, and tjto stays 0.
		server.member("10001").addProperty("hdnos", "19");
		login("10001");
		okOpensHelp(recommend("3"));
		idleFor(300);
		assertEquals(0, server.member("10001").get("tjto").getAsLong());

		server.member("10001").addProperty("hdnos", "20");
		// Logs in again after raising the count to 20, so the app has the new count; 20 is enough
		// to get through.
		login("10001");
		recommend("3");
		waitFor(() -> "我要推荐成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.member("10001").get("tjto").getAsLong() > System.currentTimeMillis());
	}
}
