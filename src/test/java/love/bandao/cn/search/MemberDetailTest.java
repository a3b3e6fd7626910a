/*
 * Drives Member_Detail_Activity under Robolectric against the test server. Each test logs in
 * through SearchTest.login, or stays logged out. It opens the page with detail(), clicks its
 * buttons, and checks views, toasts, dialogs, started intents and the server's member records.
 * detail() waits for the header number, so later asserts see loaded data; ok() answers the app's
 * confirm dialog. Login state sits in MainApplication.userInfo, so a test can switch member
 * partway through and keep clicking on the page it already has open.
 */
package love.bandao.cn.search;

import static love.bandao.cn.search.SearchTest.login;
import static love.bandao.cn.search.SearchTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.ServerTestBase;
import love.bandao.cn.activity.ActivityForLogin;
import love.bandao.cn.activity.Help_Activity;
import love.bandao.cn.activity.Mail_Recipient_Reply_Activity;
import love.bandao.cn.activity.Member_Detail_Activity;
import love.bandao.cn.activity.Member_Detail_Album_Activity;

/** A member's page: the fields, stepping on, following, the phone number, a note and the photos. */
public class MemberDetailTest extends ServerTestBase {

	@Test
	public void detailShowsEveryFieldAndNextStepsThroughTheIdsAndWraps() throws Exception {
		login("10006");
		// Index 0 into ids {1, 3} opens member 1 (编号：10001); the next button later walks to 3 and
		// then back to 1.
		Activity a = detail(0, 1, 3);
		// Current year minus the birth year, the same way StubServer.pub derives the age it sends.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1988;
		assertEquals(View.VISIBLE, a.findViewById(R.id.identification_img).getVisibility());
		assertEquals(age + "岁 178厘米 工程师", text(a, R.id.member_detail_header_summary));
		assertEquals("征友进行中", text(a, R.id.member_detail_header_status));
		assertEquals("认真找对象。", text(a, R.id.memeber_detail_zhenqinggaobai));
		// ids and shown are parallel arrays: shown[i] is the exact text of view ids[i], units
		// included, so a new field goes into both at the same position.
		int[] ids = {R.id.member_detail_sex, R.id.member_detail_age, R.id.member_detail_shengao, R.id.member_detail_tizhong,
				R.id.member_detail_hunyin, R.id.member_detail_xueli, R.id.member_detail_zhiye, R.id.member_detail_shouru,
				R.id.member_detail_zhufang, R.id.member_detail_hukou, R.id.member_detail_zhuzhi, R.id.member_detail_zeou_age,
				R.id.member_detail_zeou_hunyin, R.id.member_detail_zeou_shengao, R.id.member_detail_zeou_zhufang,
				R.id.member_detail_zeou_hukou, R.id.member_detail_zeou_xueli, R.id.member_detail_zeou_shouru,
				R.id.member_detail_zeou_zhaopian, R.id.memeber_detail_zhengyoumiaoshu};
		String[] shown = {"男", age + " 岁", "178 厘米", "140 斤", "未婚", "本科", "工程师", "8000 元/月", "已购房", "青岛", "市南区", "24-30 岁",
				"未婚", "158-170 厘米", "不限制", "本地户口", "本科", "3000", "有照片", "希望找一位善良的女孩。"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(a, ids[i]));
		}
		// Member 1 has two photos, so the grid adapter holds two items.
		assertEquals(2, ((GridView) a.findViewById(R.id.member_detail_pricurelist)).getAdapter().getCount());
		// Before any purchase the show-number button is visible and the number row is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.member_detail_rl_moblile_button).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.member_detail_rl_moblile_text).getVisibility());

		// Next loads the following id asynchronously, so the test waits on the header number
		// instead of asserting at once.
		a.findViewById(R.id.member_detail_bottom_next).performClick();
		waitFor(() -> text(a, R.id.member_detail_header_bianhao).equals("编号：10003"));
		// Member 10003 has no identification badge, no photos and no description, so those views
		// are hidden rather than left blank.
		assertEquals(View.GONE, a.findViewById(R.id.identification_img).getVisibility());
		assertEquals("正在约会中", text(a, R.id.member_detail_header_status));
		assertEquals("165 厘米", text(a, R.id.member_detail_zeou_shengao));
		assertEquals(View.GONE, a.findViewById(R.id.member_detail_ll_photo).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.memeber_detail_zhengyoumiaoshu).getVisibility());
		a.findViewById(R.id.member_detail_bottom_next).performClick();
		// A second next from the last id wraps round to the first, 10001.
		waitFor(() -> text(a, R.id.member_detail_header_bianhao).equals("编号：10001"));
		// With a single id there is nowhere to step, so the next button is hidden.
		assertEquals(View.GONE, detail(0, 2).findViewById(R.id.member_detail_bottom_next).getVisibility());
	}

	@Test
	public void followButtonFollowsAndUnfollows() throws Exception {
		login("10006");
		Activity a = detail(0, 2);
		// The first click follows: the server stores member id 2 in 10006's follows array, and the
		// icon switches to the filled drawable.
		a.findViewById(R.id.member_bottom_member_fans).performClick();
		waitFor(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[2]", server.member("10006").get("follows").toString());
		assertEquals(R.drawable.bdlove_member_attention_true, icon(a));
		// A second click on the same button unfollows, which leaves follows empty and restores the
		// plain icon.
		a.findViewById(R.id.member_bottom_member_fans).performClick();
		waitFor(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[]", server.member("10006").get("follows").toString());
		assertEquals(R.drawable.bdlove_member_attention, icon(a));
	}

	@Test
	public void openingAMemberLogsNoLoginToken() throws Exception {
		// The auth value is the random hex token the server issued at login; the check below fails
		// if any captured log message contains it.
		String auth = login("10006").getAuth();
		detail(0, 2);
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(auth)));
	}

	@Test
	public void loggedOutFollowSendAndPhoneGoToLogin() {
		// No login here, so each action that needs an account must send the user to
		// ActivityForLogin.
		Activity a = detail(0, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.member_detail_rl_moblile_button).getVisibility());
		// getNextStartedActivity removes the intent it returns, so each iteration checks only the
		// activity its own click started.
		for (int id : new int[] {R.id.member_bottom_member_fans, R.id.member_detail_bottom_send_message, R.id.member_detail_button_show_mobile}) {
			a.findViewById(id).performClick();
			assertEquals(ActivityForLogin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void phoneNumberCostsACertifiedMemberOneRedBeanOnce() throws Exception {
		login("10001");
		Activity a = detail(0, 2);
		a.findViewById(R.id.member_detail_button_show_mobile).performClick();
		// The app first asks to confirm the one-bean charge, and only the confirm leads to the
		// paid request.
		ok("查看联系方式需要支付一颗红豆");
		waitFor(() -> a.findViewById(R.id.member_detail_rl_moblile_text).getVisibility() == View.VISIBLE);
		assertEquals("13800000002", text(a, R.id.member_detail_mobile));
		assertEquals(View.GONE, a.findViewById(R.id.member_detail_rl_moblile_button).getVisibility());
		// Exactly one bean is taken; 24 is one below this member's starting count.
		assertEquals("24", server.member("10001").get("hdnos").getAsString());
		// A fresh page for the same member shows the number with no confirm dialog, because the
		// server remembers the purchase, and the bean count does not drop again.
		Activity again = detail(0, 2);
		waitFor(() -> again.findViewById(R.id.member_detail_rl_moblile_text).getVisibility() == View.VISIBLE);
		assertEquals("13800000002", text(again, R.id.member_detail_mobile));
		assertEquals("24", server.member("10001").get("hdnos").getAsString());
	}

	@Test
	public void phoneNumberWithheldWithoutBeansCertificationOrNumber() throws Exception {
		// With zero beans the server refuses the paid request, so after confirming nothing appears
		// and the count stays 0.
		server.member("10002").addProperty("hdnos", "0");
		login("10002");
		Activity a = detail(0, 1);
		a.findViewById(R.id.member_detail_button_show_mobile).performClick();
		ok("查看联系方式需要支付一颗红豆");
		// idleFor instead of waitFor, because the expected outcome is that nothing changes.
		idleFor(500);
		assertEquals(View.GONE, a.findViewById(R.id.member_detail_rl_moblile_text).getVisibility());
		assertEquals("0", server.member("10002").get("hdnos").getAsString());

		// Logging in as 10006 changes who the open page acts for; this member is refused before
		// any charge and sent to Help_Activity.
		login("10006");
		a.findViewById(R.id.member_detail_button_show_mobile).performClick();
		ok("您还不是认证会员，不能查看联系方式，快去认证吧");
		open(a, Help_Activity.class);

		Activity none = detail(0, 4); // 10004 left no number: code 6
		// The page checks the number as it loads; for a member without one, the button disappears
		// and no number row shows.
		waitFor(() -> none.findViewById(R.id.member_detail_rl_moblile_button).getVisibility() == View.GONE);
		assertEquals(View.GONE, none.findViewById(R.id.member_detail_rl_moblile_text).getVisibility());
	}

	@Test
	public void noteNeedsACertifiedMemberNotABandaoUser() throws Exception {
		login("10006");
		Activity a = detail(0, 2);
		a.findViewById(R.id.member_detail_bottom_send_message).performClick();
		ok("您还不是认证会员，不能发送小纸条，快去认证吧");
		open(a, Help_Activity.class);

		// Giving 10005 both flags that the server's certified() checks still does not satisfy the
		// app: the same refusal follows.
		server.member("10005").addProperty("mstatus", "1");
		server.member("10005").addProperty("lovehy", "1");
		login("10005");
		a.findViewById(R.id.member_detail_bottom_send_message).performClick();
		ok("您还不是认证会员，不能发送小纸条，快去认证吧");
		open(a, Help_Activity.class);

		// 10001 gets through: the reply screen opens addressed to 10002, and Sender carries the
		// bare id 2.
		login("10001");
		a.findViewById(R.id.member_detail_bottom_send_message).performClick();
		// The reply screen starts only after an answer arrives, so the test waits for any started
		// intent before taking it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent reply = shadowOf(a).getNextStartedActivity();
		assertEquals(Mail_Recipient_Reply_Activity.class.getName(), reply.getComponent().getClassName());
		assertEquals("10002", reply.getStringExtra("userName"));
		assertEquals("2", reply.getStringExtra("Sender"));
	}

	@Test
	public void photoTapOpensThePhotosPagerAtThatPhoto() {
		Activity a = detail(0, 1);
		GridView grid = (GridView) a.findViewById(R.id.member_detail_pricurelist);
		// Position 1 is the second photo; the album opens on that page and counts from 1, hence
		// 2/2.
		grid.performItemClick(null, 1, 0);
		Activity album = open(a, Member_Detail_Album_Activity.class);
		assertEquals(Arrays.asList("m1a.png", "m1b.png"), album.getIntent().getStringArrayListExtra("album"));
		assertEquals("10001", text(album, R.id.memeber_detail_album_header_text));
		assertEquals("2/2", text(album, R.id.memeber_deail_album_bottom_text));
		ViewPager pager = (ViewPager) album.findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());
		// Moving the pager back to the first item updates the counter to 1/2.
		pager.setCurrentItem(0);
		assertEquals("1/2", text(album, R.id.memeber_deail_album_bottom_text));
	}

	/** Opens the detail page on ids[index] and waits until it shows that member. */
	static Activity detail(int index, Integer... ids) {
		// ids travel as an Integer ArrayList extra, and index picks which of them opens first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Member_Detail_Activity.class).putExtra("index", index)
				.putIntegerArrayListExtra("ids", new ArrayList<>(Arrays.asList(ids)));
		Activity a = Robolectric.buildActivity(Member_Detail_Activity.class, intent).setup().get();
		// The header number is 10000 plus the id (id 2 shows 编号：10002); once it matches, that
		// member's data has loaded.
		waitFor(() -> text(a, R.id.member_detail_header_bianhao).equals("编号：" + (10000 + ids[index])));
		// Extra idle time lets further tasks queued by the page run before the caller asserts.
		idleFor(300);
		return a;
	}

	/** Waits for the dialog with this message and presses its OK. */
	static void ok(String message) {
		// Matches on the message text, so an older dialog still held by ShadowDialog cannot be
		// mistaken for the new one.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && message.equals(((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		});
		// Pressing R.id.ok is what lets the action go on, e.g. the paid number request.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int icon(Activity a) {
		// Returns the resource id the drawable was created from, so tests compare it with
		// R.drawable constants.
		return shadowOf(((ImageView) a.findViewById(R.id.member_detail_iv_attention)).getDrawable()).getCreatedFromResId();
	}
}
