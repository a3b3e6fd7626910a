/*
 * Covers the followed-members list and the settings screen against the stub server through
 * Robolectric's shadows. The list tests log in, wait for the list's wrapped adapter to reach a row
 * count, then select the end of the list to load the next page. follows reads a member's follow
 * list from the server to check what a tap changed. The settings tests build Settings_Activity
 * directly and check toasts, started intents, files on disk, preferences and the server record.
 * server is a shared static that one test stops and replaces partway through.
 */
package love.bandao.cn.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import love.bandao.cn.R;
import love.bandao.cn.activity.AboutUs_Activity;
import love.bandao.cn.activity.Member_Detail_Activity;
import love.bandao.cn.activity.My_Attention_Activity;
import love.bandao.cn.activity.Settings_Activity;
import love.bandao.cn.activity.Web_Activity;
import love.bandao.cn.dao.ServiceForConcernedPerson;
import love.bandao.cn.fragment.MainTabsFragment;

import stubserver.StubServer;

/** Followed members and the settings screen. */
public class MySettingsTest extends MyTabTestBase {

	/**
	 * Matches the id as a whole word in the array's JSON text, so 2 matches "[2,3]" but not
	 * "[20,200]".
	 */
	static boolean follows(String user, int id) {
		return server.member(user).getAsJsonArray("follows").toString().matches(".*\\b" + id + "\\b.*");
	}

	@Test
	public void followedListUnfollowsFollowsAgainAndOpensMember() {
		login("10001");
		MainTabsFragment main = myTab().get();
		main.findViewById(R.id.relative_my_attention).performClick();
		My_Attention_Activity a = follow(main, My_Attention_Activity.class).get();
		ListView list = (ListView) a.findViewById(R.id.attention_list);
		// The list's adapter is a HeaderViewListAdapter, so rows are counted on the wrapped
		// adapter, leaving header and footer views out. Two rows means 10001's two seeded follows.
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		// Lets the list lay out its rows so getChildAt returns a view.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		View row = list.getChildAt(1);
		assertEquals("10002", ((TextView) row.findViewById(R.id.search_name)).getText().toString());
		// Each tap's expected toast, and whether 10001 follows member id 2 afterwards: the first
		// tap unfollows and the second follows again.
		String[][] taps = {{"取消关注成功!", "false"}, {"关注成功!", "true"}};
		for (String[] tap : taps) {
			// Clears toasts so each wait reads only the toast from its own tap.
			ShadowToast.reset();
			row.findViewById(R.id.search_attention).performClick();
			waitFor(() -> tap[0].equals(ShadowToast.getTextOfLatestToast()));
			// Both the server's follow list and the local concerned-person store must agree with
			// the tap.
			assertEquals(tap[1], String.valueOf(follows("10001", 2)));
			assertEquals(tap[1], String.valueOf(ServiceForConcernedPerson.getInstance(a).loadConcernedPerson("10002") != null));
		}
		// Tapping the row starts the member detail screen with the list's ids and the index of the
		// tapped row; id 2 is 10002.
		list.performItemClick(row, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(Member_Detail_Activity.class.getName(), detail.getComponent().getClassName());
		List<Integer> ids = detail.getIntegerArrayListExtra("ids");
		assertEquals(2, (int) ids.get(detail.getIntExtra("index", -1)));
	}

	/** 10001 follows 23 more members, 25 in all, and logs in. */
	static void follow23More() {
		// Each copy of 10003 gets id 200+i and username 20200+i, so ids 200 to 222 do not clash
		// with seeded members. With the 2 seeded follows that gives 25, and logging in afterwards
		// uses this edited data.
		for (int i = 0; i < 23; i++) {
			JsonObject m = server.member("10003").deepCopy();
			m.addProperty("id", 200 + i);
			m.addProperty("username", String.valueOf(20200 + i));
			server.members.add(m);
			server.member("10001").getAsJsonArray("follows").add(200 + i);
		}
		login("10001");
	}

	@Test
	public void followedListComesTwentyAPage() {
		follow23More();
		// Built directly rather than through the tab, since follow23More has already logged in.
		ListView list = (ListView) Robolectric.buildActivity(My_Attention_Activity.class).setup().get().findViewById(R.id.attention_list);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page holds 20 rows.
		waitFor(() -> rows.getCount() == 20);
		// Selecting position 20 reaches the end of the first page, which requests the second;
		// idling lets the scroll callbacks run.
		list.setSelection(20);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		// 23 + 2 = 25: the 23 added follows plus the 2 seeded ones, so the second page added 5
		// rows.
		waitFor(() -> rows.getCount() == 23 + 2);
	}

	@Test
	public void followedListRetriesTheSamePageAfterANetworkFailure() throws Exception {
		follow23More();
		ListView list = (ListView) Robolectric.buildActivity(My_Attention_Activity.class).setup().get().findViewById(R.id.attention_list);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 20);
		// Stops the server so the second-page request fails.
		server.stop();
		list.setSelection(20);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The new server listens on the same port the app already uses, but its data starts fresh,
		// so the 23 members and follows are added again and the user logs in again.
		server = new StubServer(server.getPort());
		follow23More();
		// Selecting the end again must request the page that failed; reaching 25 rows shows that
		// no page was skipped.
		list.setSelection(20);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		waitFor(() -> rows.getCount() == 23 + 2);
	}

	@Test
	public void clearCacheEmptiesCachesFilesAndPreferences() throws Exception {
		Settings_Activity s = Robolectric.buildActivity(Settings_Activity.class).setup().get();
		// External storage is mounted before getExternalCacheDir is read, so that directory exists
		// to be filled and cleared.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Writes a real preference so shared_prefs holds an actual file as well.
		s.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("username", "10001").commit();
		// Shared preferences live in shared_prefs, next to the files directory under the app's
		// data directory.
		File prefs = new File(s.getFilesDir().getParentFile(), "shared_prefs");
		File[] dirs = {s.getCacheDir(), s.getExternalCacheDir(), s.getFilesDir(), prefs};
		for (File d : dirs) {
			// A subdirectory with a file in each directory, so clearing has to remove nested
			// directories and not only top-level files.
			new File(d, "sub").mkdirs();
			Files.write(new File(d, "sub/x.txt").toPath(), new byte[] {1});
		}
		s.findViewById(R.id.relative_settings_clear_cache).performClick();
		// The toast is read without waiting, so clearing runs inside the click.
		assertEquals("缓存已被清除！", ShadowToast.getTextOfLatestToast());
		for (File d : dirs) {
			// Each directory itself remains but must be empty; its path is the message, so a
			// failure names it.
			assertEquals(d.getPath(), 0, d.list().length);
		}
	}

	@Test
	public void checkUpdateComparesVersionAndDownloadsTheNamedFile() throws Exception {
		Settings_Activity s = Robolectric.buildActivity(Settings_Activity.class).setup().get();
		// With the stub server's starting version, the check reports that the app is current.
		s.findViewById(R.id.relative_settings_check_update).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// A higher version on the server makes the check offer an update dialog.
		server.version = "1.1";
		s.findViewById(R.id.relative_settings_check_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The install intent is started from the application context, so it is read from the
		// application's shadow.
		waitFor(() -> shadowOf(s.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(s.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Downloads the same file straight from the stub server and compares it byte for byte with
		// the file at the intent's data path.
		byte[] apk = new java.net.URL("http://api.example/upload/bandao.apk").openStream().readAllBytes();
		assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void feedbackAndDisclaimerOpenTheirPages() throws Exception {
		Settings_Activity s = Robolectric.buildActivity(Settings_Activity.class).setup().get();
		// follow asserts that the feedback row started AboutUs_Activity.
		s.findViewById(R.id.relative_settings_feedback).performClick();
		follow(s, AboutUs_Activity.class);
		s.findViewById(R.id.relative_settings_instruction).performClick();
		Web_Activity web = follow(s, Web_Activity.class).get();
		assertEquals("免责声明", ((TextView) web.findViewById(R.id.title_name)).getText().toString());
		String url = web.getIntent().getStringExtra("url");
		// The page is opened from assets by the last path segment of the url extra, so that file
		// name must exist among the assets.
		String page = new String(s.getAssets().open(url.substring(url.lastIndexOf('/') + 1)).readAllBytes(), "UTF-8");
		assertTrue(page.contains("<title>免责声明</title>"));
	}

	@Test
	public void shareSwitchKeepsItsStateAndTellsTheServerWhenLoggedIn() {
		Settings_Activity s = Robolectric.buildActivity(Settings_Activity.class).setup().get();
		// Logged out, one tap stores 0 in the "setting" preferences.
		s.findViewById(R.id.settings_share_position).performClick();
		assertEquals(0, s.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("share_location", -1));

		// A fresh screen after login starts from the stored 0, so its first tap stores 1.
		login("10001");
		Settings_Activity again = Robolectric.buildActivity(Settings_Activity.class).setup().get();
		again.findViewById(R.id.settings_share_position).performClick();
		assertEquals(1, again.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("share_location", -1));
		// Logged in, each tap also sends the new state to the server, which must follow 0 and then
		// 1.
		again.findViewById(R.id.settings_share_position).performClick();
		waitFor(() -> server.member("10001").get("share").getAsInt() == 0);
		again.findViewById(R.id.settings_share_position).performClick();
		waitFor(() -> server.member("10001").get("share").getAsInt() == 1);
	}
}
