/*
 * Checks the my tab of MainTabsFragment: the logged-out header and rows, the header filled from
 * the logged-in member, the screen each row starts, the daily sign-in with its red-bean count, and
 * logging out. Each test logs in through MyTabTestBase.login, builds the main screen with myTab,
 * and waits on a header field until the member's data has arrived. It then taps rows and reads
 * started intents, toasts and the stub server's member records.
 */
package love.bandao.cn.my;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
import love.bandao.cn.fragment.MainTabsFragment;

/** The my tab: its header and rows, the daily sign-in and log out. */
public class MyTabTest extends MyTabTestBase {

	/**
	 * The same text helper as MyInfoTest, but reading from the main screen.
	 */
	static String text(MainTabsFragment main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutRowsAskForLoginThenHeaderShowsMemberAndRowsOpenScreens() {
		ActivityController<MainTabsFragment> c = myTab();
		MainTabsFragment main = c.get();
		assertEquals(VISIBLE, main.findViewById(R.id.fragment_my_header_unlogin).getVisibility());
		assertEquals(GONE, main.findViewById(R.id.fragment_my_header_login).getVisibility());
		assertEquals(GONE, main.findViewById(R.id.relative_my_xiugai).getVisibility());
		assertEquals(GONE, main.findViewById(R.id.bt_exit).getVisibility());
		// Logged out, every row that needs a user, including the header's login button, starts the
		// login screen. started consumes each intent, so every check sees only the intent from its
		// own click.
		for (int row : new int[] {R.id.fragment_my_bt_myinfo_login, R.id.relative_my_info, R.id.relative_my_tuijian,
				R.id.relative_my_album, R.id.relative_my_attention, R.id.relative_my_qiandao}) {
			main.findViewById(row).performClick();
			assertEquals(ActivityForLogin.class.getName(), started(main));
		}

		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the framework's clock, which Time reads, starts at 1970
		login("10001");
		// Pause and resume make the same tab reload with the user who is now logged in, without
		// rebuilding the screen.
		c.pause().resume();
		// 25 is 10001's seeded red-bean count; once it shows, the member load has finished.
		waitFor(() -> text(main, R.id.tv_fragment_my_hdnum).equals("25"));
		assertEquals("10001", text(main, R.id.tv_fragment_my_number));
		// The age is the current year minus the birth year 1988, so the expected value is computed
		// from the clock rather than fixed.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1988) + "岁", text(main, R.id.fragment_my_age));
		assertEquals("178cm", text(main, R.id.fragment_my_height));
		assertEquals("工程师", text(main, R.id.fragment_my_job));
		assertEquals("征友进行中", text(main, R.id.fragment_my_header_status));
		assertEquals(VISIBLE, main.findViewById(R.id.relative_my_xiugai).getVisibility());
		// Each logged-in row is paired with the screen it must start; the header image opens the
		// avatar editor.
		Object[][] rows = {{R.id.relative_my_info, My_Info_Activity.class}, {R.id.relative_my_tuijian, My_Tuijian_Activity.class},
				{R.id.relative_my_album, My_Album_Activity.class}, {R.id.relative_my_attention, My_Attention_Activity.class},
				{R.id.relative_my_xiugai, My_ChangePass_Activity.class}, {R.id.relative_my_settings, Settings_Activity.class},
				{R.id.member_detail_header_img, My_Modify_Header_Activity.class}};
		for (Object[] row : rows) {
			main.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), started(main));
		}
	}

	@Test
	public void changePasswordRowHiddenForBandaoUser() {
		// 10005's account hides the change-password row that 10001's shows. The wait on the number
		// makes sure the header has filled before visibility is checked.
		login("10005");
		MainTabsFragment main = myTab().get();
		waitFor(() -> text(main, R.id.tv_fragment_my_number).equals("10005"));
		assertEquals(GONE, main.findViewById(R.id.relative_my_xiugai).getVisibility());
	}

	@Test
	public void certifiedMemberSignsInOnceADay() {
		login("10001");
		MainTabsFragment main = myTab().get();
		waitFor(() -> text(main, R.id.tv_fragment_my_hdnum).equals("25"));
		assertEquals("签到", text(main, R.id.fragment_my_sign_status));
		main.findViewById(R.id.relative_my_qiandao).performClick();
		// A successful sign-in changes the status text and raises the count from 25 to 26, both on
		// screen and on the server.
		waitFor(() -> "签到成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已签到", text(main, R.id.fragment_my_sign_status));
		assertEquals("26", text(main, R.id.tv_fragment_my_hdnum));
		assertEquals("26", server.member("10001").get("hdnos").getAsString());

		// A second tap on the same day is refused, and the count stays 26.
		main.findViewById(R.id.relative_my_qiandao).performClick();
		waitFor(() -> "签到失败：今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("26", server.member("10001").get("hdnos").getAsString());
		// A fresh main screen gets the signed-in state from the server, so the status is more than
		// a local flag on the first screen.
		MainTabsFragment again = myTab().get();
		waitFor(() -> text(again, R.id.fragment_my_sign_status).equals("已签到"));
	}

	@Test
	public void uncertifiedMemberIsSentToHelpInsteadOfSigningIn() {
		// 10003 is uncertified, so the sign-in tap shows a dialog whose OK opens Help instead.
		login("10003");
		MainTabsFragment main = myTab().get();
		waitFor(() -> text(main, R.id.tv_fragment_my_number).equals("10003"));
		main.findViewById(R.id.relative_my_qiandao).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ok).performClick();
		assertEquals(Help_Activity.class.getName(), started(main));
		// The bean count is unchanged and no qd key was written, so the server recorded no
		// sign-in.
		assertEquals("0", server.member("10003").get("hdnos").getAsString());
		assertFalse(server.member("10003").has("qd"));
	}

	@Test
	public void logOutClearsUserAndHeaderAndHidesMail() {
		login("10001");
		MainTabsFragment main = myTab().get();
		waitFor(() -> text(main, R.id.tv_fragment_my_hdnum).equals("25"));
		assertEquals(VISIBLE, main.findViewById(R.id.rl_home_mail).getVisibility());
		// Exit clears the app's userInfo and stores empty strings for the username and password;
		// the null default shows the keys were overwritten, not removed.
		main.findViewById(R.id.bt_exit).performClick();
		assertNull(app().userInfo);
		SharedPreferences sp = app().getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("", sp.getString("username", null));
		assertEquals("", sp.getString("password", null));
		assertEquals(VISIBLE, main.findViewById(R.id.fragment_my_header_unlogin).getVisibility());
		assertEquals(GONE, main.findViewById(R.id.fragment_my_header_login).getVisibility());
		assertEquals(GONE, main.findViewById(R.id.bt_exit).getVisibility());
		assertEquals("", text(main, R.id.tv_fragment_my_hdnum));
		assertEquals(GONE, main.findViewById(R.id.rl_home_mail).getVisibility());
		assertEquals(GONE, main.findViewById(R.id.fl_home_mail).getVisibility());
	}

	@Test
	public void leavingBeforeTheSignInCheckAnswers() {
		// Leaves the screen while the sign-in check is still pending; idling afterwards lets the
		// answer arrive after destroy, and the test passes if nothing throws.
		login("10001");
		ActivityController<MainTabsFragment> c = myTab();
		c.get().findViewById(R.id.relative_my_qiandao).performClick();
		c.pause().stop().destroy();
		idleFor(1000);
	}
}
