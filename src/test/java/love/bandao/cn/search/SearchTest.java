/*
 * Exercises the search side of the app under Robolectric. It covers the search tab's four member
 * lists, paging and pull-to-refresh on Search_Share_Activity, and following from a list row. It
 * also covers the condition and number searches, which go from Search_Find_Activity to
 * Search_Find_Result_Activity. Tests shape the server's member store first (addMembers,
 * server.down, server.blank), then open a list and read rows back through its adapter with names,
 * icon and footer. login writes MainApplication.userInfo directly, so any activity or click after
 * it acts as that member; MemberDetailTest reuses login and open.
 */
package love.bandao.cn.search;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.ServerTestBase;
import love.bandao.cn.activity.Member_Detail_Activity;
import love.bandao.cn.activity.Search_Find_Activity;
import love.bandao.cn.activity.Search_Find_Keyword_Activity;
import love.bandao.cn.activity.Search_Find_Result_Activity;
import love.bandao.cn.activity.Search_Share_Activity;
import love.bandao.cn.dao.ConcernedPerson;
import love.bandao.cn.dao.ServiceForConcernedPerson;
import love.bandao.cn.fragment.MainTabsFragment;
import love.bandao.cn.serverModel.LoginInfo;

/** The search tab, its four lists, the searches by conditions and by number, and following from a row. */
public class SearchTest extends ServerTestBase {

	@Test
	public void searchTabOpensItsFourListsAndAMember() {
		MainTabsFragment main = Robolectric.buildActivity(MainTabsFragment.class).setup().get();
		// iv_home_second switches the main screen to the search tab.
		main.findViewById(R.id.iv_home_second).performClick();
		idleFor(100);
		int[] tabs = {R.id.search_first, R.id.search_second, R.id.search_third, R.id.search_forth};
		// expected[i] is the row order for tabs[i]; the first tab lists every seeded member from
		// the highest id down.
		String[][] expected = {{"10006", "10005", "10004", "10003", "10002", "10001"}, {"10003", "10001", "10005", "10002", "10006"},
				{"10006", "10004", "10001"}, {"10005", "10003", "10002"}};
		ListView list = null;
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Each tab button starts a Search_Share_Activity; open builds it from that intent, and
			// the list is read once rows arrive.
			list = (ListView) open(main, Search_Share_Activity.class).findViewById(R.id.search_list);
			ListView l = list;
			waitFor(() -> names(l).size() > 0);
			assertEquals(Arrays.asList(expected[i]), names(list));
		}
		// Position 2 in the last list is its second member, 10003, because position 0 is the
		// header. The detail page therefore gets index 1 into ids [5, 3, 2], the ids of all its
		// rows in order.
		list.performItemClick(null, 2, 0);
		Intent detail = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(Member_Detail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("index", -1));
		assertEquals(Arrays.asList(5, 3, 2), detail.getIntegerArrayListExtra("ids"));
		// title_search opens the find screen.
		main.findViewById(R.id.title_search).performClick();
		assertEquals(Search_Find_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listPagesByTwentyStopsAfterAShortPageAndRefreshesFromPageOne() {
		// Ids 7 to 31 join the six seeded members: 31 in all, newest 10031.
		addMembers(7, 25);
		ListView list = (ListView) newest().findViewById(R.id.search_list);
		// Page one holds 20 members, 10031 down to 10012.
		waitFor(() -> names(list).size() == 20);
		assertEquals("10031", names(list).get(0));
		assertEquals("上拉加载更多", footer(list));
		scrollToEnd(list);
		// Page two holds the remaining 11 (10011 to 10001); fewer than 20 marks the end, and the
		// footer says so.
		waitFor(() -> names(list).size() == 31);
		assertEquals("10001", names(list).get(30));
		assertEquals("已加载全部", footer(list));
		addMembers(32, 20); // a third page now exists, but the short page ended loading
		scrollToEnd(list);
		idleFor(500);
		assertEquals(31, names(list).size());
		// The same gesture as pull(): the refresh reloads page one, which now starts at the newest
		// added member, 10051, and resets the footer.
		list.setSelection(0);
		idleFor(50);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
		waitFor(() -> names(list).size() == 20 && names(list).get(0).equals("10051"));
		assertEquals("上拉加载更多", footer(list));
	}

	@Test
	public void newestListAsksForAFailedPageAgain() {
		addMembers(7, 25);
		ListView list = (ListView) newest().findViewById(R.id.search_list);
		waitFor(() -> names(list).size() == 20);
		// With down set, the server closes each request unanswered, so the page-two request fails.
		server.down = true;
		scrollToEnd(list);
		idleFor(1000);
		server.down = false;
		// After the failure, scrolling to the end asks for page two again; its first row is 10011.
		scrollToEnd(list);
		waitFor(() -> names(list).size() == 31);
		assertEquals("10011", names(list).get(20));
	}

	@Test
	public void newestListTakesEmptyAnswers() {
		addMembers(7, 25);
		ListView list = (ListView) newest().findViewById(R.id.search_list);
		waitFor(() -> names(list).size() == 20);
		// An empty data answer for search.new is taken as the end: no rows are added and the
		// footer shows all loaded.
		server.blank.add("search.new");
		scrollToEnd(list);
		waitFor(() -> "已加载全部".equals(footer(list)));
		assertEquals(20, names(list).size());
		// The refresh also gets empty data, now for page one, so the list shows its no-data
		// footer.
		pull(list);
		waitFor(() -> "暂无数据".equals(footer(list)));
	}

	@Test
	public void resultListTellsOfAFailedPageAndTakesAnEmptyOne() {
		addMembers(7, 25);
		// Keyword multi with empty sex and status is the condition search matching everyone, paged
		// like the newest list.
		ListView list = (ListView) Robolectric.buildActivity(Search_Find_Result_Activity.class, new Intent(RuntimeEnvironment.getApplication(),
				Search_Find_Result_Activity.class).putExtra("Keyword", "multi").putExtra("sex", "").putExtra("status", "")).setup().get()
				.findViewById(R.id.search_list);
		waitFor(() -> names(list).size() == 20);
		server.down = true;
		scrollToEnd(list);
		// Unlike the newest list, a failed page here shows a network toast.
		waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		server.down = false;
		server.blank.add("search.multi");
		scrollToEnd(list);
		waitFor(() -> "已加载全部".equals(footer(list)));
		assertEquals(20, names(list).size());
	}

	@Test
	public void recycledRowShowsTheFieldsItsMemberHas() {
		// deepCopy, so blanking fields leaves 10006 itself unchanged; id 7 makes this the newest
		// member, at position 1.
		JsonObject bare = server.member("10006").deepCopy();
		for (String k : new String[] {"birthyear", "height", "hkcity", "educ_name", "income"}) {
			bare.addProperty(k, "");
		}
		bare.addProperty("id", 7);
		bare.addProperty("username", "10007");
		server.members.add(bare);
		ListView list = (ListView) newest().findViewById(R.id.search_list);
		waitFor(() -> names(list).size() == 7);
		// Built with no view to reuse, the bare row hides each missing field and also the
		// separators view1 to view3.
		View row = list.getAdapter().getView(1, null, list);
		int[] fields = {R.id.search_age, R.id.search_height, R.id.search_address, R.id.search_education, R.id.search_income, R.id.view1,
				R.id.view2, R.id.view3};
		for (int id : fields) {
			assertEquals(View.GONE, row.findViewById(id).getVisibility());
		}
		// Handing that row back for position 2 (10006, all fields set) checks that a reused row
		// shows each field again instead of keeping it hidden.
		row = list.getAdapter().getView(2, row, list);
		for (int id : fields) {
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		}
		// 181cm is 10006's height with the unit appended.
		assertEquals("181cm", ((TextView) row.findViewById(R.id.search_height)).getText().toString());
	}

	@Test
	public void rowFollowIconFollowsAndUnfollowsAndNeedsLogin() throws Exception {
		ListView list = (ListView) newest().findViewById(R.id.search_list);
		waitFor(() -> names(list).size() == 6);
		// Position 1 is member 10006; without a login the click only shows a toast.
		list.getAdapter().getView(1, null, list).findViewById(R.id.search_attention).performClick();
		assertEquals("未登录，无法添加关注", ShadowToast.getTextOfLatestToast());
		login("10003");
		// Each click goes to a freshly built row, so the follow state must live outside the row,
		// as the icons of rows 1 and 2 show afterwards.
		list.getAdapter().getView(1, null, list).findViewById(R.id.search_attention).performClick();
		waitFor(() -> "关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		// follows holds member ids, so following 10006 stores 6.
		assertEquals("[6]", server.member("10003").get("follows").toString());
		assertEquals(R.drawable.bdlove_member_attention_true, icon(list, 1));
		assertEquals(R.drawable.bdlove_member_attention, icon(list, 2));
		list.getAdapter().getView(1, null, list).findViewById(R.id.search_attention).performClick();
		waitFor(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[]", server.member("10003").get("follows").toString());
		assertEquals(R.drawable.bdlove_member_attention, icon(list, 1));
	}

	@Test
	public void searchByConditionsListsTheMatchesWithFollowIconsAndOpensOne() {
		// The follow comes from the local ConcernedPerson store, not the server, and still turns
		// that row's icon on.
		ConcernedPerson followed = new ConcernedPerson();
		followed.setFriendname("10002");
		ServiceForConcernedPerson.getInstance(RuntimeEnvironment.getApplication()).saveConcernedPerson(followed);
		idleFor(100);
		// Sex item 1, status item 0, birth years 1989 to 1991, heights 160 to 170, income from
		// 4000 with no upper bound; only 10002 matches.
		ListView list = find(1, 0, "1989", "1991", "160", "170", "4000", "");
		assertEquals(Arrays.asList("10002"), names(list));
		assertEquals(R.drawable.bdlove_member_attention_true, icon(list, 1));
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(Member_Detail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals(0, detail.getIntExtra("index", -1));
		assertEquals(Arrays.asList(2), detail.getIntegerArrayListExtra("ids"));
	}

	@Test
	public void multiSearchTakesEmptyAsAnyAndBoundsInclusively() {
		// Sex item 1 alone: status -1 leaves marital status unset, and empty bounds restrict
		// nothing.
		assertEquals(Arrays.asList("10005", "10003", "10002"), names(find(1, -1, "", "", "", "", "", "")));
		assertEquals(Arrays.asList("10003"), names(find(1, 1, "", "", "", "", "", "")));
		// Bounds 165 to 168 keep members who sit exactly on either end, since the server's check
		// is inclusive.
		assertEquals(Arrays.asList("10005", "10002"), names(find(1, -1, "", "", "165", "168", "", "")));
		assertEquals(Arrays.asList("10004", "10001"), names(find(0, -1, "1985", "1988", "", "", "", "")));
		assertEquals(Arrays.asList("10006", "10001"), names(find(0, -1, "", "", "", "", "7000", "")));
		assertEquals(Arrays.asList("10004"), names(find(0, -1, "", "", "", "", "", "6000")));
	}

	@Test
	public void searchByNumberFindsThatMemberOnly() {
		Search_Find_Activity find = Robolectric.buildActivity(Search_Find_Activity.class).setup().get();
		// find_ID on the find screen opens the keyword screen, whose own find_ID field takes the
		// number.
		find.findViewById(R.id.find_ID).performClick();
		Activity keyword = open(find, Search_Find_Keyword_Activity.class);
		((EditText) keyword.findViewById(R.id.find_ID)).setText("10003");
		keyword.findViewById(R.id.find_btn_search).performClick();
		Activity result = open(keyword, Search_Find_Result_Activity.class);
		// A number search is sent as Keyword single, and its result holds only that member.
		assertEquals("single", result.getIntent().getStringExtra("Keyword"));
		ListView list = (ListView) result.findViewById(R.id.search_list);
		waitFor(() -> names(list).size() > 0);
		assertEquals(Arrays.asList("10003"), names(list));
	}

	/** Fills Search_Find_Activity (sex and marital status as dialog items, -1 for none) and returns the result list once loaded. */
	static ListView find(int sex, int status, String... bounds) {
		// Each call builds a fresh find screen, so choices from an earlier call do not carry over.
		Search_Find_Activity find = Robolectric.buildActivity(Search_Find_Activity.class).setup().get();
		find.findViewById(R.id.find_sex).performClick();
		// The sex dialog is always answered, and sex is an item position, so -1 is not allowed
		// here.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sex);
		if (status >= 0) {
			find.findViewById(R.id.find_marry_status).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(status);
		}
		// bounds must hold six values in this order; fewer throws ArrayIndexOutOfBoundsException.
		int[] ids = {R.id.find_year_from, R.id.find_year_to, R.id.find_height_from, R.id.find_height_to, R.id.find_income_from, R.id.find_income_to};
		for (int i = 0; i < ids.length; i++) {
			((EditText) find.findViewById(ids[i])).setText(bounds[i]);
		}
		find.findViewById(R.id.find_btn_search).performClick();
		Activity result = open(find, Search_Find_Result_Activity.class);
		ListView list = (ListView) result.findViewById(R.id.search_list);
		// Visible footer text means the first answer arrived, even for an empty result, which
		// waiting on rows could not show.
		waitFor(() -> footer(list).length() > 0);
		return list;
	}

	static Activity newest() {
		// searchType A opens the list the tests use as all members, newest first.
		return Robolectric.buildActivity(Search_Share_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Search_Share_Activity.class).putExtra("searchType", "A")).setup().get();
	}

	/** Follows the activity the given one started. */
	public static Activity open(Activity from, Class<? extends Activity> expected) {
		// Takes and removes the latest started intent; if nothing was started it is null and the
		// next line throws NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// setup() creates, starts and resumes the activity, as a real launch would.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Logs in as the member (password 123456) the way the login screen keeps the answer. */
	public static LoginInfo login(String username) throws Exception {
		// Asks the server directly over loopback, bypassing the login screen; every member uses
		// the same fixed password.
		URL url = new URL("http://127.0.0.1:" + server.getPort() + "/index.php?module=login&username=" + username + "&password=123456");
		JsonObject answer = JsonParser.parseString(new String(url.openStream().readAllBytes(), UTF_8)).getAsJsonObject();
		LoginInfo info = new Gson().fromJson(answer.get("data"), LoginInfo.class);
		// The login answer carries no bdw flag, so it is copied from the member record.
		info.setIsBDWUser(server.member(username).get("bdw").getAsString());
		((MainApplication) RuntimeEnvironment.getApplication()).userInfo = info;
		return info;
	}

	static void addMembers(int firstId, int count) {
		for (int id = firstId; id < firstId + count; id++) {
			// Each new member is a copy of 10006 and shares its sex and other fields; only the id
			// and the username (10000 plus the id) change.
			JsonObject m = server.member("10006").deepCopy();
			m.addProperty("id", id);
			m.addProperty("username", String.valueOf(10000 + id));
			server.members.add(m);
		}
	}

	/** Pulls the list down past its header and lets go. */
	static void pull(ListView list) {
		// Selects the top and idles first, so the drag starts with the header in view.
		list.setSelection(0);
		idleFor(50);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, drag to y 300, release: a 290-pixel pull.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/** Selects the last row, which brings the footer into view. */
	static void scrollToEnd(ListView list) {
		// The count includes one header and the footer, so count - 1 is the footer and count - 2
		// the last member row. Reaching that row is what makes the list ask for the next page.
		list.setSelection(list.getAdapter().getCount() - 2);
		idleFor(50);
	}

	static List<String> names(ListView l) {
		List<String> out = new ArrayList<>();
		// Takes the rows between header and footer, each built anew with no view to reuse, so the
		// result does not depend on what is on screen.
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
			out.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.search_name)).getText().toString());
		}
		return out;
	}

	static int icon(ListView l, int position) {
		// Builds the row at an adapter position, header included, so position 1 is the first
		// member.
		ImageView v = (ImageView) l.getAdapter().getView(position, null, l).findViewById(R.id.search_attention);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	public static String footer(ListView l) {
		// The footer is the last adapter item, and its first child holds the status text.
		View f = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		TextView t = (TextView) ((android.view.ViewGroup) f).getChildAt(0);
		// Hidden text counts as empty, which find() relies on to tell a loaded list from one still
		// loading.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}
}
