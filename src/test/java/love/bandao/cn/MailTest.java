/*
 * Tests the mail screens against the stub server, whose in-memory letters and member records each
 * test seeds and then inspects. login() fetches the server's login answer over HTTP and installs
 * it as app().userInfo, bypassing the login screen. letter() appends a letter to server.letters,
 * and list() opens Mail_Share_Activity for a mail type and waits for its first page. Tests then
 * tap rows, confirm dialogs and follow started activities with next(). They assert on the shown
 * text, on toasts and on server fields such as hdnos, Isread and the sender and incepter states.
 * Mail type "A" holds unopened received letters, "B" opened ones and "C" sent ones.
 */
package love.bandao.cn;

import static love.bandao.cn.search.SearchTest.footer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import love.bandao.cn.activity.Help_Activity;
import love.bandao.cn.activity.Mail_Edit_Share_Activity;
import love.bandao.cn.activity.Mail_Recipient_Detail_Activity;
import love.bandao.cn.activity.Mail_Recipient_Reply_Activity;
import love.bandao.cn.activity.Mail_Send_Detail_Activity;
import love.bandao.cn.activity.Mail_Share_Activity;
import love.bandao.cn.activity.Member_Detail_Activity;
import love.bandao.cn.fragment.MainTabsFragment;
import love.bandao.cn.serverModel.LoginInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mail tab and its screens: listing, opening, reading, answering, following and deleting letters. */
public class MailTest extends ServerTestBase {

	/**
	 * userInfo lives on MainApplication, so the application object is cast to it.
	 */
	private static MainApplication app() {
		return (MainApplication) RuntimeEnvironment.getApplication();
	}

	/** Logs in as the app does: the server's login answer becomes app.userInfo, isBDWUser "false". */
	private static void login(String username) throws Exception {
		// Reads the whole answer as UTF-8 from the stub's login module, with the password every
		// account in these tests uses.
		String body = new String(new URL("http://loveapi.example/index.php?module=login&username=" + username + "&password=123456")
				.openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Only the answer's "data" object is mapped to LoginInfo.
		LoginInfo info = new Gson().fromJson(JsonParser.parseString(body).getAsJsonObject().get("data"), LoginInfo.class);
		info.setIsBDWUser("false");
		app().userInfo = info;
	}

	/** A letter in the server's store. */
	private static void letter(int id, int from, int to, String isread) {
		// Field names follow the server's letter records. Sender and Incepter take short ids,
		// paired with member numbers as 4 with 10004, so letter(40, 4, 1, "1") is an opened letter
		// from 10004 to 10001.
		JsonObject m = new JsonObject();
		m.addProperty("ID", id);
		m.addProperty("Sender", String.valueOf(from));
		m.addProperty("Incepter", String.valueOf(to));
		m.addProperty("Content", "信" + id);
		// Spreads letters over April by id, for example id 101 gives 101 % 28 + 1 = 18, so
		// 2015-04-18 09:00:00, and lists that show the newest first order them by id.
		m.addProperty("SendTime", String.format("2015-04-%02d 09:00:00", id % 28 + 1));
		m.addProperty("Isread", isread);
		// Both sides start undeleted; deleting on one side sets that side's state to 1, as the
		// delete tests check.
		m.addProperty("senderstate", "0");
		m.addProperty("Incepterstate", "0");
		server.letters.add(m);
	}

	private static String field(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Follows the activity that from started last. */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		// The start may come only after a server answer, so it is awaited; peeking leaves the
		// intent for the get below.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return start(c, intent);
	}

	private static int rows(ListView lv) {
		// Counts only letter rows, leaving out the header and footer views the list carries around
		// them.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Opens a list ("A", "B", other) and waits for its first page: the given rows, or the empty tip. */
	private static Mail_Share_Activity list(String type, int count) {
		Mail_Share_Activity a = start(Mail_Share_Activity.class, new Intent().putExtra("mailType", type));
		ListView lv = (ListView) a.findViewById(R.id.mail_list);
		// An empty list has 0 rows even before its load finishes, so for count 0 the empty tip
		// must also be showing.
		waitFor(() -> rows(lv) == count && (count > 0 || a.findViewById(R.id.ll_mail_null).getVisibility() == View.VISIBLE));
		return a;
	}

	/** The text of a view in row position (list positions count the header row) as the adapter shows it. */
	private static String cell(ListView lv, int position, int id) {
		// Builds a fresh row from the adapter instead of reading an on-screen child, so rows off
		// screen can be checked too.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	private static void tapRow(ListView lv, int position) {
		// The on-screen child is found relative to the first visible position, so the position
		// must be visible.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the dialog with this message and presses its OK. */
	private static void confirm(String message) {
		// The message is matched too, because one tap can show two dialogs in turn and the latest
		// dialog may still be the earlier one.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mailTabOpensItsThreeListsAndTheEditScreen() throws Exception {
		login("10001");
		ActivityController<MainTabsFragment> c = Robolectric.buildActivity(MainTabsFragment.class).setup();
		MainTabsFragment main = c.get();
		// A logged-in user whose isBDWUser is "false" sees the mail tab.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_home_mail).getVisibility());
		main.findViewById(R.id.fl_home_mail).performClick();
		// The mail fragment's views exist only after the tab switch has run.
		waitFor(() -> main.findViewById(R.id.mail_first) != null);
		int[] tabs = {R.id.mail_first, R.id.mail_second, R.id.mail_third};
		// Each seeded letter has its own time, so the row shows which list opened: A, B and C in
		// tab order.
		String[] times = {"2015-03-01 10:20", "2015-03-02 19:05", "2015-03-03 08:30"};
		for (int t = 0; t < 3; t++) {
			main.findViewById(tabs[t]).performClick();
			Mail_Share_Activity a = next(main, Mail_Share_Activity.class);
			ListView lv = (ListView) a.findViewById(R.id.mail_list);
			waitFor(() -> rows(lv) == 1);
			assertEquals(times[t], cell(lv, 1, R.id.mail_time));
		}
		main.findViewById(R.id.title_edit).performClick();
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(Mail_Edit_Share_Activity.class.getName(), edit.getComponent().getClassName());
		// The edit button opens the edit screen on the sent list, "C".
		assertEquals("C", edit.getStringExtra("mailType"));

		// Becoming a BDW user takes effect on resume and hides the mail tab.
		app().userInfo.setIsBDWUser("true");
		c.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.rl_home_mail).getVisibility());
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ListView lv) {
		// The drag from y 10 to y 400 goes past the header, so letting go asks for a refresh; all
		// events share one down time.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list springs back
	}

	@Test
	public void listPagesTwentyAtATimeAndTheEmptyTipFollowsARefresh() throws Exception {
		login("10004");
		Mail_Share_Activity a = list("A", 0);
		Mail_Edit_Share_Activity e = start(Mail_Edit_Share_Activity.class, new Intent().putExtra("mailType", "A"));
		waitFor(() -> e.findViewById(R.id.ll_mail_null).getVisibility() == View.VISIBLE);
		// 25 unopened letters from member 2 to member 4 are added after both screens loaded empty,
		// so only a refresh can show them.
		for (int id = 101; id <= 125; id++) {
			letter(id, 2, 4, "0");
		}
		for (Activity s : new Activity[] {a, e}) {
			ListView lv = (ListView) s.findViewById(s == a ? R.id.mail_list : R.id.mail_edit_list);
			pull(lv);
			// The refresh brings a first page of 20 and hides the empty tip.
			waitFor(() -> rows(lv) == 20);
			assertEquals(View.GONE, s.findViewById(R.id.ll_mail_null).getVisibility());
			// Selecting row 20 reaches the end and loads the next page, whose remaining 5 make 25.
			lv.setSelection(20);
			waitFor(() -> rows(lv) == 25);
		}
	}

	@Test
	public void bothListsTakeAnEmptyAnswer() throws Exception {
		login("10004");
		for (int id = 101; id <= 125; id++) {
			letter(id, 2, 4, "0");
		}
		Mail_Share_Activity a = list("A", 20);
		Mail_Edit_Share_Activity e = start(Mail_Edit_Share_Activity.class, new Intent().putExtra("mailType", "A"));
		waitFor(() -> rows((ListView) e.findViewById(R.id.mail_edit_list)) == 20);
		// From here mail.list requests get an empty answer.
		server.blank.add("mail.list");
		for (Activity s : new Activity[] {a, e}) {
			ListView lv = (ListView) s.findViewById(s == a ? R.id.mail_list : R.id.mail_edit_list);
			lv.setSelection(20);
			// An empty next page ends paging, and the footer shows its all-loaded text.
			waitFor(() -> "已加载全部".equals(footer(lv)));
			// Back to the top first, so the following pull reaches the header.
			lv.setSelection(0);
			idleFor(50);
			pull(lv);
			// An empty refresh clears the rows and brings back the empty tip.
			waitFor(() -> rows(lv) == 0 && s.findViewById(R.id.ll_mail_null).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void editListAsksForAFailedPageAgain() throws Exception {
		login("10004");
		for (int id = 101; id <= 125; id++) {
			letter(id, 2, 4, "0");
		}
		Mail_Edit_Share_Activity e = start(Mail_Edit_Share_Activity.class, new Intent().putExtra("mailType", "A"));
		ListView lv = (ListView) e.findViewById(R.id.mail_edit_list);
		waitFor(() -> rows(lv) == 20);
		// With the server down the page-2 request fails. Once it is back, scrolling away and back
		// must ask for page 2 again, reaching 25 rows.
		server.down = true;
		lv.setSelection(20);
		idleFor(1000);
		server.down = false;
		lv.setSelection(0);
		lv.setSelection(20);
		waitFor(() -> rows(lv) == 25);
	}

	@Test
	public void recycledRowDropsThePhotoOfTheLetterBefore() throws Exception {
		login("10001");
		// 10004 gets an empty photo, so a row for its letter must not keep an image URL from a
		// recycled view.
		server.member("10004").addProperty("xxphoto", "");
		letter(40, 4, 1, "1");
		ListView lv = (ListView) list("B", 2).findViewById(R.id.mail_list);
		// The view built for row 2 is passed back as the convertView for row 1, the letter from
		// 10004, the way a ListView recycles rows.
		View row = lv.getAdapter().getView(2, null, lv);
		row = lv.getAdapter().getView(1, row, lv);
		// Volley's private mUrl field is read by reflection; null means the earlier letter's photo
		// URL was dropped.
		Field url = NetworkImageView.class.getDeclaredField("mUrl");
		url.setAccessible(true);
		assertNull(url.get(row.findViewById(R.id.mail_photo)));
	}

	@Test
	public void openingAnUnopenedLetterCostsOneRedBean() throws Exception {
		login("10002");
		Mail_Share_Activity a = list("A", 1);
		tapRow((ListView) a.findViewById(R.id.mail_list), 1);
		// Opening an unopened letter first asks to pay one red bean.
		confirm("查看信息需要支付一颗红豆");
		Mail_Recipient_Detail_Activity d = next(a, Mail_Recipient_Detail_Activity.class);
		assertEquals("来自10001的信息", text(d, R.id.title_name));
		assertEquals("看了你的资料，很想认识你。", text(d, R.id.recipient_content));
		// The payment lowers 10002's hdnos on the server by one, to 2.
		assertEquals("2", field(server.member("10002"), "hdnos"));
	}

	@Test
	public void openingIsRefusedWithoutCertificationOrRedBeans() throws Exception {
		login("10002");
		JsonObject me = server.member("10002");
		// mstatus "0" marks the member uncertified, so the tap ends in a refusal dialog and the
		// help screen.
		me.addProperty("mstatus", "0");
		Mail_Share_Activity a = list("A", 1);
		tapRow((ListView) a.findViewById(R.id.mail_list), 1);
		confirm("您还不是认证会员，不能查看消息，快去认证吧");
		next(a, Help_Activity.class);

		me.addProperty("mstatus", "1");
		// Certified but with no red beans: the cost dialog is followed by a shortage dialog.
		me.addProperty("hdnos", "0");
		tapRow((ListView) a.findViewById(R.id.mail_list), 1);
		confirm("查看信息需要支付一颗红豆");
		confirm("红豆数不足，查看如何获得更多红豆？");
		next(a, Help_Activity.class);
		// Refused opening leaves the letter unread, and list A still shows it.
		assertEquals("0", field(server.letters.get(2), "Isread"));
		list("A", 1);
	}

	/** A note from a member's page: the sender's "C", the receiver's "A", one red bean, then "B" at no further cost. */
	@Test
	public void letterTravelsFromSentToUnopenedToOpened() throws Exception {
		login("10001");
		// The detail screen takes an id list and an index into it; the single id 4 opens 10004.
		Member_Detail_Activity m = start(Member_Detail_Activity.class,
				new Intent().putExtra("index", 0).putIntegerArrayListExtra("ids", new ArrayList<>(List.of(4))));
		waitFor(() -> text(m, R.id.member_detail_header_bianhao).equals("编号：10004"));
		m.findViewById(R.id.member_detail_bottom_send_message).performClick();
		Mail_Recipient_Reply_Activity r = next(m, Mail_Recipient_Reply_Activity.class);
		((TextView) r.findViewById(R.id.reply_content)).setText("see you Sat & talk");
		// Gives the activity a focused view, as after typing, before send is pressed.
		shadowOf(r).setCurrentFocus(r.findViewById(R.id.reply_content));
		r.findViewById(R.id.mail_reply).performClick();
		waitFor(r::isFinishing);
		// 10001's sent list now has the seeded letter plus this one, the new one in row 1.
		ListView sent = (ListView) list("C", 2).findViewById(R.id.mail_list);
		assertEquals("10004", cell(sent, 1, R.id.mail_name));
		// Spaces and the & come back unchanged through the server.
		assertEquals("see you Sat & talk", cell(sent, 1, R.id.mail_content));

		login("10004");
		Mail_Share_Activity a = list("A", 1);
		tapRow((ListView) a.findViewById(R.id.mail_list), 1);
		confirm("查看信息需要支付一颗红豆");
		Mail_Recipient_Detail_Activity d = next(a, Mail_Recipient_Detail_Activity.class);
		assertEquals("see you Sat & talk", text(d, R.id.recipient_content));
		// Opening cost 10004 one red bean, leaving 0; the letter then moves from A to B.
		assertEquals("0", field(server.member("10004"), "hdnos"));
		list("A", 0);
		Mail_Share_Activity b = list("B", 1);
		tapRow((ListView) b.findViewById(R.id.mail_list), 1);
		next(b, Mail_Recipient_Detail_Activity.class);
		// Opening it again from B costs nothing, so hdnos stays 0.
		assertEquals("0", field(server.member("10004"), "hdnos"));
	}

	@Test
	public void receivedAndSentLettersShowPartnerTimeAndText() throws Exception {
		login("10001");
		Mail_Share_Activity b = list("B", 1);
		tapRow((ListView) b.findViewById(R.id.mail_list), 1);
		Mail_Recipient_Detail_Activity d = next(b, Mail_Recipient_Detail_Activity.class);
		assertEquals("来自10003的信息", text(d, R.id.title_name));
		assertEquals("2015-03-02 19:05", text(d, R.id.recipient_time));
		assertEquals("周末有空一起喝咖啡吗？", text(d, R.id.recipient_content));
		Mail_Share_Activity c = list("C", 1);
		tapRow((ListView) c.findViewById(R.id.mail_list), 1);
		Mail_Send_Detail_Activity s = next(c, Mail_Send_Detail_Activity.class);
		assertEquals("发给10002的信息", text(s, R.id.title_name));
		assertEquals("2015-03-03 08:30", text(s, R.id.send_time));
		assertEquals("看了你的资料，很想认识你。", text(s, R.id.send_content));
	}

	@Test
	public void answerGoesToTheSenderAndClosesTheScreen() throws Exception {
		login("10001");
		Mail_Share_Activity b = list("B", 1);
		tapRow((ListView) b.findViewById(R.id.mail_list), 1);
		Mail_Recipient_Detail_Activity d = next(b, Mail_Recipient_Detail_Activity.class);
		d.findViewById(R.id.recipient_bottom_reply).performClick();
		Mail_Recipient_Reply_Activity r = next(d, Mail_Recipient_Reply_Activity.class);
		assertEquals("发送给10003", text(r, R.id.title_name));
		r.findViewById(R.id.mail_reply).performClick();
		// An empty reply only shows a toast; the server still holds just the 3 seeded letters.
		assertEquals("请输入发送内容！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.letters.size());
		((TextView) r.findViewById(R.id.reply_content)).setText("OK, see you");
		shadowOf(r).setCurrentFocus(r.findViewById(R.id.reply_content));
		r.findViewById(R.id.mail_reply).performClick();
		waitFor(r::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		// The reply is appended after the seeded letters, from id 1 to id 3.
		JsonObject sent = server.letters.get(3);
		assertEquals("1", field(sent, "Sender"));
		assertEquals("3", field(sent, "Incepter"));
		assertEquals("OK, see you", field(sent, "Content"));
	}

	@Test
	public void followAndUnfollowALettersSender() throws Exception {
		login("10001");
		letter(40, 4, 1, "1");
		Mail_Share_Activity b = list("B", 2);
		tapRow((ListView) b.findViewById(R.id.mail_list), 1);
		Mail_Recipient_Detail_Activity d = next(b, Mail_Recipient_Detail_Activity.class);
		ImageView icon = (ImageView) d.findViewById(R.id.recipient_bottom_iv_attention);
		// getCreatedFromResId tells which drawable the follow icon was set from.
		assertEquals(R.drawable.bdlove_member_attention, shadowOf(icon.getDrawable()).getCreatedFromResId());
		d.findViewById(R.id.recipient_bottom_attention).performClick();
		waitToast("关注成功!");
		// Following adds 4 to 10001's follows array on the server; unfollowing removes it.
		assertTrue(server.member("10001").getAsJsonArray("follows").contains(new JsonPrimitive(4)));
		assertEquals(R.drawable.bdlove_member_attention_true, shadowOf(icon.getDrawable()).getCreatedFromResId());
		d.findViewById(R.id.recipient_bottom_attention).performClick();
		waitToast("取消关注成功!");
		assertFalse(server.member("10001").getAsJsonArray("follows").contains(new JsonPrimitive(4)));
		assertEquals(R.drawable.bdlove_member_attention, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void deleteOneLetterFromEitherSide() throws Exception {
		login("10001");
		Mail_Share_Activity b = list("B", 1);
		tapRow((ListView) b.findViewById(R.id.mail_list), 1);
		Mail_Recipient_Detail_Activity d = next(b, Mail_Recipient_Detail_Activity.class);
		d.findViewById(R.id.recipient_bottom_delete).performClick();
		// Delete on either detail screen closes it, and the letter then leaves that list.
		waitFor(d::isFinishing);
		list("B", 0);
		Mail_Share_Activity c = list("C", 1);
		tapRow((ListView) c.findViewById(R.id.mail_list), 1);
		Mail_Send_Detail_Activity s = next(c, Mail_Send_Detail_Activity.class);
		s.findViewById(R.id.send_bottom_delete).performClick();
		waitFor(s::isFinishing);
		list("C", 0);
	}

	@Test
	public void deletingOnOneSideLeavesTheOther() throws Exception {
		login("10001");
		// the edit screen deletes sent letters with mode 1 and unopened ones with mode 2
		for (String type : new String[] {"C", "A"}) {
			Mail_Edit_Share_Activity e = start(Mail_Edit_Share_Activity.class, new Intent().putExtra("mailType", type));
			ListView lv = (ListView) e.findViewById(R.id.mail_edit_list);
			waitFor(() -> rows(lv) == 1);
			tapRow(lv, 1);
			e.findViewById(R.id.recipient_bottom_delete).performClick();
			waitFor(() -> rows(lv) == 0);
		}
		list("C", 0);
		list("A", 0);
		// As 10002, the other side of both letters is still listed.
		login("10002");
		list("A", 1);
		list("C", 1);
	}

	@Test
	public void refreshUnticksTheRows() throws Exception {
		login("10001");
		Mail_Edit_Share_Activity e = start(Mail_Edit_Share_Activity.class, new Intent().putExtra("mailType", "B"));
		ListView lv = (ListView) e.findViewById(R.id.mail_edit_list);
		waitFor(() -> rows(lv) == 1);
		// Ticks row 1; the refresh that brings the new letter must clear the tick, so delete finds
		// nothing selected.
		tapRow(lv, 1);
		letter(40, 4, 1, "1");
		pull(lv);
		waitFor(() -> rows(lv) == 2);
		e.findViewById(R.id.recipient_bottom_delete).performClick();
		confirm("没有选中任何记录");
	}

	@Test
	public void deleteSeveralTickedLetters() throws Exception {
		login("10001");
		letter(12, 4, 1, "1");
		letter(34, 6, 1, "1");
		Mail_Edit_Share_Activity e = start(Mail_Edit_Share_Activity.class, new Intent().putExtra("mailType", "B"));
		ListView lv = (ListView) e.findViewById(R.id.mail_edit_list);
		waitFor(() -> rows(lv) == 3);
		e.findViewById(R.id.recipient_bottom_delete).performClick();
		confirm("没有选中任何记录");
		tapRow(lv, 1);
		// Row 2 is ticked through its checkbox rather than a row tap, covering both ways of
		// ticking.
		lv.getChildAt(2 - lv.getFirstVisiblePosition()).findViewById(R.id.mail_checkbox).performClick();
		e.findViewById(R.id.recipient_bottom_delete).performClick();
		waitToast("删除成功！");
		// Letters 34 (April 7) and 12 (April 13) are newer than the seeded one and fill rows 1 and
		// 2. Deleting them sets Incepterstate to 1 at server indexes 3 and 4, leaving the letter
		// from 10003.
		assertEquals(1, rows(lv));
		assertEquals("10003", cell(lv, 1, R.id.mail_name));
		assertEquals("1", field(server.letters.get(3), "Incepterstate"));
		assertEquals("1", field(server.letters.get(4), "Incepterstate"));
		assertEquals("0", field(server.letters.get(1), "Incepterstate"));
	}

	private static void assertOnlyFirstRowTicked(ListView lv) {
		// Only list position 1 may be ticked; children without a checkbox, such as the header and
		// footer, are skipped.
		for (int i = 0; i < lv.getChildCount(); i++) {
			CheckBox box = (CheckBox) lv.getChildAt(i).findViewById(R.id.mail_checkbox);
			if (box != null) {
				assertEquals(lv.getFirstVisiblePosition() + i == 1, box.isChecked());
			}
		}
	}

	@Test
	public void editSelectionSurvivesRowRecycling() throws Exception {
		login("10001");
		for (int id = 201; id <= 215; id++) {
			// 15 sent letters from member 1 to members 2 to 6 (2 + id % 5) join the seeded sent
			// letter for 16 rows.
			letter(id, 1, 2 + id % 5, "0");
		}
		Mail_Edit_Share_Activity e = start(Mail_Edit_Share_Activity.class, new Intent().putExtra("mailType", "C"));
		ListView lv = (ListView) e.findViewById(R.id.mail_edit_list);
		waitFor(() -> rows(lv) == 16);
		// Row 1 is letter 215, the newest at 215 % 28 + 1 = April 20.
		tapRow(lv, 1);
		// rows scroll by one at a time, their views taken again for other letters
		for (int p = 1; p <= 16; p++) {
			lv.setSelection(p);
			idleFor(40);
			assertOnlyFirstRowTicked(lv);
		}
		lv.setSelection(0);
		idleFor(40);
		assertOnlyFirstRowTicked(lv);
		assertTrue(((CheckBox) lv.getChildAt(1 - lv.getFirstVisiblePosition()).findViewById(R.id.mail_checkbox)).isChecked());
		e.findViewById(R.id.recipient_bottom_delete).performClick();
		waitFor(() -> rows(lv) == 15);
		// Letter 215 sits at index 17, after the 3 seeded letters and 201 to 214, and is the only
		// one marked deleted on the sender side.
		assertEquals("1", field(server.letters.get(17), "senderstate"));
		assertEquals(1, server.letters.stream().filter(m -> field(m, "senderstate").equals("1")).count());
	}
}
