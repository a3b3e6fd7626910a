/*
 * Drives the album screen and the head-photo screen against the stub server as member 10001.
 * Uploads are simulated by answering the gallery or camera intent the screen starts, with a local
 * content provider supplying the picked file's path. The tests then check the grid's waiting and
 * approved marks, the photo detail pager, and the server's member record (`audit`, `photo1`,
 * `photo2`, `tx`). Where a file is written, the tests also check that the stored bytes match.
 */
package love.bandao.cn.my;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import love.bandao.cn.R;
import love.bandao.cn.activity.My_Album_Activity;
import love.bandao.cn.activity.My_Detail_Album_Activity;
import love.bandao.cn.activity.My_Modify_Header_Activity;
import love.bandao.cn.fragment.MainTabsFragment;

/** My album (photos waiting and approved, uploads from the gallery and the camera, deletes of each kind) and head photo. */
public class MyAlbumTest extends MyTabTestBase {

	/** The gallery: a picked image's content Uri gives its file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, because the provider instance is created by Robolectric; each test sets it
		 * before registering the provider, and null stands for a gallery that gives no file path.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Any query gets one row holding just the DATA column, which is the column the screen
			// reads for a picked image's path.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
			c.addRow(new Object[] {path});
			return c;
		}

		/**
		 * Only `query` matters here; the other operations do nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static Bitmap bitmap() {
		// An 8×8 image is enough to give real JPEG bytes and a camera thumbnail.
		return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	}

	static File picture() throws Exception {
		// The file lives under the shadow external storage, so the screen can read it from the
		// path or the Uri it is given.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The bytes written here are the ones compared with what the server stores.
			bitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Opens the upload choices, taps one and answers the picker or camera it starts. */
	static void upload(Activity a, int choice, String action, Intent result) {
		// The upload button only reveals the bottom panel of choices; the intent starts when a
		// choice is tapped.
		a.findViewById(R.id.bt_uploadAlbum).performClick();
		assertEquals(VISIBLE, a.findViewById(R.id.photograph_bottom).getVisibility());
		a.findViewById(choice).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		// The toast is cleared first, so the wait below can't be met by an older success toast.
		ShadowToast.reset();
		// The result goes back with the request code the screen used, so it arrives in the
		// screen's result handler as a real answer would.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result);
		waitFor(() -> "添加成功,等待审核".equals(ShadowToast.getTextOfLatestToast()));
		// The choice panel closes once the upload succeeds.
		assertEquals(GONE, a.findViewById(R.id.photograph_bottom).getVisibility());
	}

	static String[] shown(GridView grid) {
		// Running the looper lets the grid lay out its children; only those children are read, not
		// the adapter.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		String[] s = new String[grid.getChildCount()];
		for (int i = 0; i < s.length; i++) {
			// A visible audit label marks a photo still awaiting approval.
			s[i] = grid.getChildAt(i).findViewById(R.id.auditText).getVisibility() == VISIBLE ? "waiting" : "approved";
		}
		return s;
	}

	/** The file as the server serves it under the members' upload prefix. */
	static byte[] stored(String name) throws Exception {
		// The request goes through the JVM HTTP proxy that ServerTestBase points at the stub
		// server.
		return new URL("http://api.example/upload/user/" + name).openStream().readAllBytes();
	}

	static JsonArray audit() {
		// A member without an audit list counts as having none, so size checks read 0.
		return server.member("10001").has("audit") ? server.member("10001").getAsJsonArray("audit") : new JsonArray();
	}

	static ActivityController<My_Album_Activity> openAlbum() {
		login("10001");
		MainTabsFragment main = myTab().get();
		main.findViewById(R.id.relative_my_album).performClick();
		// The controller is returned so a test can pause and resume the album.
		return follow(main, My_Album_Activity.class);
	}

	@Test
	public void galleryUploadShowsWaitingAndDetailDeletesIt() throws Exception {
		ActivityController<My_Album_Activity> c = openAlbum();
		My_Album_Activity album = c.get();
		GridView grid = (GridView) album.findViewById(R.id.my_gridView_album);
		// The seeded member starts with two approved photos.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertArrayEquals(new String[] {"approved", "approved"}, shown(grid));

		File f = picture();
		Gallery.path = f.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		upload(album, R.id.choose_from_album, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// The new upload comes first in the grid and is marked waiting.
		assertArrayEquals(new String[] {"waiting", "approved", "approved"}, shown(grid));
		// The server names the stored file itself, so the name is read back from the audit entry.
		String stored = audit().get(0).getAsJsonObject().get("photo").getAsString();
		assertArrayEquals(Files.readAllBytes(f.toPath()), stored(stored));

		// Position 0 is the photo just uploaded, so the pager opens on it as photo 1 of 3.
		grid.performItemClick(null, 0, 0);
		My_Detail_Album_Activity detail = follow(album, My_Detail_Album_Activity.class).get();
		TextView title = (TextView) detail.findViewById(R.id.title_name);
		assertEquals("1/3", title.getText().toString());
		detail.findViewById(R.id.title_delete).performClick();
		waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, audit().size());
		// The pager and the "1/2" title update in place after the delete, without reopening the
		// screen.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter().getCount());
		assertEquals("1/2", title.getText().toString());

		// Pausing and resuming makes the album reload from the server, which no longer has the
		// waiting photo.
		c.pause().resume();
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertArrayEquals(new String[] {"approved", "approved"}, shown(grid));
	}

	/** Picks an image whose provider gives no file path, as a cloud gallery does. */
	static void pickWithoutPath(Activity a) {
		a.findViewById(R.id.bt_uploadAlbum).performClick();
		a.findViewById(R.id.choose_from_album).performClick();
		// The intent is answered as it stands, with no check of its action; `upload` does that.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// The refusal is synchronous, so the toast is read at once.
		assertEquals("无法读取所选图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedImageWithoutFilePathIsNotUploaded() {
		// With no path, the provider's one row holds null.
		Gallery.path = null;
		Robolectric.setupContentProvider(Gallery.class, "media");
		pickWithoutPath(openAlbum().get());
		pickWithoutPath(openHead());
		// The wait gives any request that was wrongly sent time to reach the server before the
		// member record is checked.
		idleFor(300);
		assertEquals(0, audit().size());
		assertFalse(server.member("10001").has("tx"));
	}

	@Test
	public void cameraPictureUploadsAsWaiting() {
		My_Album_Activity album = openAlbum().get();
		GridView grid = (GridView) album.findViewById(R.id.my_gridView_album);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// With the card removed, tapping camera only shows a toast and starts no intent, which is
		// why `upload` is called only after mounting.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		album.findViewById(R.id.take_picture).performClick();
		assertEquals("请确认已经插入SD卡", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent shot = new Intent();
		// The camera answers with a thumbnail bitmap in the "data" extra and no file Uri.
		shot.putExtra("data", bitmap());
		upload(album, R.id.take_picture, MediaStore.ACTION_IMAGE_CAPTURE, shot);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertArrayEquals(new String[] {"waiting", "approved", "approved"}, shown(grid));
		assertEquals(1, audit().size());
	}

	@Test
	public void detailDeletesApprovedAndWaitingPhotos() {
		JsonObject waiting = new JsonObject();
		waiting.addProperty("id", 500);
		waiting.addProperty("photo", "w1.png");
		JsonArray a = new JsonArray();
		a.add(waiting);
		// One waiting photo is seeded ahead of the two approved ones, so the grid should show it
		// first.
		server.member("10001").add("audit", a);
		My_Album_Activity album = openAlbum().get();
		GridView grid = (GridView) album.findViewById(R.id.my_gridView_album);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertArrayEquals(new String[] {"waiting", "approved", "approved"}, shown(grid));

		// Position 2 is the last approved photo, so the pager opens on "3/3".
		grid.performItemClick(null, 2, 2);
		My_Detail_Album_Activity detail = follow(album, My_Detail_Album_Activity.class).get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
		TextView title = (TextView) detail.findViewById(R.id.title_name);
		assertEquals("3/3", title.getText().toString());
		// Each step names the server field that delete should clear and the title left afterwards;
		// deleting from the last position moves the pager to the new last one, so photo2 goes
		// first and then photo1.
		String[][] steps = {{"photo2", "2/2"}, {"photo1", "1/1"}};
		for (String[] step : steps) {
			ShadowToast.reset();
			detail.findViewById(R.id.title_delete).performClick();
			waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
			idleFor(100);
			assertEquals("", server.member("10001").get(step[0]).getAsString());
			assertEquals(step[1], title.getText().toString());
			// The total after the slash must equal the pager's page count, for example "2/2" gives
			// 2.
			assertEquals(Integer.parseInt(step[1].substring(2)), pager.getAdapter().getCount());
		}
		// After both approved photos are gone, the only page left is the waiting w1.png.
		assertEquals("http://api.example/upload/user/w1.png", ((NetworkImageView) pager.getChildAt(0)).getImageURL());
		ShadowToast.reset();
		detail.findViewById(R.id.title_delete).performClick();
		waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, audit().size());
		assertEquals(0, pager.getAdapter().getCount());
		// Deleting again with an empty pager leaves the count at 0.
		detail.findViewById(R.id.title_delete).performClick();
		assertEquals(0, pager.getAdapter().getCount());
	}

	static My_Modify_Header_Activity openHead() {
		login("10001");
		MainTabsFragment main = myTab().get();
		// The tab's member number appears only once the profile has loaded, so the head image is
		// tapped after that.
		waitFor(() -> "10001".contentEquals(((TextView) main.findViewById(R.id.tv_fragment_my_number)).getText()));
		main.findViewById(R.id.member_detail_header_img).performClick();
		return follow(main, My_Modify_Header_Activity.class).get();
	}

	@Test
	public void headPhotoShownAndCameraUploadBecomesTheWaitingOne() throws Exception {
		My_Modify_Header_Activity head = openHead();
		NetworkImageView image = (NetworkImageView) head.findViewById(R.id.head_image);
		assertEquals("http://api.example/upload/user/m1.png", image.getImageURL());
		// The status mark is hidden while no photo is awaiting approval.
		assertEquals(GONE, head.findViewById(R.id.my_header_status).getVisibility());

		File f = picture();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Here the camera answers with a file Uri instead of a thumbnail bitmap.
		upload(head, R.id.take_picture, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().setData(Uri.fromFile(f)));
		waitFor(() -> head.findViewById(R.id.my_header_status).getVisibility() == VISIBLE);
		String stored = server.member("10001").get("tx").getAsString();
		// The server keeps the new head photo under "tx", and the screen switches to it while it
		// awaits approval.
		assertEquals("http://api.example/upload/user/" + stored, image.getImageURL());
		assertArrayEquals(Files.readAllBytes(f.toPath()), stored(stored));
	}

	@Test
	public void withoutHeadPhotoTheWaitingOneShowsMarked() {
		// With no approved head photo and one awaiting approval in "tx", the screen shows the
		// waiting one with its status mark.
		server.member("10001").addProperty("xxphoto", "");
		server.member("10001").addProperty("tx", "t1.png");
		My_Modify_Header_Activity head = openHead();
		waitFor(() -> head.findViewById(R.id.my_header_status).getVisibility() == VISIBLE);
		assertEquals("http://api.example/upload/user/t1.png", ((NetworkImageView) head.findViewById(R.id.head_image)).getImageURL());
	}
}
