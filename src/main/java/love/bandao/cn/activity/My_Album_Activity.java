/*
 * Shows the logged-in member's album as a grid that mixes photos still under audit with approved
 * ones, and uploads one new photo picked from the gallery or taken with the camera. onCreate
 * checks the login and wires the bottom sheet buttons. onResume fires two list requests whose
 * callbacks replace auditList and passList and post a handler message that rebuilds the shared
 * photos list and refreshes the grid. The adapter reads photos directly and uses size, the audit
 * count, to mark the leading cells as under audit. A chosen image becomes the single entry in
 * bmpFiles, which album_add posts to the server; a successful reply re-requests the audit list so
 * the new photo appears.
 */
package love.bandao.cn.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestManager.RequestListener;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.http.ServerRequestGetList.BDListListener;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.AuditInfo;
import love.bandao.cn.serverModel.MemberInfo;
import love.bandao.cn.utility.ScreenUtils;
import love.bandao.cn.widget.NoScrollGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的相册页面
 */
public class My_Album_Activity extends BaseActivity {
	/**
	 * Both message codes equal 1, so a reply to either list request reaches the same case in
	 * onHandleMessage and rebuilds the grid from whatever both lists hold at that moment.
	 */
	private final static int MESSAGE_REFRESH_AUDITLIST = 1;
	private final static int MESSAGE_REFRESH_PASSLIST = 1;

	/* 请求识别码 */
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult to tell a gallery
	 * pick apart from a camera shot.
	 */
	private static final int REQUEST_CODE_CAPTURE_CAMERA = 1;
	
	private Button uploadAlbum;
	private LinearLayout photographBottom;
	private RelativeLayout photograph;
	private RelativeLayout chooseAlbum,cancel;
	/**
	 * Holds the one file to upload; each result path clears it before adding, and album_add reads
	 * only index 0.
	 */
	public List<File> bmpFiles = new ArrayList<File>();
	private float dp;
	private NoScrollGridView gridview;

	private List<MemberInfo> passList = new ArrayList<MemberInfo>();
	private List<AuditInfo> auditList = new ArrayList<AuditInfo>();
	private ImageAdapter adapter;
	/**
	 * Number of audit photos from the last audit reply; because setupData puts audit photos first,
	 * cells below this index are the ones still under audit.
	 */
	private int size;
	/**
	 * Request URL built by album_add and reused by the camera path's log line.
	 */
	private String url;

	// 相片显示
	private ArrayList<String> photos = new ArrayList<String>();
	/**
	 * Maps an audit photo path to its audit record id so the detail screen can identify the
	 * record.
	 */
	private HashMap<String, Integer> auditID = new HashMap<String, Integer>();
	/**
	 * Maps an approved photo path to its slot number 1 to 10 in the member record, e.g. the path
	 * from getPhoto3 maps to 3.
	 */
	private HashMap<String, Integer> passII = new HashMap<String, Integer>();

	MainApplication app;

	// 判断登录状态;
	private String auth;
	private String username;

	// 加载器
	private LoadControler mLoadControler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_album);

		app = (MainApplication) getApplicationContext();
		// Without a login the method returns before findViewById, so no views or listeners are set
		// and auth stays null, which onResume relies on.
		if (app.userInfo == null || app.userInfo.getAuth() == null
				|| app.userInfo.getAuth().length() <= 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.warning_unlogin), Toast.LENGTH_LONG)
					.show();
			return;
		}
		// auth and username are sent with every album request and upload.
		auth = app.userInfo.getAuth();
		username = app.userInfo.getUsername().toString();
		findViewById();

		uploadAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photographBottom.setVisibility(View.VISIBLE);
			}
		});

		photograph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageFromCamera();

			}
		});

		chooseAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageFromAlbum();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photographBottom.setVisibility(View.GONE);
			}
		});

	}
	

	@Override
	public void onResume() {
		super.onResume();
		// 未登录时不请求数据
		if (auth == null) {
			return;
		}
		// Runs on every resume, so returning from the camera, gallery or detail screen reloads
		// both lists.
		getAuditData(String.format(
				getString(R.string.request_my_album_audit), username, auth));

		// Approved photos come from the member record fetched by the user's numeric id, not by
		// username and auth.
		getPassData("" + app.userInfo.getId());
	}

	// 绑定相关参数
	private void findViewById() {
		// 底部
		uploadAlbum = (Button) findViewById(R.id.bt_uploadAlbum);
		photographBottom = (LinearLayout) findViewById(R.id.photograph_bottom);
		photograph = (RelativeLayout) findViewById(R.id.take_picture);
		chooseAlbum = (RelativeLayout) findViewById(R.id.choose_from_album);
		cancel = (RelativeLayout) findViewById(R.id.bottom_cancel);

		// dp is read from resources here but is not used by the rest of the shown code.
		dp = this.getResources().getDimension(R.dimen.dp);

		// 相片
		gridview = (NoScrollGridView) findViewById(R.id.my_gridView_album);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Item count and images come from the activity's photos list, so the adapter only shows
		// changes after setupData has rebuilt photos.
		adapter = new ImageAdapter(this, passList);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The detail screen gets the tapped position together with the full photos list
				// and both maps, so its index lines up with the grid order.
				Intent intent = new Intent(My_Album_Activity.this,
						My_Detail_Album_Activity.class);
				intent.putExtra("index", position);
				intent.putStringArrayListExtra("album", photos);
				intent.putExtra("auditID", auditID);
				
				intent.putExtra("passII", passII);

				startActivity(intent);
			}
		});

	}

	@Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what){
		// Runs for both list replies because their codes match; setupData must run before the
		// refresh or the adapter would count the old photos.
		case MESSAGE_REFRESH_AUDITLIST:
			setupData();
			refreshListData();
			break;
		}
       
    }
	
	private void setupData(){
		
		// photos is cleared and rebuilt, but entries in auditID and passII are added without
		// clearing, so earlier keys stay in those maps.
		if (photos != null) {
			photos.clear();
		}

		// Audit photos go first so that grid positions 0 to size - 1 are the audit entries the
		// adapter labels.
		for (int i = 0; i < auditList.size(); i++) {
			photos.add(auditList.get(i).getPhoto());
			auditID.put(auditList.get(i).getPhoto(), auditList.get(i).getId());
		}

		// Only the first member record is read; each of its ten photo slots is added in slot order
		// when non-null and non-empty, so empty slots leave no gap in the grid.
		if (passList.size() > 0) {
			if (passList.get(0).getPhoto1() != null
					&& passList.get(0).getPhoto1().length() > 0) {
				photos.add(passList.get(0).getPhoto1());
				passII.put(passList.get(0).getPhoto1(), 1);
			}
			if (passList.get(0).getPhoto2() != null
					&& passList.get(0).getPhoto2().length() > 0) {
				photos.add(passList.get(0).getPhoto2());
				passII.put(passList.get(0).getPhoto2(), 2);
			}
			if (passList.get(0).getPhoto3() != null
					&& passList.get(0).getPhoto3().length() > 0) {
				photos.add(passList.get(0).getPhoto3());
				passII.put(passList.get(0).getPhoto3(), 3);
			}
			if (passList.get(0).getPhoto4() != null
					&& passList.get(0).getPhoto4().length() > 0) {
				photos.add(passList.get(0).getPhoto4());
				passII.put(passList.get(0).getPhoto4(), 4);
			}
			if (passList.get(0).getPhoto5() != null
					&& passList.get(0).getPhoto5().length() > 0) {
				photos.add(passList.get(0).getPhoto5());
				passII.put(passList.get(0).getPhoto5(), 5);
			}
			if (passList.get(0).getPhoto6() != null
					&& passList.get(0).getPhoto6().length() > 0) {
				photos.add(passList.get(0).getPhoto6());
				passII.put(passList.get(0).getPhoto6(), 6);
			}
			if (passList.get(0).getPhoto7() != null
					&& passList.get(0).getPhoto7().length() > 0) {
				photos.add(passList.get(0).getPhoto7());
				passII.put(passList.get(0).getPhoto7(), 7);
			}
			if (passList.get(0).getPhoto8() != null
					&& passList.get(0).getPhoto8().length() > 0) {
				photos.add(passList.get(0).getPhoto8());
				passII.put(passList.get(0).getPhoto8(), 8);
			}
			if (passList.get(0).getPhoto9() != null
					&& passList.get(0).getPhoto9().length() > 0) {
				photos.add(passList.get(0).getPhoto9());
				passII.put(passList.get(0).getPhoto9(), 9);
			}
			if (passList.get(0).getPhoto10() != null
					&& passList.get(0).getPhoto10().length() > 0) {
				photos.add(passList.get(0).getPhoto10());
				passII.put(passList.get(0).getPhoto10(), 10);
			}
			for (int i = 0; i < photos.size(); i++) {
				Log.e("777ttt", photos.get(i));
			}

		}
	}
	
	private void refreshListData() {

		// Hiding and re-showing the grid around notifyDataSetChanged makes the NoScrollGridView
		// lay out again for the new item count.
		gridview.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		gridview.setVisibility(View.VISIBLE);
	}

	/**
	 * 从相册获得图片
	 */
	protected void getImageFromAlbum() {
		// The gallery result comes back with a content URI that onActivityResult resolves to a
		// file path.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * 拍摄获得图片
	 */
	protected void getImageFromCamera() {
		// The camera intent is only sent when external storage is mounted, because the captured
		// bitmap is saved under its root.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMERA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100, overwriting any file at spath; try-with-resources
	 * closes the stream, and any exception is printed and reported as false.
	 */
	public static boolean saveImage(Bitmap photo, String spath) {
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(spath, false))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Returns the external storage root as a string; the camera path appends /bdlove to it.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir.toString();

	}
	/**
	 * 处理返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with a code other than the two request codes are ignored.
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:
			// 图片获取成功
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				// The URI is resolved to a file path; a null path shows a toast and nothing is
				// uploaded.
				bmpFiles.clear();
				String url = getRealFilePath(this, uri);
				if (url == null) {
					Toast.makeText(this, "无法读取所选图片", Toast.LENGTH_SHORT).show();
					break;
				}
				bmpFiles.add(new File(url));
				
				// Uploads immediately after the pick and closes the bottom sheet.
				album_add();
				photographBottom.setVisibility(View.GONE);

				Log.e("My_Album_Activity", "file:" + url);
			}
			break;
		case REQUEST_CODE_CAPTURE_CAMERA:
			if (resultCode == RESULT_OK && data != null) {

				Uri uri = data.getData();
				// With no URI the camera result carries only a Bitmap in the extras under "data",
				// which must be written to a file before it can be uploaded.
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// File names use the current time in milliseconds, so each capture gets
						// its own file in the bdlove folder.
						Bitmap photo = (Bitmap) bundle.get("data"); // 获取相机返回的数据，并转换为Bitmap图片格式
						String fileName = getSDPath() + "/bdlove/"
								+ System.currentTimeMillis() + ".jpg";

						File dir = new File(getSDPath() + "/bdlove");
						if (!dir.exists()) {
							dir.mkdirs();
						}

						Log.e("photo", fileName);
						// The degree is read from the saved file, so saving has to come first; if
						// saving fails the method stops without uploading.
						if (!saveImage(photo, fileName)) {
							Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
							break;
						}

						// A non-zero EXIF rotation turns the bitmap and overwrites the same file,
						// e.g. degree 90 turns a 320x240 bitmap into 240x320 before it is saved
						// again.
						int degree = getBitmapDegree(fileName);
						if (degree != 0) {
							// 旋转图片
							photo = rotateBitmapByDegree(photo, degree);
							saveImage(photo, fileName);

						}
						bmpFiles.clear();
						bmpFiles.add(new File(fileName));
					}
				} else {
					// When the camera returns a URI it is resolved the same way as a gallery pick.
					bmpFiles.clear();
					String file = getRealFilePath(this, uri);
					if (file == null) {
						Toast.makeText(this, "无法读取所选图片", Toast.LENGTH_SHORT).show();
						break;
					}
					bmpFiles.add(new File(file));
				}
				album_add();
				photographBottom.setVisibility(View.GONE);
				Log.e("My_Album_Activity", "file:" + url);
			}

			break;
		}
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; a missing tag, any other
	 * orientation value, or an IOException while reading gives 0.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 按角度旋转图片，旋转失败时返回原图
	 * 
	 * @param bm
	 * @param degree
	 * @return
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// Returns a new rotated bitmap and recycles the input, so callers must use only the
		// returned bitmap afterwards.
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		// Rotation is about the origin; createBitmap with a matrix shifts the result back into
		// positive coordinates, so the output size is the rotated bounds.
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// On OutOfMemoryError createBitmap leaves returnBm null, and the original is returned
		// unrotated and not recycled.
		if (returnBm == null) {
			returnBm = bm;
		}
		// createBitmap can return the same instance, for example when degree is 0, and recycling
		// it then would break the returned bitmap.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * Turns a URI into a filesystem path: null for a null URI, the path itself for no scheme or a
	 * file scheme, the DATA column of the first row for a content scheme, and null for any other
	 * scheme, an empty cursor or a missing column.
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Caches a cell's image and audit label in the cell view's tag so recycled cells skip
	 * findViewById.
	 */
	private final class ViewHolder {
		private NetworkImageView imageView;
		private TextView auditView;

	}

	/**
	 * Grid adapter whose count and images come from the outer activity's photos list and size
	 * field rather than the list passed to the constructor.
	 */
	public class ImageAdapter extends BaseAdapter {
		ViewHolder holder;
		private LayoutInflater mInflater;
		private List<MemberInfo> imageUrls;
		private Context mContext;

		public ImageAdapter(Context c, List<MemberInfo> list) {
			mInflater = LayoutInflater.from(c);
			this.mContext = c;
			this.imageUrls = list;
		}

		@Override
		public int getCount() {
			// One cell per entry in photos: audit photos first, then approved slots.
			return photos.size();

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated only when there is no recycled view; a recycled one gets its
			// holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_album_list_item, null);
				holder = new ViewHolder();

				holder.imageView = (NetworkImageView) convertView.findViewById(R.id.album_photo);
				holder.auditView = (TextView) convertView
						.findViewById(R.id.auditText);

				int photoWidth = (ScreenUtils.getScreenW(My_Album_Activity.this) - 10) / 3;
				int photoHeight = (ScreenUtils.getScreenW(My_Album_Activity.this) - 10) * 4 / 9;
				int photoSize = (int) ((ScreenUtils.getScreenW(My_Album_Activity.this) / 4) * 1.22f);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// Cells below size are audit photos and show the audit label; others hide it, so a
			// recycled cell does not keep a stale label.
			if (position < size) {
				holder.auditView.setVisibility(View.VISIBLE);
				Log.e("777",
						getString(R.string.request_server_user_upload_file)
								+ photos.get(position));
				holder.imageView.setDefaultImageResId(R.drawable.bdlove_default_header);
				holder.imageView.setErrorImageResId(R.drawable.bdlove_default_header);
				// The image URL is the upload server prefix plus the stored photo path, loaded
				// through the shared Volley ImageLoader with the default header shown while
				// loading and on error.
				holder.imageView
						.setImageUrl(
								getString(R.string.request_server_user_upload_file)
										+ photos.get(position), ImageCacheManager
										.getInstance().getImageLoader());

			} else {
				holder.auditView.setVisibility(View.GONE);

				holder.imageView.setDefaultImageResId(R.drawable.bdlove_default_header);
				holder.imageView.setErrorImageResId(R.drawable.bdlove_default_header);
				holder.imageView
						.setImageUrl(
								getString(R.string.request_server_user_upload_file)
										+ photos.get(position), ImageCacheManager
										.getInstance().getImageLoader());

			}
			return convertView;
		}

	}

	/**
	 * Replaces auditList with the parsed reply, stores its size, then posts the refresh message; a
	 * request error is silently ignored.
	 */
	private void getAuditData(String Url) {
		Log.e("imageshenhe", Url);
		new ServerRequestGetList(Url,
				new BDListListener() {
					@Override
					public void onSuccess(String response) {
						Log.e("888", response);
						Type listType = new TypeToken<ArrayList<AuditInfo>>() {
						}.getType();
						Gson gson = new Gson();
						auditList = gson.fromJson(response, listType);

						// size must be set before the refresh message so the adapter's audit
						// boundary matches the new list.
						size = auditList.size();
						baseHandler.sendEmptyMessage(MESSAGE_REFRESH_AUDITLIST);
					}

					@Override
					public void onReturnError(String status, String message) {

						Toast.makeText(My_Album_Activity.this, message,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onRequestError(VolleyError error) {

					}

				});
	}
	
	/**
	 * Fetches the member record by user id and replaces passList; setupData later reads slot
	 * photos only from its first entry.
	 */
	private void getPassData(String id) {
		String reqUrl = String.format(
				getString(R.string.request_member_userlist), id);

		Log.e("888url", reqUrl);
		new ServerRequestGetList(reqUrl,
				new BDListListener() {
					@Override
					public void onSuccess(String response) {
						Log.e("888", response);
						Type listType = new TypeToken<ArrayList<MemberInfo>>() {
						}.getType();
						Gson gson = new Gson();
						passList = gson.fromJson(response, listType);
						baseHandler.sendEmptyMessage(MESSAGE_REFRESH_PASSLIST);
					}

					@Override
					public void onReturnError(String status, String message) {

						Toast.makeText(My_Album_Activity.this, message,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onRequestError(VolleyError err) {
					}

				});
	}

	/**
	 * 保存bitmap到本地
	 * 
	 * @param bmp
	 * @return void
	 */
	public void saveMyBitmap(Bitmap bmp) {
		// Compresses the bitmap as JPEG into the app-private file image1.jpg, overwriting it; a
		// missing file is ignored, and the stream is flushed and closed in finally.
		FileOutputStream fos = null;
		try {
			fos = openFileOutput("image1.jpg", MODE_PRIVATE);
			bmp.compress(CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns a new ARGB_8888 copy of target, the same size, with mark drawn in red 10-pixel text
	 * at the left edge; the text baseline sits at half height, e.g. y = 200 for a 400-pixel-tall
	 * image.
	 */
	private Bitmap createWatermark(Bitmap target, String mark) {
		int w = target.getWidth();
		int h = target.getHeight();

		Bitmap bmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		Paint p = new Paint();
		p.setColor(Color.RED);
		p.setTextSize(10);
		p.setAntiAlias(true);
		// The image is drawn first so the text lands on top of it.
		canvas.drawBitmap(target, 0, 0, p);
		canvas.drawText(mark, 0, h / 2, p);

		// The save and restore pair leave the canvas state as it was; nothing is drawn between
		// them.
		canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		canvas.restore();// 存储
		return bmp;
	}
	/**
	 * Needs bmpFiles to hold at least one file, since it reads index 0; both result paths only
	 * call it after adding a file.
	 */
	public void album_add() {

		// Credentials go both in the query string and in the parameters below; ii=2 is sent as
		// given.
		url = getString(R.string.request_my_album_add)+"&ii=2" +"&username="+username+"&auth="+auth;

		RequestMap params = new RequestMap();
		Log.e("imageimageimageimageimageimage", bmpFiles.get(0).toString());
		// The file object itself is put in the request map as the image parameter, with a fixed
		// caption text.
		params.put("img", bmpFiles.get(0));
		params.put("imgts", "图片说明");
		params.put("username",username);
		params.put("auth",auth);

		// Action id 2 is echoed back to requestListener; the returned controller is kept in
		// mLoadControler.
		mLoadControler = RequestManager.getInstance().post(url, params,
				requestListener, 2);

	}
	/**
	 * Handles the upload reply: a "return" value of 0 with a true data.result counts as success,
	 * any other return code shows the server's message, and malformed JSON is only printed.
	 */
	private RequestListener requestListener = new RequestListener() {

		@Override
		public void onSuccess(String response, String url, int actionId) {

			System.out.println("imagesuccess:" + response);
			try {
				JSONObject jobj = new JSONObject(response);
				if (jobj.getInt("return") == 0) { // 成功处理
					JSONObject jdata = jobj.getJSONObject("data");
					if (jdata.getBoolean("result")) {
						Toast.makeText(My_Album_Activity.this,
								"添加成功,等待审核", Toast.LENGTH_SHORT).show();
						// After a successful upload the audit list is fetched again so the new
						// pending photo appears in the grid.
						getAuditData(String.format(
								getString(R.string.request_my_album_audit),
								username, auth));
					} else {
						if (!jdata.getBoolean("result")) { 
							Toast.makeText(My_Album_Activity.this, "添加错误，请联系客服",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(My_Album_Activity.this, "服务器数据错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// The server's message field is shown to the user with a fixed prefix.
					Toast.makeText(My_Album_Activity.this,
							"服务器提示:" + jobj.getString("message"),
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String errorMsg, String url, int actionId) {
			// Upload transport errors are only printed and not shown to the user.
			System.out.println("imageerr:" + errorMsg);
			System.out.println("actionId:" + actionId + ", onError!\n"+ errorMsg);
		}

		@Override
		public void onRequest() {
			System.out.println("request send...");
		}
	};
}
