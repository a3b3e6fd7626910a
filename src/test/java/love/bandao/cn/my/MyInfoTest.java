/*
 * Drives the profile screen reached from the my tab against the stub server. openInfo logs in,
 * opens the screen and waits until the loaded user id shows. pick and set change fields through
 * the UI, and save taps save and waits for a given toast. Tests then read the member record
 * straight from server.member to see what was stored, or reopen the screen to see it reload. The
 * server's member records are shared state, and a test may edit them before opening the screen.
 */
package love.bandao.cn.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import love.bandao.cn.R;
import love.bandao.cn.activity.My_Info_Activity;
import love.bandao.cn.fragment.MainTabsFragment;

/** My data: the profile loaded, changed with the pickers and fields, checked and saved. */
public class MyInfoTest extends MyTabTestBase {

	/**
	 * The toast save waits for when the server accepts a profile, so save only returns once this
	 * exact text has been shown.
	 */
	static final String SAVED = "资料提交成功。您提交的资料需要经过我们审核后才会更新";

	/**
	 * Logs in first because the my tab's info row needs a user. Waiting for the user id field to
	 * show the username means the profile has loaded before any other field is read.
	 */
	static My_Info_Activity openInfo(String username) {
		login(username);
		MainTabsFragment main = myTab().get();
		main.findViewById(R.id.relative_my_info).performClick();
		// follow takes the intent the click just started, so it has to come right after
		// performClick.
		My_Info_Activity info = follow(main, My_Info_Activity.class).get();
		waitFor(() -> text(info, R.id.tv_info_userid).equals(username));
		return info;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Writes the text directly without any click, which suits free-text fields; picker fields go
	 * through pick so their dialog handler runs.
	 */
	static void set(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Taps the field, whose onClick opens its pick list, and picks the label. */
	static void pick(Activity a, int id, String label) {
		// The click is what opens the pick list; getLatestDialog then returns it, so the dialog
		// must be shown by the time performClick returns.
		a.findViewById(id).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Finds the item's position by its label; a label not in the list gives -1, so labels must
		// match an item exactly.
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(label));
		// Proves the dialog's handler wrote the choice back into the same field.
		assertEquals(label, text(a, id));
	}

	static void save(Activity a, String toast) {
		// Clears earlier toasts so a toast left by a previous save cannot satisfy the wait;
		// saveNeedsAnElevenDigitPhone depends on this, since its cases repeat the same messages.
		ShadowToast.reset();
		a.findViewById(R.id.save_my_info).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void profileLoadsPickersFillFieldsAndServerKeepsTheSave() {
		My_Info_Activity info = openInfo("10001");
		assertEquals("帅哥", text(info, R.id.my_info_me_tv_sex));
		assertEquals("1988", text(info, R.id.my_info_me_tv_birthday));
		assertEquals("13800000001", text(info, R.id.my_info_me_et_info_mobile_hint));
		assertEquals("有照片", text(info, R.id.my_info_zeou_tv_picture_hint));
		assertEquals("征友进行中", text(info, R.id.my_info_tv_status));
		pick(info, R.id.my_info_me_tv_sex, "美女");
		pick(info, R.id.my_info_me_tv_birthday, "1990");
		pick(info, R.id.my_info_me_marry_hint, "离异");
		pick(info, R.id.my_info_me_tv_zhufang_hint, "租房");
		pick(info, R.id.my_info_me_tv_xueli_hint, "硕士");
		pick(info, R.id.my_info_tv_status, "正在约会中");
		pick(info, R.id.my_info_zeou_tv_marry_hint, "丧偶");
		pick(info, R.id.my_info_zeou_tv_xueli, "大专");
		pick(info, R.id.my_info_zeou_tv_picture_hint, "不限制");
		pick(info, R.id.my_info_zeou_tv_zhufang_hint, "与父母同住");
		pick(info, R.id.my_info_zeou_tv_hukou, "外地户口");
		set(info, R.id.my_info_me_et_hkcity, "烟台");
		set(info, R.id.my_info_me_et_info_mobile_hint, "13912345678");
		set(info, R.id.my_info_zeou_et_require, "善良");
		save(info, SAVED);

		// Reads the server's stored record rather than the screen, so the check covers what the
		// save request carried.
		JsonObject m = server.member("10001");
		// Stored key and expected value pairs. Most picks are stored as their label, but the
		// status pick is stored as "2" and the photo pick as "0". Height was never touched and
		// must stay 178, and picking "美女" stores sex as "女".
		String[][] kept = {{"birthyear", "1990"}, {"type_name", "离异"}, {"house", "租房"}, {"educ_name", "硕士"}, {"zyzt", "2"},
				{"marryinfo", "丧偶"}, {"eduinfo", "大专"}, {"isphoto", "0"}, {"zohouse", "与父母同住"}, {"zohk", "外地户口"},
				{"hkcity", "烟台"}, {"mobile", "13912345678"}, {"require", "善良"}, {"height", "178"}, {"sex", "女"}};
		for (String[] k : kept) {
			// The key is the assertion message, so a failure names the field.
			assertEquals(k[0], k[1], m.get(k[0]).getAsString());
		}
	}

	@Test
	public void saveNeedsAnElevenDigitPhone() {
		My_Info_Activity info = openInfo("10001");
		// Input and expected toast pairs: empty and "0" get the first message, while 10 digits, 12
		// digits and 10 digits plus a letter get the 11-digit message.
		String[][] cases = {{"", "请输入联系方式"}, {"0", "请输入联系方式"}, {"1380000000", "联系方式请输入11位数字"},
				{"138000000012", "联系方式请输入11位数字"}, {"1380000000a", "联系方式请输入11位数字"}};
		for (String[] c : cases) {
			set(info, R.id.my_info_me_et_info_mobile_hint, c[0]);
			set(info, R.id.my_info_me_et_hkcity, "烟台");
			save(info, c[1]);
		}
		// Gives any request that was sent time to land before checking that nothing was stored.
		idleFor(300);
		assertEquals("青岛", server.member("10001").get("hkcity").getAsString());
		assertEquals("13800000001", server.member("10001").get("mobile").getAsString());
	}

	@Test
	public void labelsAndEducationsSurviveSaveAndReload() {
		// Member 10002 is seeded with different education values; these checks show that they load
		// before anything changes.
		My_Info_Activity info = openInfo("10002");
		assertEquals("硕士", text(info, R.id.my_info_me_tv_xueli_hint));
		assertEquals("本科", text(info, R.id.my_info_zeou_tv_xueli));
		pick(info, R.id.my_info_zeou_tv_picture_hint, "不限制");
		pick(info, R.id.my_info_tv_status, "找到了中意的人选");
		save(info, SAVED);
		// Only the photo and status picks changed, so this checks that the save kept the member's
		// stored sex.
		assertEquals("女", server.member("10002").get("sex").getAsString());

		// A second screen instance reloads from the server, so the picks and the untouched
		// education fields must all have come through the save.
		My_Info_Activity again = openInfo("10002");
		assertEquals("不限制", text(again, R.id.my_info_zeou_tv_picture_hint));
		assertEquals("找到了中意的人选", text(again, R.id.my_info_tv_status));
		assertEquals("硕士", text(again, R.id.my_info_me_tv_xueli_hint));
		assertEquals("本科", text(again, R.id.my_info_zeou_tv_xueli));
	}

	@Test
	public void profileWithoutStatusFillsTheRest() {
		// With both status keys removed, this checks that the profile still fills its other
		// fields.
		server.member("10001").remove("zyzt");
		server.member("10001").remove("status");
		My_Info_Activity info = openInfo("10001");
		assertEquals("认真找对象。", text(info, R.id.et_info_zqgb_hint));
	}
}
